/*
 * Bridges an RxJava Observable into a coroutine suspend call.
 */
package com.briviza.core.rx

import io.reactivex.Observable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object RxUtils {
    /**
     * Suspends until the first emitted item, which it returns, or rethrows the error; cancelling
     * the coroutine disposes the subscription.
     */
    suspend inline fun <T> Observable<T>.callAsSuspend(): T {
        return suspendCancellableCoroutine { cancellableContinuation ->
            val disposable = this.subscribe({
                cancellableContinuation.resume(it)
            }, {
                cancellableContinuation.resumeWithException(it)
            })
            cancellableContinuation.invokeOnCancellation { disposable.dispose() }
        }
    }
}
