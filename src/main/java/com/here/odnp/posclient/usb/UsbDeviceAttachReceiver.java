package com.here.odnp.posclient.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.here.odnp.util.Log;

/**
 * USB device attachment receiver for handling USB_DEVICE_ATTACHED intents.
 * <p>
 * This receiver handles the scenario where a uBlox USB device is plugged in
 * after the initial scan completed. It re-requests USB permission and opens
 * a connection so the file descriptor is available.
 */
class UsbDeviceAttachReceiver extends BroadcastReceiver {
    private static final String TAG = UsbDeviceFd.TAG;
    private static final String ACTION_USB_PERMISSION = "com.here.odnp.posclient.usb.USB_PERMISSION";
    private static final int UBLOX_VENDOR_ID = 0x1546;

    /**
     * Construct UsbDeviceAttachReceiver.
     * @param usbDeviceFd to use
     */
    public UsbDeviceAttachReceiver(UsbDeviceFd usbDeviceFd) {
        deviceFd = usbDeviceFd;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e(TAG, "Received null intent in usbAttachReceiver");
            return;
        }
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Events for other vendors or for unsupported products are dropped without logging.
            if (device != null && device.getVendorId() == UBLOX_VENDOR_ID
                    && UsbDeviceFd.isSupportedUBloxDevice(device.getProductId())) {
                Log.v(TAG, "uBlox USB device attached: " + device.getDeviceName());
                // Off the main thread because the body waits on mUsbLock, which a permission
                // result or a detach may be holding.
                new Thread(() -> {
                    try {
                        // Holding mUsbLock makes the fd check and the open one step, so a
                        // permission result or a detach cannot change the fd in between.
                        synchronized (deviceFd.mUsbLock) {
                            // Only re-request permission if we don't already have an open connection
                            if (deviceFd.mFdUBloxDeviceConnection == -1) {
                                Log.v(TAG, "Re-requesting USB permission after device attach");
                                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                                if (usbManager != null) {
                                    Log.v(TAG, "Attach handler: device: " + device.getDeviceName()
                                            + " vendor: " + device.getVendorId() + " product: " + device.getProductId()
                                            + " hasPermission: " + usbManager.hasPermission(device)
                                            + " currentFd: " + deviceFd.mFdUBloxDeviceConnection);
                                    // Same permission request as in askPermissionIfConnected: the intent
                                    // is restricted to our own package and the PendingIntent is mutable.
                                    if (!usbManager.hasPermission(device)) {
                                        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same
                                        // PendingIntent as askPermissionIfConnected, so the result
                                        // goes to usbReceiver either way.
                                        PendingIntent permissionIntent = PendingIntent.getBroadcast(
                                                context, 0,
                                                new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                                                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                        // The result arrives later through usbReceiver, which
                                        // opens the connection and does the notify itself.
                                        usbManager.requestPermission(device, permissionIntent);
                                    } else {
                                        // Already have permission, open connection directly
                                        Log.v(TAG,"Already have permission for re-attached device");
                                        // The result is ignored, and the notify below sends
                                        // getFd(), which is -1 if the open failed.
                                        deviceFd.openConnection(context, device);
                                        deviceFd.notifyUsbFdChanged(deviceFd.getFd());
                                    }
                                } else {
                                    Log.e(TAG, "UsbManager is not available in usbAttachReceiver");
                                }
                            } else {
                                Log.v(TAG, "Attach event but already have open connection (fd="
                                        + deviceFd.mFdUBloxDeviceConnection + ")");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error handling USB attach event", e);
                    }
                }).start();
            }
        }
    }

    /** UsbDeviceFd object to use. */
    final UsbDeviceFd deviceFd;
}
