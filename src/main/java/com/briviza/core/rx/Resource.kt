/*
 * Models a result as success with non-null data, an error, or loading.
 */
package com.briviza.core.rx

open class Resource<out T> {
    data class Success<out T : Any>(val data: T) : Resource<T>()
    data class Error(val error: Throwable) : Resource<Nothing>()
    class Loading(val refresh: Boolean = false) : Resource<Nothing>()
}
