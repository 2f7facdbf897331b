// Stand-in for the vendor map SDK (not served): feeds the car's sensors to positioning while enabled.
package com.here.sdk.location;

import androidx.car.app.hardware.CarHardwareManager;

public final class AndroidAutoManager {
    // One sensor link per process: the app makes a new manager for each request.
    private static CarHardwareManager vehicleSensors;

    public AndroidAutoManager() {
    }

    public void enableVehicleSensors(CarHardwareManager carHardwareManager) {
        synchronized (AndroidAutoManager.class) {
            vehicleSensors = carHardwareManager;
        }
    }

    public void disableVehicleSensors() {
        synchronized (AndroidAutoManager.class) {
            vehicleSensors = null;
        }
    }
}
