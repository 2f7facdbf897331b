package com.here.odnp.gnss.cep_estimator;

import static com.here.odnp.gnss.cep_estimator.Constants.TAG_PREFIX;

import android.os.Build;

import com.here.odnp.util.Log;

import java.util.Locale;

/**
 * Device checks used once when an estimator is built, to choose between the device CEP and the
 * computed one.
 */
public class DeviceUtils {

    private static final String TAG = TAG_PREFIX + DeviceUtils.class.getSimpleName();

    /**
     * Detects if the device is a Google Pixel phone.
     * 
     * @return true if Pixel device, false otherwise
     */
    public static boolean isGooglePixelDevice() {
        // Build fields are read inside the try so that any failure reads as non-Pixel instead of
        // breaking estimator construction.
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String device = Build.DEVICE;
            return isGooglePixelDevice(manufacturer, model, device);
        } catch (Exception e) {
            Log.w(TAG, "Pixel detection failed, defaulting to non-Pixel", new Object[]{e});
            return false;
        }
    }

    /**
     * Detects if the device is a Google Pixel phone using provided strings.
     * 
     * @param manufacturer Device manufacturer
     * @param model Device model
     * @param device Device code name
     * @return true if Pixel device, false otherwise
     */
    public static boolean isGooglePixelDevice(String manufacturer, String model, String device) {
        Log.d(TAG, "Manufacturer=" + manufacturer + ", Model=" + model + ", Device=" + device);

        // Step 1: manufacturer must be Google
        if (!"Google".equalsIgnoreCase(manufacturer)) {
            Log.i(TAG, "Not a Google manufacturer -> not Pixel");
            return false;
        }

        // Lower-casing with Locale.US keeps the match stable under locales such as Turkish, where
        // case mapping differs.
        boolean modelHasPixel = model != null && model.toLowerCase(Locale.US).contains("pixel");
        // This match is case-sensitive, unlike the "pixel" check above.
        boolean modelIsAospOnPixelBoard = model != null && model.startsWith("AOSP on ");

        boolean isPixel = modelHasPixel || modelIsAospOnPixelBoard;
        Log.i(TAG, "Pixel detection result: " + isPixel + " (modelHasPixel=" + modelHasPixel + ", modelIsAospOnPixelBoard=" + modelIsAospOnPixelBoard + ")");
        return isPixel;
    }

}
