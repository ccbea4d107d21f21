// Stand-in for firebase-firestore's AsyncQueue helpers.
package com.google.firebase.firestore.util

import java.util.concurrent.*
import tasks.ResultCallback

object AsyncQueue {
    fun runSync(runnable: Runnable, thrown: Array<Throwable?>, done: Semaphore) {
        try {
            runnable.run()
        } catch (e: Throwable) {
            thrown[0] = e
        } finally {
            done.release()
        }
    }

    fun call(callable: Callable<*>, executor: Executor, callback: ResultCallback<Any?>) =
        executor.execute { callback.onResult(runCatching { callable.call() }) }
}
