/*
 * Two singleton zoom directions whose toString gives the string that zoomMap sends to Flutter.
 */
package com.here.app.wego.auto.plugin

sealed class ZoomDirection {
    object ZoomIn : ZoomDirection() {
        override fun toString(): String = "zoomIn"
    }

    object ZoomOut : ZoomDirection() {
        override fun toString(): String = "zoomOut"
    }
}
