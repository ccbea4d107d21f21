package persistence

import synchronization.Executor2
import transport.Event
import transport.EventContext

class SerialQueue : Executor2 {
    val events = mutableListOf<Pair<EventContext, Event>>()

    fun runCritical(task: Runnable) = synchronized(this) { task.run() }
}
