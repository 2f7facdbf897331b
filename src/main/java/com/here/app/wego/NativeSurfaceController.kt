/*
 * Two JNI functions, backed by the native library that is loaded when this class is initialized.
 */
package com.here.app.wego

import android.view.Surface

class NativeSurfaceController {
    external fun getNativeSurface(surface: Surface?): Long

    external fun releaseNativeSurface(nativeSurface: Long)

    companion object {
        init {
            System.loadLibrary("NativeSurfaceController")
        }
    }
}
