/*
 * Runs each DispatchRunnable mode under Robolectric and checks where its three arguments end up:
 * monitor listeners, gated or dispatched runnables, request completers, observers, scheduled
 * events, fragment views, WebView and camera callbacks, Firestore and Flutter plugin calls, and
 * font loading. Most targets report into the shared results list, which each test reads at its
 * end. Modes are plain integers passed to the four-argument constructor. Constructors without a
 * mode cover request completion and event scheduling.
 */
package app.dispatch

import android.graphics.Typeface
import android.hardware.camera2.CameraCaptureSession
import android.view.*
import android.webkit.*
import android.widget.FrameLayout
import androidx.concurrent.futures.*
import androidx.fragment.app.*
import backends.Backend
import camera.SurfaceHolder
import capture.Request
import com.google.firebase.*
import com.google.firebase.firestore.*
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.*
import emoji.FontProvider
import fonts.FontCallback
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi
import java.io.File
import java.util.concurrent.*
import java.util.logging.Filter
import monitor.Observer
import observer.Notifier
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.*
import org.robolectric.*
import persistence.SerialQueue
import pipeline.Dispatcher
import remote.BackendFactory
import scheduling.Scheduler
import session.*
import tasks.ResultCallback
import transport.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    // Callbacks append here; JUnit builds a fresh test instance for each method, so every test
    // starts empty.
    private val results = mutableListOf<Any?>()
    // Stores each Result whole, so assertions compare Result.success or Result.failure values, not
    // unwrapped ones.
    private val callback = ResultCallback<Any?> { results.add(it) }
    private val context = RuntimeEnvironment.getApplication()

    // Builds and runs a DispatchRunnable on the calling thread; mode selects how the three
    // arguments are used.
    private fun run(first: Any?, second: Any?, third: Any?, mode: Int) = DispatchRunnable(first, second, third, mode).run()

    private fun completer(): Pair<CallbackToFutureAdapter.Completer<Any?>, Future<*>> {
        lateinit var completer: CallbackToFutureAdapter.Completer<Any?>
        // getFuture calls the resolver before returning, so completer is set by the next line; the
        // returned string only labels the future.
        val future = CallbackToFutureAdapter.getFuture<Any?> { completer = it; "test" }
        return completer to future
    }

    @Test
    fun listenerCleanup() {
        val monitor = RequestMonitor()
        val done = Observer {}
        monitor.listeners += done
        // Mode 0 is expected to remove the given observer from the monitor, leaving its list
        // empty.
        run(monitor, RequestListener(), done, 0)
        assertEquals(listOf<Observer>(), monitor.listeners)
    }

    @Test
    fun gatedChoiceFollowsTheStateWhenRun() {
        for (active in listOf(true, false)) {
            // Built with the opposite flag and flipped before run, so the test shows the choice
            // reads active at run time.
            val gate = Gate(!active) {}
            val gated = DispatchRunnable(gate, Runnable { results += 1 }, Runnable { results += 2 }, 1)
            gate.active = active
            gated.run()
            // Mode 1 runs the second argument when the gate is active, else the third; mode 5 does
            // the same for Dispatcher. The two passes give 1, 3 then 2, 4.
            run(Dispatcher(active) {}, Runnable { results += 3 }, Runnable { results += 4 }, 5)
        }
        assertEquals(listOf(1, 3, 2, 4), results)
    }

    @Test
    fun requestProcessingCompletesAfterProcess() {
        val (gate, gateFuture) = completer()
        val (dispatcher, dispatcherFuture) = completer()
        // Each process lambda records isDone while it runs; false for both shows the completer is
        // set only after process returns, and get then yields null.
        DispatchRunnable(Gate(true) { results += gateFuture.isDone }, Request(), gate).run()
        DispatchRunnable(Dispatcher(true) { results += dispatcherFuture.isDone }, Request(), dispatcher).run()
        assertEquals(listOf(false, false, null, null), results + gateFuture.get() + dispatcherFuture.get())
    }

    @Test
    fun processFailureFailsTheFuture() {
        val failure = IllegalStateException()
        for (mode in listOf(2, 4)) {
            val (completer, future) = completer()
            // Mode 2 takes a Gate, mode 4 a Dispatcher; a throw from process must fail the future,
            // with that same exception as the cause of ExecutionException.
            run(if (mode == 2) Gate(true) { throw failure } else Dispatcher(true) { throw failure }, Request(), completer, mode)
            assertSame(failure, assertThrows(ExecutionException::class.java) { future.get() }.cause)
        }
    }

    @Test
    fun observerNotification() {
        // mapOf(...).entries.single() yields a Map.Entry whose key is the observer; Notifier casts
        // that key and passes it the Entry.
        run(Notifier(), Entry(), mapOf(Observer { results += it } to 1).entries.single(), 3)
        assertTrue(results.single() is Entry)
    }

    @Test
    fun eventScheduling() {
        val queue = SerialQueue()
        val eventContext = EventContext("x")
        // Backend x is a BackendFactory with extra k=v, so the queued event is expected to carry
        // it; the callback gets null on success.
        DispatchRunnable(Scheduler(mapOf("x" to BackendFactory(mapOf("k" to "v"))), queue), eventContext, { results += it }, Event("e")).run()
        assertEquals(listOf(eventContext to Event("e", mapOf("k" to "v")), null), queue.events + results)
    }

    @Test
    fun schedulingFailuresAreLoggedAndPersistNothing() {
        val queue = SerialQueue()
        val scheduler = Scheduler(mapOf("y" to object : Backend {}), queue)
        // The filter records each log message and returns false so nothing is printed; logger is a
        // shared companion, hence the reset to null afterwards.
        Scheduler.logger.filter = Filter { results += it.message; false }
        for (name in listOf("x", "y")) DispatchRunnable(scheduler, EventContext(name), { results += it }, Event("e")).run()
        Scheduler.logger.filter = null
        // Expected order per name: log message, then the error passed to the callback. x is
        // unregistered, giving IllegalArgumentException; y is a plain Backend, not a
        // BackendFactory, giving ClassCastException; neither queues anything.
        assertEquals("Transport backend 'x' is not registered", results[0])
        assertTrue((results[2] as String).startsWith("Error scheduling event "))
        assertTrue(results[1] is IllegalArgumentException && results[3] is ClassCastException)
        assertEquals(listOf<Any>(), queue.events)
    }

    @Test
    fun fragmentAnimationEnd() {
        val container = FrameLayout(context)
        val view = View(context)
        container.addView(view)
        // startViewTransition before removeView keeps the view's parent set after removal, as the
        // assertion below shows; mode 7 must end that transition.
        container.startViewTransition(view)
        container.removeView(view)
        val operation = Operation(Fragment())
        val effect = AnimationEffect(AnimationInfo(operation))
        operation.running += effect
        assertSame(container, view.parent)
        // Expected: the view is detached and the effect is removed from the operation's running
        // set.
        run(container, view, effect, 7)
        assertEquals(listOf(null, setOf<AnimationEffect>()), listOf(view.parent, operation.running))
    }

    @Test
    fun sharedElementCallbackReadChangesNothing() {
        val operation = Operation(Fragment())
        // Mode 8 with both isPop values must only read the callback, leaving it null.
        for (flag in listOf(true, false)) run(operation, operation, TransitionInfo(flag), 8)
        assertNull(operation.fragment.enterTransitionCallback)
    }

    @Test
    fun webViewRequests() {
        val api = WebViewClientProxyApi()
        val client = WebViewClientProxyApi.WebViewClientImpl(api)
        val view = WebView(context)
        val requests = listOf(mock(WebResourceRequest::class.java), mock(ClientCertRequest::class.java))
        // Modes 20 and 21 take a WebResourceRequest and a ClientCertRequest; each call appends one
        // message of client, view and request.
        requests.forEachIndexed { i, request -> run(client, view, request, 20 + i) }
        assertEquals(requests.map { listOf(client, view, it) }, api.messages)
    }

    @Test
    fun surfacePrepared() {
        val stateCallback = mock(CameraCaptureSession.StateCallback::class.java)
        val session = mock(CameraCaptureSession::class.java)
        val surface = mock(Surface::class.java)
        // Mode 22 forwards session and surface to the holder's callback; verify checks for exactly
        // one call.
        run(SurfaceHolder(stateCallback), session, surface, 22)
        verify(stateCallback).onSurfacePrepared(session, surface)
    }

    @Test
    fun snapshotEventDelivery() {
        val error = FirebaseFirestoreException("e")
        // Mode 9 fires the listener with both the value and the error.
        run(AsyncEventListener<Any?> { value, e -> results.addAll(listOf(value, e)) }, "s", error, 9)
        assertEquals(listOf("s", error), results)
    }

    @Test
    fun bundleLoad() {
        val client = FirestoreClient()
        val task = LoadBundleTask()
        // Mode 10 loads one document and one named query; the task completes with the document
        // count, 1.
        run(client, BundleReader(mapOf("a" to 1), mapOf("q" to "a")), task, 10)
        assertEquals(listOf(mapOf("a" to 1), mapOf("q" to "a"), 1), listOf(client.documents, client.namedQueries, task.get()))
    }

    @Test
    fun writes() {
        val client = FirestoreClient()
        // Mode 11 applies path and value pairs, then reports success with null.
        run(client, listOf("a" to 1), callback, 11)
        assertEquals(listOf(mapOf("a" to 1), Result.success(null)), listOf(client.documents) + results)
    }

    @Test
    fun namedQueryByName() {
        val client = FirestoreClient()
        client.namedQueries["q"] = "a"
        // Mode 12 answers with the stored query for name q.
        run(client, "q", callback, 12)
        assertEquals(listOf(Result.success("a")), results)
    }

    @Test
    fun runAndWait() {
        val thrown = arrayOfNulls<Throwable>(1)
        val done = Semaphore(0)
        // Mode 13 runs the runnable, leaves thrown[0] null and releases one permit, so tryAcquire
        // gives true.
        run(Runnable { results += "r" }, thrown, done, 13)
        assertEquals(listOf("r", null, true), results + thrown[0] + done.tryAcquire())
    }

    @Test
    fun callOnAnExecutor() {
        val queued = mutableListOf<Runnable>()
        // Mode 14 only queues work on the executor; the callback must not fire until the queued
        // runnable runs.
        run(Callable { "d" }, Executor { queued += it }, callback, 14)
        assertEquals(listOf<Any>(), results)
        queued.single().run()
        assertEquals(listOf(Result.success("d")), results)
    }

    @Test
    fun failuresOfRunAndCallAreKept() {
        val failure = IllegalStateException()
        val thrown = arrayOfNulls<Throwable>(1)
        val done = Semaphore(0)
        run(Runnable { throw failure }, thrown, done, 13)
        run(Callable { throw failure }, Executor { it.run() }, callback, 14)
        // A throwing Runnable lands in thrown[0] with done still released; a throwing Callable
        // arrives as Result.failure. Result equality compares the same exception instance.
        assertEquals(listOf(Result.failure<Any?>(failure), failure, true), results + thrown[0] + done.tryAcquire())
    }

    @Test
    fun appDescription() {
        val options = FirebaseOptions.Builder().setApplicationId("a").build()
        // Mode 15 describes the app by its name and options.
        run(FlutterFirebaseCorePlugin(), FirebaseApp.initializeApp(context, options, "demo"), callback, 15)
        assertEquals(listOf(Result.success(mapOf("name" to "demo", "options" to options))), results)
    }

    @Test
    fun flutterFirestoreCalls() {
        val app = GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp(FirestoreClient())
        val result = object : GeneratedAndroidFirebaseFirestore.Result<Any?> {
            override fun success(result: Any?) { results += result }
            // error is ignored, so a failing call shows only as a shorter results list.
            override fun error(error: Throwable) {}
        }
        app.client.namedQueries["q"] = "a"
        run(app, listOf("a" to 1), result, 16)
        run(app, GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest.ENABLE_INDEX_AUTO_CREATION, result, 17)
        run(app, "q", result, 18)
        // Modes 16 to 18: the write succeeds with null, enabling index auto-creation succeeds with
        // null, and named query q returns a.
        assertEquals(listOf(null, null, "a", mapOf("a" to 1), true), results + app.client.documents + app.indexAutoCreation)
    }

    @Test
    fun topicSubscription() {
        val plugin = FlutterFirebaseMessagingPlugin()
        // The callback adds the topics first, so news appearing before the Result shows the
        // subscription happened before the reply.
        run(plugin, mapOf("topic" to "news"), ResultCallback<Any?> { results.addAll(plugin.topics + it) }, 19)
        assertEquals(listOf("news", Result.success(null)), results)
    }

    private fun loadEmojiFont(source: File) {
        // One worker thread; awaitTermination below succeeds only after the executor is shut down
        // and drained, which mode 23 must cause within five seconds.
        val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        val font = object : FontCallback {
            override fun onLoaded(typeface: Typeface) { results += typeface }
            override fun onFailed(throwable: Throwable) { results += throwable }
        }
        run(FontProvider(source), font, executor, 23)
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
    }

    @Test
    fun emojiFontLoad() {
        // createTempFile makes an existing empty file, so loading proceeds and a single Typeface
        // is expected.
        loadEmojiFont(File.createTempFile("emoji", ".ttf"))
        assertTrue(results.single() is Typeface)
    }

    @Test
    fun missingEmojiFontFails() {
        // Assumes no missing.ttf in the working directory; the failure must carry this exact
        // message.
        loadEmojiFont(File("missing.ttf"))
        assertEquals("EmojiCompat font provider not available on this device.", (results.single() as Exception).message)
    }
}
