/*
 * The state of a request: idle, loading, success with its data, or error with its exception.
 */
package remote

import uz.myid.android.sdk.capture.MyIdException

sealed class Resource<out T> {
    object Idle : Resource<Nothing>()
    object Loading : Resource<Nothing>()
    data class Success<T>(val data: T) : Resource<T>()
    data class Error(val exception: MyIdException) : Resource<Nothing>()
}

/**
 * Each handler returns the receiver, so handlers chain, and each runs only for its own case; Idle
 * runs none of them.
 */
inline fun <T> Resource<T>.onLoading(action: () -> Unit): Resource<T> = apply {
    if (this is Resource.Loading) action()
}

inline fun <T> Resource<T>.onError(action: (MyIdException) -> Unit): Resource<T> = apply {
    if (this is Resource.Error) action(exception)
}

inline fun <T> Resource<T>.onSuccess(action: (T) -> Unit): Resource<T> = apply {
    if (this is Resource.Success) action(data)
}
