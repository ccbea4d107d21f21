// Stand-in for the Flutter firebase_messaging plugin: it keeps its topics.
package io.flutter.plugins.firebase.messaging

import tasks.ResultCallback

class FlutterFirebaseMessagingPlugin {
    val topics = mutableSetOf<String>()

    companion object {
        fun subscribe(plugin: FlutterFirebaseMessagingPlugin, arguments: Map<*, *>, callback: ResultCallback<Any?>) {
            plugin.topics.add(arguments["topic"] as String)
            callback.onResult(Result.success(null))
        }
    }
}
