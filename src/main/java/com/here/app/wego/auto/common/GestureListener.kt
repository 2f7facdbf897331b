/*
 * Fans out fling, scale and scroll gesture callbacks to registered GestureObserver instances, in
 * the order they were added.
 */
package com.here.app.wego.auto.common

class GestureListener {
    /**
     * A plain list: an observer added twice is notified twice, and removeObserver drops only the
     * first match.
     */
    private val observers: ArrayList<GestureObserver> = arrayListOf()

    fun addObserver(observer: GestureObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: GestureObserver) {
        observers.remove(observer)
    }

    fun notifyOnFling(velocityX: Float, velocityY: Float) {
        observers.forEach { it.onFling(velocityX, velocityY) }
    }

    fun notifyOnScale(focusX: Float, focusY: Float, scaleFactor: Float) {
        observers.forEach { it.onScale(focusX, focusY, scaleFactor) }
    }

    fun notifyOnScroll(distanceX: Float, distanceY: Float) {
        observers.forEach { it.onScroll(distanceX, distanceY) }
    }

    fun clearObservers() {
        observers.clear()
    }
}
