/*
 * Scheduler keeps named backends and the Guard used for persisting; ScheduleTask, run with mode 0,
 * appends its context and event to that guard, which must then be a SerialQueue.
 */
package scheduling

import backends.Backend
import java.util.logging.Logger
import persistence.SerialQueue
import synchronization.Guard
import transport.Event
import transport.EventContext

class Scheduler(val backendRegistry: Map<String, Backend>, val guard: Guard) {
    companion object {
        val logger: Logger = Logger.getLogger(Scheduler::class.java.name)
    }
}

class ScheduleTask(val scheduler: Scheduler, val context: EventContext, val event: Event, val mode: Int) : Runnable {
    override fun run() {
        if (mode == 0) (scheduler.guard as SerialQueue).events.add(context to event)
    }
}
