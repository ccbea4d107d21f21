package app.dispatch

import monitor.Observer

class RequestMonitor {
    val listeners = mutableListOf<Observer>()
}

class RequestListener

interface ScheduleCallback
