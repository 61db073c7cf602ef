/*
 * Result wrapper in which status names the case without a type check. Success always holds data,
 * Error holds a message plus optional data, and Loading holds optional data.
 */
package com.dalrotra.cryptocompare.core

sealed class Resource<T>(val status: HttpStatus, val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : Resource<T>(HttpStatus.SUCCESS, data)
    class Error<T>(message: String, data: T? = null) : Resource<T>(HttpStatus.ERROR, data, message)
    class Loading<T>(data: T? = null) : Resource<T>(HttpStatus.LOADING, data)
}
