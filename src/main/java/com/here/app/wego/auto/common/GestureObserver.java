/*
 * Receives fling velocities, scale focus point with factor, and scroll distances, all floats.
 */
package com.here.app.wego.auto.common;

public interface GestureObserver {
    void onFling(float velocityX, float velocityY);

    void onScale(float focusX, float focusY, float scaleFactor);

    void onScroll(float distanceX, float distanceY);
}
