/*
 * Base for car screens that show a gesture-driven map: it observes its own lifecycle, attaches to
 * the gesture handler while started, detaches on stop and turns handler invalidation requests into
 * a screen invalidate.
 */
package com.here.app.wego.auto.common

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

abstract class BaseMapGestureScreen(
    carContext: CarContext,
    private val gestureHandler: AutoGestureHandler?,
) : Screen(carContext), DefaultLifecycleObserver, AutoGestureHandlerListener {

    init {
        lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onInvalidate() {
        invalidate()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        gestureHandler?.run {
            addObserver(this@BaseMapGestureScreen)
        }
        // Called after attaching, so a restored compass mode can already trigger onInvalidate on
        // this screen.
        gestureHandler?.onScreenStarted()
    }

    override fun onStop(owner: LifecycleOwner) {
        gestureHandler?.run {
            removeObserver(this@BaseMapGestureScreen)
        }
    }
}
