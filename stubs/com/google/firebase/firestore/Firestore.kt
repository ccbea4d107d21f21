// Stand-ins for firebase-firestore classes.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException
import java.util.concurrent.CompletableFuture

class FirebaseFirestoreException(message: String) : FirebaseException(message)

// Completes with the number of documents that the bundle load put into the client.
class LoadBundleTask : CompletableFuture<Int>()
