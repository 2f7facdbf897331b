/*
 * Reacts to the end of an external map data source connection setup. The login callback runs only
 * when no error code is given, and every outcome is logged.
 */
package com.here.app.wego

import android.util.Log
import com.here.sdk.maploader.remote.connection.ConfigureConnectionCallback
import com.here.sdk.maploader.remote.connection.ExternalMapDataSourceErrorCode

class ConfigureConnectionCallbackImpl(private val onSuccessfulLogin : () -> Unit) :
        ConfigureConnectionCallback {
        override fun onConfigureConnectionCompleted(errorCode: ExternalMapDataSourceErrorCode?) {
                if (errorCode == null)
                {
                        onSuccessfulLogin.invoke()
                }
                Log.d("MainActivity", "onConfigureConnectionCompleted: $errorCode")
        }
}
