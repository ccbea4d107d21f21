// Stand-in for firebase-firestore's FirestoreClient: documents and named queries in memory.
package com.google.firebase.firestore.core

import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import tasks.ResultCallback

class FirestoreClient {
    val documents = mutableMapOf<String, Any?>()
    val namedQueries = mutableMapOf<String, Any>()

    companion object {
        fun loadBundle(client: FirestoreClient, reader: BundleReader, task: LoadBundleTask) {
            client.documents.putAll(reader.documents)
            client.namedQueries.putAll(reader.namedQueries)
            task.complete(reader.documents.size)
        }

        // Each write is a pair of a document path and its new value.
        @Suppress("UNCHECKED_CAST")
        fun write(client: FirestoreClient, writes: List<*>, callback: ResultCallback<Any?>) {
            client.documents.putAll(writes as List<Pair<String, Any?>>)
            callback.onResult(Result.success(null))
        }

        fun namedQuery(client: FirestoreClient, name: String, callback: ResultCallback<Any?>) =
            callback.onResult(Result.success(client.namedQueries[name]))
    }
}
