package com.here.app.wego.gear

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Controller of the Samsung Gear component.
 *
 * GearHelper is responsible for the communication between the Samsung Gear Watch and the phone.
 */
class GearHelper private constructor(private val m_context: Context) {

    /**
     * Written on the caller's thread and read from the service's worker thread inside the
     * findPeersAsync callback, hence volatile.
     */
    @Volatile
    private var lastMessage: String? = null
    private var m_isServiceConnected = false
    @Volatile
    private var service: GearService? = null
    /**
     * Binder callbacks arrive on the main thread; service stays null until onServiceConnected, so
     * every use of it goes through a null-safe call.
     */
    private val m_serviceConnection = object: ServiceConnection {
        override fun onServiceConnected(
            name: ComponentName,
            binder: IBinder
        ) {
            m_isServiceConnected = true
            service = (binder as GearService.GearBinder).service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The binding stays until unbind; the system reconnects when the service restarts.
            service = null
        }
    }

    companion object {
        private var activeInstance: GearHelper? = null

        /**
         * Returns the active GearHelper instance, if one was initialized.
         */
        val instance: GearHelper?
            get() { return activeInstance }

        /**
         * Initialize the [GearHelper] to start communicating with the Samsung Gear Watch.
         */
        fun init(context: Context) {
            // Only the first context is kept; later calls reuse the existing helper but still run
            // GearService.init, which returns early once initialized.
            if (activeInstance == null) {
                activeInstance = GearHelper(context)
            }
            GearService.init(context)
        }
    }

    /**
     * Searches for peer devices and resends the last message once a search was started.
     */
    fun checkDevices() {
        if (!isSupported()) {
            return
        }

        // The callback runs on the service's worker thread only when findPeers started a new
        // search, so the last message is sent again once that search begins.
        service?.findPeersAsync {
            if (lastMessage != null) {
                service?.sendMessage(lastMessage!!)
            }
        }
    }

    /**
     * Creates the connection with the Samsung Gear watch.
     */
    fun connectService() {
        // Guarded by the connected flag, so repeated calls do not bind twice while a connection is
        // live.
        if (!isSupported() ||
            m_isServiceConnected) {
            return
        }

        // Bound from here until unbind, also while the service's process is gone.
        m_isServiceConnected = m_context.bindService(
            Intent(
                m_context,
                GearService::class.java
            ),
            m_serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Closes the connection created with the Samsung Gear watch.
     */
    fun disconnectService() {
        // Unbinding a connection that was never bound throws, so the call is skipped unless
        // bindService succeeded.
        if (!isSupported() ||
            !m_isServiceConnected) {
            return
        }

        m_context.unbindService(m_serviceConnection)
        // onServiceDisconnected is not called on unbind, so the connection is reset here.
        m_isServiceConnected = false
        service = null
    }

    fun isDeviceConnected(): Boolean {
        if (!isSupported()) {
            return false
        }

        return service?.isDeviceConnected() ?: false
    }

    /**
     * Checks if Samsung Gear and phone are compatible.
     */
    fun isSupported(): Boolean {
        return GearService.isServiceSupported()
    }

    /**
     * Sends the message to the connected watch.
     */
    fun send(jsonString: String) {
        if (!isSupported()) {
            return
        }

        // Stored before the peer search so a search started by checkDevices can resend this exact
        // message.
        lastMessage = jsonString
        checkDevices()

        // Sent immediately as well; with no open socket, GearService drops it and the resend after
        // discovery covers it.
        service?.sendMessage(jsonString)
    }
}
