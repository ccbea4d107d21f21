/*
 * RequestMonitor keeps Observer listeners; ScheduleCallback reports a nullable scheduling error.
 */
package app.dispatch

import monitor.Observer

class RequestMonitor {
    val listeners = mutableListOf<Observer>()
}

class RequestListener

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
