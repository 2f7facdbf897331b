/*
 * Singleton observer registry: notifyObservers calls each registered observer with the new
 * orientation in registration order. Duplicates are kept, so an observer added twice is called
 * twice.
 */
package com.here.app.wego.auto.common

object MapOrientationListener {

    private val observers = mutableListOf<MapOrientationObserver>()

    fun addObserver(observer: MapOrientationObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: MapOrientationObserver) {
        observers.remove(observer)
    }

    fun notifyObservers(mapOrientation: Float) {
        observers.forEach {
            it.onMapOrientationChanged(mapOrientation)
        }
    }

    fun clearObservers() {
        observers.clear()
    }

}
