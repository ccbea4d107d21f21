/*
 * FontProvider only records the font file; it does no loading itself.
 */
package emoji

import java.io.File

class FontProvider(val source: File)
