/*
 * Declares one no-argument callback, onInvalidate, with no return value.
 */
package com.here.app.wego.auto.common;

public interface AutoGestureHandlerListener {
    void onInvalidate();
}
