/*
 * Sealed exception family whose PermissionError passes its errorMessage as the exception message.
 */
package com.here.app.wego

sealed class WegoCustomException(message: String) : Exception(message) {
    data class PermissionError(val errorMessage: String) : WegoCustomException(errorMessage)
}
