// Stand-in for firebase-firestore's AsyncEventListener.
package com.google.firebase.firestore.core

import com.google.firebase.firestore.FirebaseFirestoreException

class AsyncEventListener<T>(val listener: (T, FirebaseFirestoreException?) -> Unit) {
    companion object {
        /**
         * fire calls the wrapped function at once on the caller's thread, unlike
         * firebase-firestore's AsyncEventListener, which hands events to its executor.
         */
        fun <T> fire(listener: AsyncEventListener<T>, value: T, error: FirebaseFirestoreException?) =
            listener.listener(value, error)
    }
}
