/*
 * Answers Flutter calls about Bluetooth audio output devices and pushes connect and disconnect
 * events back to Flutter. registerChannel builds the single active instance, gives it the
 * Bluetooth manager, and installs it as the handler on the main channel. Events go out on a
 * separate callback channel. "initiatePlugin" must come before "connectedDevices", because only
 * registerListeners sets audioManager. "disposePlugin" unregisters the device callback.
 */
package com.here.app.wego

import android.bluetooth.BluetoothManager
import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The constructor is private, so instances come only from registerChannel.
 */
class BluetoothInfoPlugin private constructor(
  private val applicationContext: Context, messenger: BinaryMessenger
  ) : MethodChannel.MethodCallHandler {
    companion object {
        const val INITIATION_ERROR = "BE01"

        /**
         * Each registerChannel call replaces this with a new instance, and getInstance returns
         * whichever was made last, or null before the first call.
         */
        private var activeInstance: BluetoothInfoPlugin? = null

        fun getInstance(): BluetoothInfoPlugin? {
                return activeInstance
        }

        fun registerChannel(
          context: Context,
          messenger: BinaryMessenger
      ) {
                val channel = MethodChannel(messenger, "com.here.app.wego.bluetooth_info_plugin/main")

                activeInstance = BluetoothInfoPlugin(context, messenger)

                val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                activeInstance?.bluetoothManager = bluetoothManager

                channel.setMethodCallHandler(activeInstance)
        }
    }

  private var resultMethodChannel: MethodChannel.Result? = null


        private var audioManager: AudioManager? = null
        private var bluetoothManager: BluetoothManager? = null
        private val _callbackChannel = MethodChannel(messenger, "com.here.app.wego.bluetooth_info_plugin/callback")

        private fun filterBluetoothOutputDevices(devices: List<AudioDeviceInfo>?): List<String> {
                if (devices === null)
                        return emptyList()

                // A2DP devices are always included. BLE headsets and speakers are added only on
                // Android 12 (API S) and later, because those device types do not exist below it.
                var filteredList = devices.filter { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }.toList()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        filteredList += devices.filter { it.type == AudioDeviceInfo.TYPE_BLE_HEADSET
                                || it.type == AudioDeviceInfo.TYPE_BLE_SPEAKER
                        }.toList()
                }

                // Devices are reported by product name, and repeated names collapse into one
                // entry, so two endpoints of the same headset show as one name.
                return filteredList.map { it.productName.toString() }.toList().distinct()
        }

        private val _audioDeviceCallback: AudioDeviceCallback = object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
                // Only the first matching Bluetooth device in a batch is reported, and a batch
                // with none sends nothing.
                val deviceName = filterBluetoothOutputDevices(addedDevices?.asList()).firstOrNull() ?: return
                _callbackChannel.invokeMethod("onDeviceConnected", deviceName)
            }

            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
                val deviceName = filterBluetoothOutputDevices(removedDevices?.asList()).firstOrNull() ?: return
                _callbackChannel.invokeMethod("onDeviceDisconnected", deviceName)
            }
        }

        private fun registerListeners() {
            audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // With a null handler, Android delivers the callbacks on the main looper. Android also
            // reports the devices already present right after registration, so Flutter may receive
            // onDeviceConnected at once.
            audioManager?.registerAudioDeviceCallback(_audioDeviceCallback, null)
        }

        private fun removeListener() {
            audioManager?.unregisterAudioDeviceCallback(_audioDeviceCallback)
        }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                resultMethodChannel = result

                when (call.method) {
                        "initiatePlugin" -> {
                                registerListeners()
                                result.success(true)
                        }
                        "disposePlugin" -> {
                                removeListener()
                                result.success(null)
                        }
                        "connectedDevices" -> {
                                // Without a prior "initiatePlugin", this returns the BE01 error.
                                if (audioManager === null) {
                                        result.error(INITIATION_ERROR, "AudioManager service not initialised", null)
                                        return
                                }

                                val devices = audioManager!!.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                                result.success(filterBluetoothOutputDevices(devices.asList()))
                        }
                        "isBluetoothEnabled" -> {
                                // Sends null when the device has no Bluetooth adapter.
                                result.success(bluetoothManager?.adapter?.isEnabled)
                        }
                        else -> {
                                result.notImplemented()
                        }
                }
        }
}
