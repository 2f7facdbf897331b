/*
 * Keeps a wall-clock timestamp in a shared companion field and hands it to Flutter through the
 * pigeon API registered when the plugin is constructed.
 */
package com.here.app.wego

import com.here.app.wego.platformchannels.pigeons.StartUpTimePigeonNativeApi
import io.flutter.plugin.common.BinaryMessenger

/**
 * The sub-class implementation of [StartUpTimePigeonNativeApi] which tracks the app start up time
 */
class StartUpTimePlugin(messenger: BinaryMessenger) : StartUpTimePigeonNativeApi {

    companion object {
        /**
         * -1 means recordStartUpTime has not run yet; fetchStartUpTime returns it as is.
         */
        var startUpTime: Long = -1

        fun recordStartUpTime() {
            startUpTime = System.currentTimeMillis()
        }
    }

    init {
        StartUpTimePigeonNativeApi.setUp(messenger, this)
    }

    override fun fetchStartUpTime(callback: (Result<Long?>) -> Unit) {
        callback(Result.success(startUpTime))
    }

}
