package com.here.odnp.posclient.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.here.odnp.posclient.PosClientManager;
import com.here.odnp.util.Log;

/**
 * This class provides the File Descriptor of an opened connection with a supported u-blox
 * USB device and notifies it to the PosClientManager.
 * <br>
 * In order to get the file descriptor, communication permission with the u-blox device is needed
 * from the user. The UsbDeviceFd class includes the code for requesting and acquiring
 * this permission.
 */
public class UsbDeviceFd {
    public static final String TAG = "UsbDeviceFd";
    private static final String ACTION_USB_PERMISSION = "com.here.odnp.posclient.usb.USB_PERMISSION";
    static UsbDeviceFd mUsbDeviceFd; // saving UsbDeviceFd instance
    private PosClientManager mPosClientManager;
    private boolean mIsReceiverRegistered;
    private boolean mIsDetachReceiverRegistered;
    private boolean mIsAttachReceiverRegistered;
    private static final int UBLOX_VENDOR_ID = 0x1546;
    private static final int UBLOX_ZED_F9R_ID = 0x1A9;
    private static final int UBLOX_NEO_M8U_ID = 0x1A8;
    /**
     * A device counts as supported only with UBLOX_VENDOR_ID and one of these product IDs; every
     * receiver and the scan use the same check.
     */
    private static final int[] SUPPORTED_UBLOX_PRODUCT_IDS = { UBLOX_ZED_F9R_ID, UBLOX_NEO_M8U_ID };
    private UsbDeviceConnection mUsbDeviceConnection;

