/*
 * DispatchRunnable packs one deferred action into a mode number and three untyped slots, and run()
 * casts the slots to the types that mode expects before acting on them. The secondary constructors
 * fix the mode at 2, 4 or 6 so callers cannot pair the wrong slots with those modes. Mode 6 also
 * reads a private callback that only the four-argument constructor sets. If a slot's runtime type
 * does not match its mode, the cast in run() throws ClassCastException before the action starts.
 */
package app.dispatch

import capture.Request
import session.Entry
import session.Gate
import observer.Notifier
import pipeline.Dispatcher
import transport.Event
import transport.EventContext
import scheduling.ScheduleTask
import scheduling.Scheduler
import persistence.SerialQueue
import tasks.ResultCallback
import backends.Backend
import remote.BackendFactory
import monitor.Observer
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.fragment.app.Fragment
import androidx.fragment.app.AnimationEffect
import androidx.fragment.app.Operation
import androidx.fragment.app.TransitionInfo
import fonts.FontCallback
import fonts.FontRequestLoader
import emoji.FontProvider
import camera.SurfaceHolder
import fontloading.FontCallbackWrapper
import fontloading.FontConfig

import android.hardware.camera2.CameraCaptureSession
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Logger

/**
 * Runs one of several deferred actions; [mode] selects the action and
 * [first], [second] and [third] carry its arguments.
 */
class DispatchRunnable(val first: Any?, val second: Any?, val third: Any?, val mode: Int) : Runnable {
    constructor(gate: Gate, request: Request, completer: Completer<Any?>) : this(gate, request, completer, 2)
    constructor(dispatcher: Dispatcher, request: Request, completer: Completer<Any?>) : this(dispatcher, request, completer, 4)
    /**
     * The callback is kept in its own field because the three slots already hold scheduler,
     * context and event; note that context goes in second and event in third.
     */
    constructor(scheduler: Scheduler, context: EventContext, callback: ScheduleCallback?, event: Event) : this(scheduler, context, event, 6) {
        this.callback = callback
    }
    /**
     * Stays null for every constructor except the scheduling one, and only mode 6 reads it; null
     * means no one is told the outcome.
     */
    private var callback: ScheduleCallback? = null

