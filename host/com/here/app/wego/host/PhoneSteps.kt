package com.here.app.wego.host

import android.bluetooth.BluetoothManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Environment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * What the user or the system changes on the phone:
 * - `sdcard <free MB> <total MB>`: a removable SD card is mounted with that much space.
 * - `bluetooth <name>`: a Bluetooth audio device with that name connects (media and hands-free), with
 *   Bluetooth on.
 * - `memory <level>`: the system warns the open activity that memory runs low (onTrimMemory).
 */
fun Host.addPhoneSteps() {
    // card lives in a companion object and outlives a run, so each host starts with no card.
    ContextWithCard.card = null
    step("sdcard") { argument ->
        val (free, total) = argument.split(' ').map { it.toLong() * BLOCKS_PER_MB }
        val card = ShadowEnvironment.addExternalDir("sdcard")
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageEmulated(card, false)
        // The free and available block counts are the same.
        ShadowStatFs.registerStats(card, total.toInt(), free.toInt(), free.toInt())
        ContextWithCard.card = card
    }
    step("bluetooth") { name ->
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        // The hands-free device is the one whose name the speech engine prints when it speaks.
        audio.addAvailableCommunicationDevice(audioDevice(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, name), true)
        audio.addOutputDevice(audioDevice(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, name), true)
    }
    step("memory") { level -> activity!!.onTrimMemory(level.toInt()) }
}

/** StatFs counts 4096-byte blocks. */
private const val BLOCKS_PER_MB = 1024 * 1024 / 4096

private fun audioDevice(type: Int, name: String): AudioDeviceInfo =
    AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
        // The builder sets no name; productName is read from the port's mName.
        ReflectionHelpers.setField(it.port, "mName", name)
    }

/** A phone with a card: Android lists the card's files dir after the primary storage's (Robolectric lists one). */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
class ContextWithCard : ShadowContextImpl() {
    @Implementation
    override fun getExternalFilesDirs(type: String?): Array<File?> =
        card?.let { arrayOf(getExternalFilesDir(type), it) } ?: super.getExternalFilesDirs(type)

    companion object {
        // Static: set by the sdcard step and read by every ContextImpl shadow.
        var card: File? = null
    }
}
