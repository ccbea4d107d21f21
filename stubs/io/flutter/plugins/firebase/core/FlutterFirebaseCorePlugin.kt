// Stand-in for the Flutter firebase_core plugin.
package io.flutter.plugins.firebase.core

import com.google.firebase.FirebaseApp
import tasks.ResultCallback

class FlutterFirebaseCorePlugin {
    companion object {
        fun describe(plugin: FlutterFirebaseCorePlugin, app: FirebaseApp, callback: ResultCallback<Any?>) =
            callback.onResult(Result.success(mapOf("name" to app.name, "options" to app.options)))
    }
}