    /**
     * The casts to generic types such as Completer<Any?> and ResultCallback<Any?> cannot be
     * checked at runtime, which is why this warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Modes 0 to 22 each have a branch, and any other value, including a negative one, falls
        // to the font-loading branch at the end.
        when (mode) {
            // The listener appears only in the log message; only the observer is removed from the
            // monitor's listener collection.
            0 -> {
                val monitor = first as RequestMonitor
                val listener = second as RequestListener
                val observer = third as Observer
                Log.d("RequestMonitor", "RequestListener $listener done $monitor")
                monitor.listeners.remove(observer)
            }
            // Exactly one of the two runnables runs, chosen by the gate's active flag at the
            // moment run() executes.
            1 -> {
                val gate = first as Gate
                val ifActive = second as Runnable
                val otherwise = third as Runnable
                if (gate.active) ifActive.run() else otherwise.run()
            }
            // The completer gets null after process returns normally and gets the exception if
            // process throws a RuntimeException. Only RuntimeException is caught, so any other
            // Throwable leaves run() with the completer still unset.
            2 -> {
                val gate = first as Gate
                val request = second as Request
                val completer = third as Completer<Any?>
                try {
                    gate.delegate.process(request)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            3 -> {
                (first as Notifier).dispatch(second as Entry, third as Map.Entry<*, *>)
            }
            // Follows the same completion rules as mode 2, but sends the request to the
            // dispatcher's delegate.
            4 -> {
                val dispatcher = first as Dispatcher
                val request = second as Request
                val completer = third as Completer<Any?>
                try {
                    dispatcher.delegate.process(request)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            // Makes the same either-or choice as mode 1, but reads the dispatcher's active flag.
            5 -> {
                val dispatcher = first as Dispatcher
                val ifActive = second as Runnable
                val otherwise = third as Runnable
                if (dispatcher.active) ifActive.run() else otherwise.run()
            }
            // Looks up the backend by the context's name. If there is none, it logs a warning and
            // passes an IllegalArgumentException to the callback. Otherwise it decorates the
            // event, wraps it in a ScheduleTask and runs that task through the guard. For example,
            // an unregistered name "x" yields "Transport backend 'x' is not registered".
            6 -> {
                val scheduler = first as Scheduler
                val context = second as EventContext
                val backendName = context.backendName
                val event = third as Event
                val logger: Logger = Scheduler.logger
                try {
                    val backend: Backend? = scheduler.backendRegistry.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // If the registered backend is not a BackendFactory, this cast throws, and
                        // the catch below passes that exception to the callback.
                        val decorated: Event = (backend as BackendFactory).decorate(event)
                        val task = ScheduleTask(scheduler, context, decorated, 0)
                        (scheduler.guard as SerialQueue).runCritical(task)
                        // The callback gets null only once runCritical has returned without
                        // throwing.
                        callback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Any failure, including a registry lookup or decoration error, is logged
                    // and passed to the callback; run() does not rethrow it.
                    logger.warning("Error scheduling event ${e.message}")
                    callback?.onSchedule(e)
                }
            }
            // Ends the container's transition for the view before the effect is marked complete on
            // its operation.
            7 -> {
                val container = first as ViewGroup
                val view = second as View
                val info = third as AnimationEffect
                container.endViewTransition(view)
                info.animationInfo.operation.completeEffect(info)
            }
            8 -> {
                val inOperation = first as Operation
                val outOperation = second as Operation
                val transitionInfo = third as TransitionInfo
                val inFragment: Fragment = inOperation.fragment
                val outFragment: Fragment = outOperation.fragment
                // When the transition is a pop, the outgoing fragment's enter-transition callback
                // is read; otherwise the incoming fragment's callback is read.
                val useOutFragment = transitionInfo.isPop
                if (useOutFragment) {
                    outFragment.enterTransitionCallback
                } else {
                    inFragment.enterTransitionCallback
                }
            }
            // Modes 9 to 21 pass the three slots unchanged, in slot order, as the arguments of a
            // static helper, so each slot's type must match the helper's parameter in that
            // position.
            9 -> {
                AsyncEventListener.fire(first as AsyncEventListener<Any?>, second, third as FirebaseFirestoreException?)
            }
            10 -> {
                FirestoreClient.loadBundle(first as FirestoreClient, second as BundleReader, third as LoadBundleTask)
            }
            11 -> {
                FirestoreClient.write(first as FirestoreClient, second as List<*>, third as ResultCallback<Any?>)
            }
            12 -> {
                FirestoreClient.namedQuery(first as FirestoreClient, second as String, third as ResultCallback<Any?>)
            }
            13 -> {
                // The runnable, throwable array and semaphore go straight to AsyncQueue.runSync.
                AsyncQueue.runSync(first as Runnable, second as Array<Throwable?>, third as Semaphore)
            }
            14 -> {
                AsyncQueue.call(first as Callable<*>, second as Executor, third as ResultCallback<Any?>)
            }
            15 -> {
                FlutterFirebaseCorePlugin.describe(first as FlutterFirebaseCorePlugin, second as FirebaseApp, third as ResultCallback<Any?>)
            }
            16 -> {
                FlutterFirebaseFirestorePlugin.write(
                    first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp,
                    second as List<*>,
                    third as GeneratedAndroidFirebaseFirestore.Result<Any?>
                )
            }
            17 -> {
                FlutterFirebaseFirestorePlugin.setIndexing(
                    first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp,
                    second as GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest,
                    third as GeneratedAndroidFirebaseFirestore.Result<Any?>
                )
            }
            18 -> {
                FlutterFirebaseFirestorePlugin.namedQuery(
                    first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp,
                    second as String,
                    third as GeneratedAndroidFirebaseFirestore.Result<Any?>
                )
            }
            19 -> {
                FlutterFirebaseMessagingPlugin.subscribe(first as FlutterFirebaseMessagingPlugin, second as Map<*, *>, third as ResultCallback<Any?>)
            }
            20 -> {
                WebViewClientProxyApi.WebViewClientImpl.request(
                    first as WebViewClientProxyApi.WebViewClientImpl,
                    second as WebView,
                    third as WebResourceRequest
                )
            }
            21 -> {
                WebViewClientProxyApi.WebViewClientImpl.certRequest(
                    first as WebViewClientProxyApi.WebViewClientImpl,
                    second as WebView,
                    third as ClientCertRequest
                )
            }
            22 -> {
                val holder = first as SurfaceHolder
                val session = second as CameraCaptureSession
                val surface = third as Surface
                // Forwards the session and surface to the holder's callback without checking them.
                holder.callback.onSurfacePrepared(session, surface)
            }
            else -> {
                // Loading the font config from the provider's source may return null, which is
                // turned into a RuntimeException and handled by the catch below.
                val provider = first as FontProvider
                val callback = second as FontCallback
                val executor = third as ThreadPoolExecutor
                try {
                    val config: FontConfig? = FontRequestLoader.load(provider.source)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val loader = config.loader
                    // The executor is assigned while holding the loader's lock, so the assignment
                    // is serialised with any other code that synchronises on that lock.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    // The caller's callback is wrapped together with the same executor and passed
                    // to the loader.
                    config.loader.load(FontCallbackWrapper(callback, executor))
                } catch (e: Throwable) {
                    // Any Throwable, including the missing-provider exception, goes to onFailed,
                    // and then the executor is shut down. On the success path this branch does not
                    // shut the executor down.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
        }
    }
}
