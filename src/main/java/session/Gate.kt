/*
 * Gate holds a mutable active flag and a RequestProcessor; Entry carries no data.
 */
package session

import capture.RequestProcessor

class Gate(var active: Boolean, val delegate: RequestProcessor)

class Entry
