/*
 * Wraps a click callback so that it runs at most once per interval in milliseconds, counted from
 * the last click that actually ran it.
 */
package com.here.app.wego.auto.common

import androidx.car.app.model.OnClickListener

class DebounceOnClickListener(private val interval: Long, private val listenerBlock: () -> Unit) : OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick() {
        val currentTime = System.currentTimeMillis()
        // lastClickTime starts at 0, so the first click always passes; later clicks inside the
        // window are dropped, not queued.
        if (currentTime - lastClickTime >= interval) {
            lastClickTime = currentTime
            listenerBlock()
        }
    }
}
