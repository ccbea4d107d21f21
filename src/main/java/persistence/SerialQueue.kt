/*
 * A Guard holding scheduled context and event pairs; runCritical runs tasks under its monitor.
 */
package persistence

import synchronization.Guard
import transport.Event
import transport.EventContext

class SerialQueue : Guard {
    val events = mutableListOf<Pair<EventContext, Event>>()

    fun runCritical(task: Runnable) = synchronized(this) { task.run() }
}
