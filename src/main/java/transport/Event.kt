/*
 * Event compares by payload and extras; EventContext names the backend to use.
 */
package transport

data class Event(val payload: String, val extras: Map<String, String> = emptyMap())

class EventContext(val backendName: String)
