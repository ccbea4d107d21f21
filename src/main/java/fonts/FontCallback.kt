/*
 * FontCallback gets a Typeface or a failure; FontRequestLoader returns null unless source is an
 * existing regular file.
 */
package fonts

import android.graphics.Typeface
import fontloading.FontConfig
import fontloading.FontLoader
import java.io.File

interface FontCallback {
    fun onLoaded(typeface: Typeface)
    fun onFailed(throwable: Throwable)
}

object FontRequestLoader {
    fun load(source: File): FontConfig? = if (source.isFile) FontConfig(FontLoader(source)) else null
}
