// Stand-in for firebase-firestore's BundleReader.
package com.google.firebase.firestore.bundle

class BundleReader(val documents: Map<String, Any?>, val namedQueries: Map<String, Any>)
