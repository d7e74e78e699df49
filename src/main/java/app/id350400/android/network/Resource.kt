/*
 * The outcome of a load: Success holds the value and Failure the exception.
 */
package app.id350400.android.network

sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    data class Failure(val error: Exception) : Resource<Nothing>()
    object Loading : Resource<Nothing>()
}
