/*
 * Lazily builds one instance from the first argument given to with, using double-checked locking;
 * later arguments are ignored.
 */
package com.here.app.wego

open class SingletonHolder<out T, in A>(private val constructor: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun with(o: A): T =
        instance ?: synchronized(this) {
            instance ?: constructor(o).also {
                instance = it
            }
        }
}
