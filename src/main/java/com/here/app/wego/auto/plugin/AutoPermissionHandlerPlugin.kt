/*
 * Answers Flutter permission queries on the auto permissions channel and lets native code check
 * location access. The location permissions to test are taken from those the app declares in its
 * manifest. Each one is then checked for a grant, which gives a status code of granted, denied or
 * unknown. The location service status is a separate 1/0 flag read from LocationManager.
 * hasLocationPermissionForService uses the same check as a gate, but only on API 34 and later.
 */
package com.here.app.wego.auto.plugin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * A Provider that handles the checking of permission for the Auto service.
 */
class AutoPermissionHandlerPlugin private constructor(
    private val applicationContext: Context
) : MethodChannel.MethodCallHandler {
    companion object {
        const val TAG = "AutoPermissionHandlerPlugin"
        private const val SERVICE_STATUS_DISABLED = 0
        private const val SERVICE_STATUS_ENABLED = 1

        /**
         * Status codes sent to Flutter and returned by checkLocationPermissionsStatus. GRANTED is
         * also the result when no location permission is declared at all.
         */
        const val PERMISSION_DENIED: Int = -1
        const val PERMISSION_UNKNOWN: Int = -2
        const val PERMISSION_GRANTED: Int = 0

        private var activeInstance: AutoPermissionHandlerPlugin? = null
        val instance: AutoPermissionHandlerPlugin? get() = activeInstance

        /**
         * Hook up this channel to the specified messenger and start listening for events.
         */
        fun registerChannel(context: Context, messenger: BinaryMessenger) {
            // Each call builds a new instance bound to the given context, replacing the one
            // exposed through instance.
            val channel = MethodChannel(messenger, "com.here.app.wego.auto/permissions")
            activeInstance = AutoPermissionHandlerPlugin(context)
            channel.setMethodCallHandler(instance)
        }
    }

    /**
     * Reads this package's requestedPermissions. A null list, meaning nothing is declared, counts
     * as not declared.
     */
    private fun checkThePermissionDeclaredInManifest(permission: String): Boolean {
        val packageInfo = applicationContext.packageManager
            .getPackageInfo(
                applicationContext.packageName, PackageManager.GET_PERMISSIONS
            )

        return packageInfo.requestedPermissions
            ?.contains(permission) ?: false
    }

    /**
     * Only declared permissions are returned, so an undeclared one such as background location can
     * never block a granted result.
     */
    private fun getLocationPermissionNames(): List<String> {
        val optionalPermissionNames = mutableListOf<String>()
        if (checkThePermissionDeclaredInManifest(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            optionalPermissionNames.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        if (checkThePermissionDeclaredInManifest(Manifest.permission.ACCESS_FINE_LOCATION)) {
            optionalPermissionNames.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (checkThePermissionDeclaredInManifest(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            optionalPermissionNames.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        return optionalPermissionNames
    }

    private fun isLocationServiceEnabled(): Boolean {
        // A missing LocationManager is reported as disabled.
        val locationManager = applicationContext
            .getSystemService(LocationManager::class.java) ?: return false
        return locationManager.isLocationEnabled
    }

    fun checkLocationPermissionsStatus(): Int {
        val permissionNames = getLocationPermissionNames()
        Log.d(TAG, "Auto checkLocationPermissionsStatus with names: $permissionNames")

        // Stops at the first permission that is not granted. For example, coarse granted and fine
        // denied returns PERMISSION_DENIED. Any value other than the two platform constants maps
        // to PERMISSION_UNKNOWN.
        for (permissionName in permissionNames) {
            val permission = applicationContext.checkSelfPermission(permissionName)
            if (permission == PackageManager.PERMISSION_DENIED) {
                return PERMISSION_DENIED
            }
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return PERMISSION_UNKNOWN
            }
        }
        return PERMISSION_GRANTED
    }

    /**
     * Below API 34 this returns true without checking any permission.
     */
    fun hasLocationPermissionForService(): Boolean {
        // Check if the app has the required permissions to use the related services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            && checkLocationPermissionsStatus() != PERMISSION_GRANTED
        ) {
            Log.e(TAG, "Could not start the service due to missing location permissions")
            return false
        }
        return true
    }

    /**
     * Handles method calls related to the checking of the Auto permissions.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d(TAG, "onMethodCall: ${call.method}")
        // The service status goes back as 1 when location is enabled and 0 otherwise.
        when (call.method) {
            "checkLocationPermissionsStatus" ->
                result.success(checkLocationPermissionsStatus())
            "checkLocationServiceStatus" ->
                result.success(if (isLocationServiceEnabled()) SERVICE_STATUS_ENABLED else SERVICE_STATUS_DISABLED)

            else -> result.notImplemented()
        }
    }
}