    // This indicates if the USB permission is granted for this app, opens access to USB device, and retrieves the file descriptor
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "Received null intent in usbReceiver");
                return;
            }
            Log.v(TAG, "Received USB permission intent: " + intent);
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (mUsbLock) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    Log.v(TAG, "Permission result: action=" + action + " device=" + usbDevice + " granted=" + permission);
                    if (permission) {
                        // User has given permission to use the device.
                        if (usbDevice != null) {
                            Log.v(TAG, "User gave permission to use uBlox F9 USB device");
                            openConnection(context, usbDevice);
                        } else {
                            Log.e(TAG, "No device in permission result intent");
                            // Without a device in the intent nothing can be opened, so the stored
                            // fd is reset to -1 before the notify.
                            setFd(-1);
                        }
                    } else {
                        // User did not give permission to use the device.
                        Log.e(TAG, "User did not give permission to use uBlox F9 USB device");
                        setFd(-1);
                    }
                    notifyUsbFdChanged(getFd());
                }
            }
        }
    };
    /**
     * The detach check has the same vendor and product filter, so unplugging any other USB device
     * leaves the connection open.
     */
    BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(TAG, "Received null intent in usbDetachReceiver");
                return;
            }
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && device.getVendorId() == UBLOX_VENDOR_ID
                        && isSupportedUBloxDevice(device.getProductId())) {
                    Log.v(TAG, "uBlox USB device detached: " + device.getDeviceName());
                    synchronized (mUsbLock) {
                        closeConnection();
                        setFd(-1);
                        notifyUsbFdChanged(-1);
                        // Clearing this makes the next askPermissionIfConnected scan again instead
                        // of taking the early return on a stale fd.
                        mInitialScanCompleted = false;  // Reset so we can detect if device is re-attached
                    }
                }
            }
        }
    };

    /**
     * Returns the String version of the given endpoint type.
     *
     * @param type The endpoint's type.
     * @return The String description of the given endpoint type.
     */
    private static String getString(int type) {
        if (type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
            return "BULK";
        } else if (type == UsbConstants.USB_ENDPOINT_XFER_INT) {
            return "INTERRUPT";
        } else if (type == UsbConstants.USB_ENDPOINT_XFER_CONTROL) {
            return "CONTROL";
        } else {
            return "OTHER";
        }
    }

    /**
     * Check if the given product ID is a supported uBlox device.
     *
     * @param productId USB product ID.
     * @return true if the device is a supported uBlox device.
     */
    static boolean isSupportedUBloxDevice(int productId) {
        for (int id : SUPPORTED_UBLOX_PRODUCT_IDS) {
            if (productId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the fd of the open connection, or -1 when there is none; volatile because getFd can
     * read it outside mUsbLock.
     */
    volatile int mFdUBloxDeviceConnection = -1;
    /**
     * Set after the first device-list scan; together with a valid fd it lets
     * askPermissionIfConnected return YES without scanning again.
     */
    private boolean mInitialScanCompleted = false;

    /**
     * Lock taken when handling events related to the USB connection and file descriptor,
     * such as requesting permission, handling the permission result and cleaning up when
     * the device is detached.
     */
    final Object mUsbLock = new Object();

    /**
     * Built in the initializer, so the attach receiver always holds this instance and shares its
     * lock and fd.
     */
    BroadcastReceiver usbAttachReceiver = new UsbDeviceAttachReceiver(this);

    public enum PermissionState {
        /** Do not have permission */
        NO,
        /** Have permission */
        YES,
        /** asking from user */
        ASKING
    };

    private void closeConnection() {
        if (mUsbDeviceConnection != null) {
            Log.v(TAG, "Closing USB device connection");
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
        }
    }

    /**
     * Each receiver is unregistered only if its flag says it was registered, since unregistering
     * an unregistered receiver throws.
     */
    public static synchronized void destroy(Context context) {
        Log.v(TAG, "destroy called");
        if (mUsbDeviceFd != null) {
            if (mUsbDeviceFd.mIsReceiverRegistered) {
                context.unregisterReceiver(mUsbDeviceFd.usbReceiver);
                mUsbDeviceFd.mIsReceiverRegistered = false;
            }
            if (mUsbDeviceFd.mIsDetachReceiverRegistered) {
                context.unregisterReceiver(mUsbDeviceFd.usbDetachReceiver);
                mUsbDeviceFd.mIsDetachReceiverRegistered = false;
            }
            if (mUsbDeviceFd.mIsAttachReceiverRegistered) {
                context.unregisterReceiver(mUsbDeviceFd.usbAttachReceiver);
                mUsbDeviceFd.mIsAttachReceiverRegistered = false;
            }
            synchronized (mUsbDeviceFd.mUsbLock) {
                // Notify that we no longer have valid FD.
                if (mUsbDeviceFd.mFdUBloxDeviceConnection != -1) {
                    mUsbDeviceFd.notifyUsbFdChanged(-1);
                }
                if (mUsbDeviceFd.mUsbDeviceConnection != null) {
                    mUsbDeviceFd.mUsbDeviceConnection.close();
                    mUsbDeviceFd.mUsbDeviceConnection = null;
                }
                // Reset the stored file descriptor
                mUsbDeviceFd.setFd(-1);
            }
            // Dropping the singleton makes the next getInstance build a new object with fresh
            // flags and receivers.
            mUsbDeviceFd = null;
        }
    }

    /**
     * Returns the UsbDeviceFd instance, creating it if needed.
     *
     * @return UsbDeviceFd object
     */
    public static synchronized UsbDeviceFd getInstance() {
        Log.v(TAG, "getInstance called");
        if (mUsbDeviceFd == null) {
            mUsbDeviceFd = new UsbDeviceFd();
        }
        return mUsbDeviceFd;
    }

    /**
     * Without a PosClientManager the fd change is only logged and lost, which is why it must be
     * set before askPermissionIfConnected.
     */
    final void notifyUsbFdChanged(int fd) {
        if (mPosClientManager != null) {
            mPosClientManager.setUsbDeviceFd(fd);
        } else {
            Log.w(TAG, "No PosClientManager set, fd change not notified: " + fd);
        }
    }

    /**
     * Use Android USB Manager framework.
     * <p>
     * Check if the permission is already given.
     * If granted, opens the connection to the USB device.
     * If not, requests for permission from the user.
     */
    public PermissionState askPermissionIfConnected(Context context) {
        synchronized (mUsbLock) {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                Log.e(TAG, "UsbManager is not available");
                setFd(-1);
                return PermissionState.NO;
            }

            if (!mIsReceiverRegistered) {
                IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);
                // Android 13 and later require an export flag; the permission action is our own,
                // so it is not exported, while attach and detach come from the system and must be
                // exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(usbReceiver, permissionFilter,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(usbReceiver, permissionFilter);
                }
                mIsReceiverRegistered = true;
                Log.v(TAG, "usbReceiver was registered");
            }
            if (!mIsDetachReceiverRegistered) {
                IntentFilter detachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(usbDetachReceiver, detachFilter,
                            Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(usbDetachReceiver, detachFilter);
                }
                mIsDetachReceiverRegistered = true;
                Log.v(TAG, "usbDetachReceiver was registered");
            }
            if (!mIsAttachReceiverRegistered) {
                IntentFilter attachFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(usbAttachReceiver, attachFilter,
                            Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(usbAttachReceiver, attachFilter);
                }
                mIsAttachReceiverRegistered = true;
                Log.v(TAG, "usbAttachReceiver was registered");
            }

            // Skip scan if already completed and we have a valid file descriptor
            if (mInitialScanCompleted && mFdUBloxDeviceConnection != -1) {
                Log.v(TAG, "Initial scan already completed and valid fd exists");
                return PermissionState.YES;
            }

            // Search through the connected USB devices to find the supported uBlox USB device.
            UsbDevice requestedDevice = null;
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                int vid = device.getVendorId();
                int pid = device.getProductId();
                Log.d(TAG, "Found USBDevice (vendor " + vid + ", product " + pid + ") at: " + device.getDeviceName());

                // Look for u-Blox devices
                if (vid == UBLOX_VENDOR_ID && isSupportedUBloxDevice(pid)) {
                    Log.v(TAG, "Supported uBlox device found (product ID: " + pid + ")");
                    // If several supported devices are attached, the last one in the map wins.
                    requestedDevice = device;
                }
            }

            // Mark initial scan as completed
            mInitialScanCompleted = true;
            Log.v(TAG, "Initial device scan completed");

            // Validates whether the device is available for the app
            if (null == requestedDevice) {
                Log.v(TAG, "uBlox USB device not found, waiting for attach event");
                setFd(-1);
                return PermissionState.NO;
            } else if(!usbManager.hasPermission(requestedDevice)) {
                // The permission result intent is restricted to our own package,
                // and the PendingIntent is mutable so the result extras can be filled in.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                        new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                Log.v(TAG, "Going to requestPermission");
                usbManager.requestPermission(requestedDevice, permissionIntent);
                // The connection is not open yet; usbReceiver opens it and notifies once the user
                // answers.
                return PermissionState.ASKING;
            } else {
                Log.v(TAG, "We already have USB permission");
                // This path opens the connection but does not notify the manager; the caller reads
                // the fd through the return value or getFd.
                if(openConnection(context, requestedDevice)) {
                    return PermissionState.YES;
                } else {
                    return PermissionState.NO;
                }

            }
        }
    }

    public int getFd() {
        return mFdUBloxDeviceConnection;
    }

    /**
     * Open connection with USB device and get file descriptor.
     * <p>
     * Opens the device, claims an interface that has a BULK IN endpoint and
     * stores the file descriptor of the connection.
     */
    public boolean openConnection(Context context, UsbDevice usbDevice) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            Log.e(TAG, "UsbManager is null in openConnection");
            setFd(-1);
            return false;
        }
        Log.v(TAG, "openConnection called for " + usbDevice.getDeviceName());
        Log.v(TAG, "hasPermission=" + usbManager.hasPermission(usbDevice));

        closeConnection(); // Close any previous connection

        int tmpFD = -1;
        mUsbDeviceConnection = usbManager.openDevice(usbDevice);
        if (mUsbDeviceConnection != null) {
            // Stays true only if no interface at all had a BULK IN endpoint, which tells the two
            // warnings below apart.
            boolean onlyMissingCorrectEndpoint = true;
            boolean claimedInterface = false;
            for (int ifaceIndex = 0; ifaceIndex < usbDevice.getInterfaceCount(); ++ifaceIndex) {
                UsbInterface iface = usbDevice.getInterface(ifaceIndex);
                boolean correctInterfaceFound = false;
                // Loop through all of the endpoints of the interface.
                for (int j = 0; j < iface.getEndpointCount(); ++j) {
                    // Get the endpoint.
                    UsbEndpoint endpoint = iface.getEndpoint(j);
                    int endpointNumber = endpoint.getEndpointNumber();
                    int direction = endpoint.getDirection();
                    int type = endpoint.getType();
                    int maxPacketSize = endpoint.getMaxPacketSize();
                    // Log the fact that we found an endpoint.
                    Log.d(TAG, "USBEndpoint: Endpoint #" + endpointNumber + ", Direction: " + (direction == UsbConstants.USB_DIR_IN ? "IN" : "OUT") + ", Type: " + getString(type) + ", MaxPacketSize: " + maxPacketSize);
                    // Check if the endpoint is the one we need.
                    if (direction == UsbConstants.USB_DIR_IN && type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        // Yes it is.  Log the fact that we found the endpoint we need and set the
                        // "correctInterface" flag to true.
                        Log.d(TAG, "USBEndpoint: This is the BULK IN endpoint we need. Endpoint: " + endpointNumber);
                        correctInterfaceFound = true;
                        onlyMissingCorrectEndpoint = false;
                    }
                }
                Log.v(TAG, "correctInterfaceFound: " + correctInterfaceFound);
                // Try to claim the interface, if necessary.
                if (correctInterfaceFound) {
                    // Try to claim the interface with a "force" of "true."
                    if (mUsbDeviceConnection.claimInterface(iface, true))  {
                        Log.v(TAG, "Claimed interface #" + ifaceIndex + ": " + iface);
                        claimedInterface = true;
                        break;
                    }
                    Log.w(TAG, "Failed to claim interface #" + ifaceIndex);
                }
            }
        
            if (onlyMissingCorrectEndpoint) {
                Log.w(TAG, "No BULK IN endpoint found on supported uBlox device");
            } else if (!claimedInterface) {
                Log.w(TAG, "Found BULK IN endpoint, but failed to claim a suitable interface");
            }
            
            if (claimedInterface) {
                tmpFD = mUsbDeviceConnection.getFileDescriptor();
                Log.v(TAG, "File descriptor from UsbManager is " + tmpFD);
            } else {
                // Without a claimed interface the opened connection is released, so no connection
                // stays open while the fd is -1.
                closeConnection();
            }
        } else {
            Log.w(TAG, "Opening USB device failed: " + usbDevice.getDeviceName());
        }
        // The fd is stored on every path, -1 on failure, so an old fd never survives a failed
        // reopen.
        setFd(tmpFD);
        return tmpFD != -1;
    }

    public void setFd(int fd) {
        mFdUBloxDeviceConnection = fd;
    }

    /**
     * Set the PosClientManager to which the received fd should be notified to.
     *
     * This needs to be called BEFORE askPermissionIfConnected().
     * @param posClientManager the PosClientManager
     */
    public void setPosClientManager(PosClientManager posClientManager) {
        mPosClientManager = posClientManager;
    }

}
