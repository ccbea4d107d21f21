/*
 * Observer is a single-method listener called with a changed Entry.
 */
package monitor

import session.Entry

fun interface Observer {
    fun onChanged(entry: Entry)
}
