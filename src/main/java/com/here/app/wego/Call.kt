/*
 * Holds one pending method channel invocation, with its name and arguments.
 */
package com.here.app.wego

data class Call(val method : String, val arguments : Any?)
