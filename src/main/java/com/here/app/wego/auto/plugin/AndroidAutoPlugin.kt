/*
 * Receives Android Auto requests from Flutter through the Pigeon interface and acts on them.
 * createInstance builds the single instance and registers it with the messenger. The companion
 * setters then store the car context and map controller on it, which the overrides read when
 * called. Vehicle sensors are switched through the car hardware service, and the phone map
 * container is hidden or shown on the main thread.
 */
package com.here.app.wego.auto.plugin

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.car.app.CarContext
import androidx.car.app.hardware.CarHardwareManager
import com.here.app.wego.MapController
import com.here.app.wego.platformchannels.pigeons.AndroidAutoFlutterApi
import com.here.sdk.location.AndroidAutoManager
import io.flutter.plugin.common.BinaryMessenger

/** The Pigeon implementation of the Android Auto interface. */
class AndroidAutoPlugin private constructor() : AndroidAutoFlutterApi {
  private var carContext: CarContext? = null
  private var mapController: MapController? = null

  companion object {
    private const val TAG = "AndroidAutoPlugin"

    private var instance: AndroidAutoPlugin? = null

    /**
     * Replaces any earlier instance, so a context or controller stored before this call is lost
     * and must be set again.
     */
    fun createInstance(messenger: BinaryMessenger) {
      instance = AndroidAutoPlugin()
      AndroidAutoFlutterApi.setUp(messenger, instance)
    }

    /**
     * Does nothing until createInstance has run; passing null clears the stored context.
     */
    fun updateCarContext(context: CarContext?) {
      instance?.carContext = context
    }

    fun updateMapController(controller: MapController?) {
      instance?.mapController = controller
    }
  }

  override fun onUseVehicleSensors(useVehicleSensors: Boolean) {
    carContext?.let {
      val androidAutoManager = AndroidAutoManager()

      Log.d(TAG, "onUpdateVehicleSensors isEnabled:$useVehicleSensors")

      if (useVehicleSensors) {
        androidAutoManager.enableVehicleSensors(
          it.getCarService(CarContext.HARDWARE_SERVICE) as CarHardwareManager
        )
      } else {
        androidAutoManager.disableVehicleSensors()
      }
    }
  }

  override fun hidePhoneMap() {
    Handler(Looper.getMainLooper()).post {
      mapController?.container?.visibility = View.GONE
      Log.d(TAG, "[MAP_OPTIMIZE] hidePhoneMap -- container visibility set to GONE")
    }
  }

  override fun showPhoneMap() {
    Handler(Looper.getMainLooper()).post {
      mapController?.container?.visibility = View.VISIBLE
      Log.d(TAG, "[MAP_OPTIMIZE] showPhoneMap -- container visibility set to VISIBLE")
    }
  }
}
