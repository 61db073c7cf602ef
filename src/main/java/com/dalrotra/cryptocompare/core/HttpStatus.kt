/*
 * Status tag carried by every Resource; none of Resource's subclasses uses NETWORK_ERROR.
 */
package com.dalrotra.cryptocompare.core

enum class HttpStatus {
    SUCCESS, ERROR, NETWORK_ERROR, LOADING
}
