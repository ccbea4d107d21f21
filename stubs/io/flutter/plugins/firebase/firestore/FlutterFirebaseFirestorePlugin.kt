// Stand-ins for the Flutter cloud_firestore plugin and its generated messages.
package io.flutter.plugins.firebase.firestore

import com.google.firebase.firestore.core.FirestoreClient
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.*
import tasks.ResultCallback

class GeneratedAndroidFirebaseFirestore {
    class FirestorePigeonFirebaseApp(val client: FirestoreClient) {
        var indexAutoCreation = false
    }

    enum class PersistenceCacheIndexManagerRequest { ENABLE_INDEX_AUTO_CREATION, DISABLE_INDEX_AUTO_CREATION }

    interface Result<T> {
        fun success(result: T)
        fun error(error: Throwable)
    }
}

object FlutterFirebaseFirestorePlugin {
    fun write(app: FirestorePigeonFirebaseApp, writes: List<*>, result: Result<Any?>) =
        FirestoreClient.write(app.client, writes, reply(result))

    fun setIndexing(app: FirestorePigeonFirebaseApp, request: PersistenceCacheIndexManagerRequest, result: Result<Any?>) {
        app.indexAutoCreation = request == PersistenceCacheIndexManagerRequest.ENABLE_INDEX_AUTO_CREATION
        result.success(null)
    }

    fun namedQuery(app: FirestorePigeonFirebaseApp, name: String, result: Result<Any?>) =
        FirestoreClient.namedQuery(app.client, name, reply(result))

    private fun reply(result: Result<Any?>) = ResultCallback<Any?> { it.fold(result::success, result::error) }
}
