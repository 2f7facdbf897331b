/*
 * One callback that receives the map orientation as a float.
 */
package com.here.app.wego.auto.common;

public interface MapOrientationObserver {
    void onMapOrientationChanged(float orientation);
}
