/*
 * Lets a Kotlin lambda be passed where RxJava expects a Consumer.
 */
package com.briviza.core.rx

import io.reactivex.functions.Consumer

class RxConsumerLambdaAdapter <T> (private val lambda: (T) -> Unit) : Consumer<T> {

    override fun accept(t: T) {
        lambda.invoke(t)
    }
}
