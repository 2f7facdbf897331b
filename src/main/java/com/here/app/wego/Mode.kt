/*
 * Two cases: a dynamic key holding a password, or a predefined key.
 */
package com.here.app.wego

sealed class Mode {
    class DynamicKey(val password: String) : Mode()
    object PredefinedKey : Mode()
}
