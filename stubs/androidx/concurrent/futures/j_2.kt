// Stand-in for a renamed wrapper of concurrent-futures' Completer.
package androidx.concurrent.futures

class j_2<T>(val completer: CallbackToFutureAdapter.Completer<T>) {
    fun a(value: T) = completer.set(value)

    fun b(throwable: Throwable) = completer.setException(throwable)
}
