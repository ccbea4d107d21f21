/*
 * Receives the outcome of an operation as a Kotlin Result, success or failure.
 */
package tasks

fun interface ResultCallback<T> {
    fun onResult(result: Result<T>)
}
