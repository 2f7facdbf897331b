package com.here.odnp.posclient.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.here.odnp.util.Log;

/**
 * BroadcastReceiver that receives USB_DEVICE_ATTACHED intents.
 * When a USB device is attached, the handling is delegated to
 * {@link UsbDeviceFd#askPermissionIfConnected(Context)}, which checks for
 * and, if needed, requests permission to use the device.
 */
public class UsbAttachedReceiver extends BroadcastReceiver {
    private static final String TAG = "UsbAttachedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored, and so is an attached device of any vendor, since filtering
        // by vendor is left to the scan in askPermissionIfConnected.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                Log.v(TAG, "Manifest receiver: USB device attached - vendor:%d, product:%d, name:%s",
                        device.getVendorId(), device.getProductId(), device.getDeviceName());
                // Delegate the handling to a separate thread
                new Thread(() -> {
                    try {
                        UsbDeviceFd.getInstance().askPermissionIfConnected(context);
                    } catch (Exception e) {
                        Log.e(TAG, "Error delegating USB attach handling", e);
                    }
                }).start();
            } else {
                Log.w(TAG, "Manifest receiver: USB device attached but device is null");
            }
        }
    }
}
