/*
 * Loads a Typeface from a file on a preset executor and passes it, or the failure, to a
 * FontCallback; FontCallbackWrapper forwards each outcome, then shuts its executor down.
 */
package fontloading

import android.graphics.Typeface
import fonts.FontCallback
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class FontConfig(val loader: FontLoader)

class FontLoader(val source: File) {
    val lock = Any()
    var executor: Executor? = null

    fun load(callback: FontCallback) {
        // executor is read under lock and must be set first, or !! throws.
        synchronized(lock) { executor!! }.execute {
            runCatching { Typeface.createFromFile(source) }.fold(callback::onLoaded, callback::onFailed)
        }
    }
}

class FontCallbackWrapper(val callback: FontCallback, val executor: ExecutorService) : FontCallback {
    override fun onLoaded(typeface: Typeface) {
        callback.onLoaded(typeface)
        executor.shutdown()
    }

    override fun onFailed(throwable: Throwable) {
        callback.onFailed(throwable)
        executor.shutdown()
    }
}
