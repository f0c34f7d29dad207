package com.raltetia.core

/** The outcome of an operation: its [Success.data] or the [Error.exception] that stopped it. */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Throwable) : Result<Nothing>()
}
