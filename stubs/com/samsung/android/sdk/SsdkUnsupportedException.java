// Stand-in for Samsung's SDK base exception com.samsung.android.sdk.SsdkUnsupportedException (the
// Samsung Accessory SDK is not served): thrown by SA.initialize when the device can't run the SDK.
package com.samsung.android.sdk;

/**
 * This stub holds only a message, while Samsung's SsdkUnsupportedException also carries an error
 * type, read with getType().
 */
public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
