/*
 * These helpers run a block only when a flag is true or a value is non-null, and the applyIf
 * variants return the receiver for chaining.
 */
package com.here.app.wego.auto.common

inline fun <T> T.applyIf(condition: Boolean, block: T.() -> Unit): T {
    if (condition) block()
    return this
}

inline fun <T,U> T.applyIfNotNull(t: U, block: T.(U) -> Unit): T {
    if (t != null) block(t)
    return this
}

inline fun <T> notNull(t:T?, f: T.() -> Unit) {
    return t?.f() ?: Unit
}
