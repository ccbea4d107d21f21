/*
 * decorate copies an event, merging in extras; on clashing keys these extras win.
 */
package remote

import backends.Backend
import transport.Event

class BackendFactory(val extras: Map<String, String>) : Backend {
    fun decorate(event: Event) = event.copy(extras = event.extras + extras)
}
