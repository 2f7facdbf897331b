/*
 * Runs a Samsung Accessory agent as a bound foreground service that finds a watch peer, keeps the
 * resulting socket and exchanges UTF-8 strings over it. The companion's process-wide flags, set by
 * init, gate almost every instance method, and each of those methods returns early when support is
 * off. A search goes from findPeersAsync through findPeers on a one-thread pool to findPeerAgents,
 * whose reply in onFindPeerAgentsResponse requests connections. The socket is stored in
 * onServiceConnectionResponse. Outgoing messages are queued on the same pool, and incoming data
 * and connection state are posted to the main thread for GearPlugin. Clients reach the instance
 * through GearBinder.
 */
package com.here.app.wego.gear

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat

import com.here.app.wego.R

import com.samsung.android.sdk.SsdkUnsupportedException
import com.samsung.android.sdk.accessory.SA
import com.samsung.android.sdk.accessory.SAAgent
import com.samsung.android.sdk.accessory.SAPeerAgent
import com.samsung.android.sdk.accessory.SASocket

import java.io.FileDescriptor
import java.io.IOException
import java.io.PrintWriter
import java.nio.charset.StandardCharsets
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class GearService @JvmOverloads constructor(
    serviceName: String = GearService::class.java.name,
    private val m_channelId: Int = GEAR_NOTIFICATION_ID
) : SAAgent(serviceName, SapConnection::class.java) {

    companion object {
        private val LOG_TAG: String = GearService::class.java.simpleName
        private const val DEBUG = false

        /**
         * With zero core threads, a maximum of one and an unbounded queue, ThreadPoolExecutor runs
         * every task on one worker in submission order, and the worker exits after thirty idle
         * seconds.
         */
        private const val IDLING_THREAD_COUNT = 0
        private const val MAX_THREAD_COUNT = 1
        private const val THREAD_TIMEOUT = 30

        private const val GEAR_CHANNEL_ID = "Samsung Gear"
        private const val GEAR_NOTIFICATION_ID: Int = 0xc923

        /**
         * Both flags are shared across threads; s_isSdkSupported is only read after
         * s_isInitialized is true.
         */
        @Volatile private var s_isInitialized: Boolean = false
        @Volatile private var s_isSdkSupported = true

        /**
         * Initializes the accessory SDK only once; later calls skip SA entirely and return the
         * cached flag. A null context throws IllegalStateException from checkNotNull, and
         * SsdkUnsupportedException marks the SDK unsupported instead of propagating.
         */
        fun init(context: Context?): Boolean {
            checkNotNull(context)

            if (DEBUG) {
                Log.d(LOG_TAG, "init")
            }

            if (s_isInitialized) {
                Log.i(LOG_TAG, "Init called more than once.")
                return s_isSdkSupported
            }

            val mSap = SA()
            try {
                mSap.initialize(context)
                s_isSdkSupported = mSap.isFeatureEnabled(0)
            } catch (e: SsdkUnsupportedException) {
                Log.i(LOG_TAG, "Sdk not supported." + e.localizedMessage)
                s_isSdkSupported = false
            }

            s_isInitialized = true
            Log.i(LOG_TAG, "Init completed. isSdkSupported: $s_isSdkSupported")

            return s_isSdkSupported
        }

        fun isServiceSupported(): Boolean {
            if (!s_isInitialized) {
                Log.e(LOG_TAG, "Forgot to call init() before using this Service?")
                return false
            }

            if (DEBUG) {
                Log.d(LOG_TAG, "isServiceSupported: $s_isSdkSupported")
            }

            return s_isSdkSupported
        }

        /**
         * Passing false clears both flags, so later checks log the missing-init error and report
         * unsupported. Passing true marks the SDK initialized without running SA.initialize, so a
         * later init returns true at once.
         */
        fun setServiceSupported(isSupported: Boolean) {
            s_isSdkSupported = isSupported
            s_isInitialized = isSupported
        }

        /**
         * After a reset, the next init call runs SA initialization again.
         */
        fun reset() {
            s_isSdkSupported = true
            s_isInitialized = false
        }
    }

    private val m_threadPoolQueue: BlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>()

    private var m_threadPool: ThreadPoolExecutor = ThreadPoolExecutor(
        IDLING_THREAD_COUNT,
        MAX_THREAD_COUNT,
        THREAD_TIMEOUT.toLong(),
        TimeUnit.SECONDS,
        m_threadPoolQueue
    )

    private val m_binder: IBinder = GearBinder()

    private val handler = Handler()

    /**
     * Holds the socket from the last successful connection, or null. Readers copy it to a local
     * first because other threads may null it.
     */
    @Volatile private var m_connectionHandler: SASocket? = null

    /**
     * Set when a search starts and cleared by a no-peer reply or by any connection response, so
     * overlapping searches are refused.
     */
    @Volatile private var m_connectionInProgress: Boolean = false

    private fun logPeerAgent(peerAgents: Array<SAPeerAgent>) {
        for (peerAgent in peerAgents) {
            logPeerAgent(peerAgent)
        }
    }

    private fun logPeerAgent(peerAgent: SAPeerAgent) {
        Log.d(LOG_TAG, "remoteAgent app name: " + peerAgent.appName)
        Log.d(LOG_TAG, "remoteAgent max allowed data: " + peerAgent.maxAllowedDataSize)
        Log.d(LOG_TAG, "remoteAgent peer id: " + peerAgent.peerId)
    }

    /**
     * Synchronized with findPeers, isDeviceConnected and onServiceConnectionResponse, so the
     * socket cannot be swapped while one of them checks it.
     */
    @Synchronized
    private fun closeConnection() {
        if (DEBUG) {
            Log.d(LOG_TAG, "Closing connection and protocol manager...")
        }

        if (m_connectionHandler != null) {
            m_connectionHandler!!.close()
            m_connectionHandler = null
        }
    }

    private fun isFeatureSupported(): Boolean {
        if (!s_isInitialized) {
            Log.e(LOG_TAG, "Forgot to call init() before using this Service?")
            return false
        }

        if (DEBUG) {
            Log.d(LOG_TAG, "isSdkSupported: $s_isSdkSupported")
        }

        return s_isSdkSupported
    }

    override fun dump(fd: FileDescriptor, writer: PrintWriter, args: Array<String>) {
        if (isFeatureSupported()) {
            super.dump(fd, writer, args)
        } else {
            Log.d(LOG_TAG, "Dump of SapService failed because SAAgent was not initialized")
        }
    }

    /** Call to findPeerAgents for the SAP service. */
    @Synchronized
    fun findPeers(): Boolean {
        if (!isFeatureSupported()) {
            Log.i(LOG_TAG, "findPeers, Sap Feature not supported.")
            return false
        }

        // A local copy makes the null check and isConnected see the same socket. Example: with a
        // search in progress, this returns false and findPeersAsync skips its callback. True means
        // only that a search was started.
        val connectionHandlerTemp = m_connectionHandler
        if (s_isInitialized &&
            !m_connectionInProgress &&
            (connectionHandlerTemp == null || !connectionHandlerTemp.isConnected)) {
            if (DEBUG) {
                Log.d(LOG_TAG, "findPeerAgents...")
            }
            m_connectionInProgress = true
            findPeerAgents()
            return true
        } else {
            if (DEBUG) {
                Log.d(
                    LOG_TAG, "Avoid findPeerAgents calls, connectionInProgress: " +
                        m_connectionInProgress + " connectionHandler: " + m_connectionHandler
                )
            }
            return false
        }
    }

    fun findPeersAsync(onPeerConnected: () -> Unit) {
        if (!isFeatureSupported()) {
            Log.i(LOG_TAG, "sendMessage, Sap Feature not supported.")
            return
        }

        // When a socket is already connected, no search is queued and the callback is not invoked.
        if (isDeviceConnected()) {
            return
        }

        // The callback runs as soon as the search request is issued, on the pool thread, not when
        // a connection is later made.
        m_threadPool.execute {
            if (findPeers()) {
                onPeerConnected.invoke()
            }
        }
    }

    @Synchronized
    fun isDeviceConnected(): Boolean {
        if (!isFeatureSupported()) {
            Log.i(LOG_TAG, "isDeviceConnected, Sap Feature not supported.")
            return false
        }

        if (DEBUG) {
            Log.d(LOG_TAG, "isDeviceConnected: $m_connectionHandler, ${m_connectionHandler?.isConnected == true}")
        }
        return m_connectionHandler?.isConnected == true
    }

    override fun onBind(intent: Intent): IBinder? {
        return m_binder
    }

    override fun onCreate() {
        if (DEBUG) {
            Log.d(LOG_TAG, "onCreate")
        }

        // If the service is created before GearService.init ran, it initializes here with itself
        // as the context.
        if (!s_isInitialized) {
            init(this)
        }

        // When unsupported, the service stops without going foreground and without calling
        // super.onCreate.
        if (!isFeatureSupported()) {
            Log.i(LOG_TAG, "Stop Self. Sap Feature not supported.")
            stopSelf()
            return
        }

        val notificationTitle = resources.getString(R.string.app_name)
        val notificationBody = resources.getString(R.string.gear_service_run)

        val androidVersion = Build.VERSION.SDK_INT
        // From Android Oreo on, the notification needs a channel.
        if (androidVersion >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                GEAR_CHANNEL_ID,
                notificationTitle,
                NotificationManager.IMPORTANCE_LOW
            )

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notification = NotificationCompat.Builder(this, GEAR_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(notificationTitle)
            .setContentText(notificationBody)
            .setCategory("service")
            .setPriority(4)
            .setVibrate(longArrayOf(-1))
            .setOngoing(true)
            .build()

        // From Android Q on, the foreground service declares the connected-device type.
        if (androidVersion >= Build.VERSION_CODES.Q) {
            startForeground(
                GEAR_NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            )
        } else {
            startForeground(GEAR_NOTIFICATION_ID, notification)
        }

        super.onCreate()
    }

    override fun onDestroy() {
        if (DEBUG) {
            Log.d(LOG_TAG, "onDestroy")
        }

        // The notification is removed before the support check, so it is cleared even on the early
        // return.
        stopForeground(Service.STOP_FOREGROUND_REMOVE)

        if (!isFeatureSupported()) {
            Log.i(LOG_TAG, "onDestroy, Sap Feature not supported.")
            return
        }

        closeConnection()

        super.onDestroy()
        stopSelf()
    }

    override fun onFindPeerAgentsResponse(peerAgents: Array<SAPeerAgent>?, result: Int) {
        if (DEBUG) {
            Log.d(
                LOG_TAG,
                "onFindPeerAgentsResponse: " + (peerAgents?.size ?: 0) +
                    " agents, result: " + result
            )
            if (peerAgents != null) {
                logPeerAgent(peerAgents)
            }
        }

        // Each found peer gets a connection request whose outcome arrives in
        // onServiceConnectionResponse. Any other reply, including PEER_AGENT_FOUND with an empty
        // array, clears the in-progress flag so the next findPeers can search again.
        if (result == SAAgent.PEER_AGENT_FOUND && !peerAgents.isNullOrEmpty()) {
            for (peerAgent in peerAgents) {
                requestServiceConnection(peerAgent)
            }
        } else {
            Log.i(LOG_TAG, "No peers found!")
            m_connectionInProgress = false
        }
    }

    override fun onServiceConnectionRequested(peerAgent: SAPeerAgent?) {
        super.onServiceConnectionRequested(peerAgent)
        if (DEBUG) {
            Log.d(LOG_TAG, "onServiceConnectionRequested,  peerAgent: $peerAgent")
            if (peerAgent != null) {
                logPeerAgent(peerAgent)
            }
        }
        // Every connection request started by the watch is accepted.
        acceptServiceConnectionRequest(peerAgent)
    }

    @Synchronized
    override fun onServiceConnectionResponse(peerAgent: SAPeerAgent?,
                                             connectionHandler: SASocket?, result: Int) {
        if (DEBUG) {
            Log.d(LOG_TAG, "onServiceConnectionResponse: " + connectionHandler + " result: " + result)
        }

        // Only CONNECTION_SUCCESS replaces the stored socket; every other result leaves the
        // previous socket in place.
        when (result) {
            SAAgent.CONNECTION_SUCCESS -> {
                m_connectionHandler = connectionHandler
                Log.i(LOG_TAG, "Connected to GD")
            }
            SAAgent.CONNECTION_ALREADY_EXIST -> {
                Log.i(LOG_TAG, "Connection already exist!")
            }
            SAAgent.CONNECTION_DUPLICATE_REQUEST -> {
                Log.i(LOG_TAG, "CONNECTION_DUPLICATE_REQUEST")
            }
            SAAgent.CONNECTION_FAILURE_INVALID_PEERAGENT -> {
                Log.i(LOG_TAG, "CONNECTION_FAILURE_INVALID_PEERAGENT")
            }
            SAAgent.CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE -> {
                Log.i(LOG_TAG, "CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE")
            }
            else -> {
                Log.e(LOG_TAG, "Connection failed!")
            }
        }

        // The flag is cleared whatever the result, so a failed connection does not block later
        // searches.
        m_connectionInProgress = false

        // Notify the Flutter side about the current connection state.
        handler.post {
            GearPlugin.instance
                ?.onDeviceConnectedCallback(isDeviceConnected())
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (DEBUG) {
            Log.d(LOG_TAG, "onStartCommand, intent: $intent")
        }

        // START_NOT_STICKY keeps the system from recreating a service that cannot work.
        if (!isFeatureSupported()) {
            Log.i(LOG_TAG, "onStartCommand, Sap Feature not supported.")
            return START_NOT_STICKY
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * A NullPointerException from the SDK's trim handling is logged instead of crashing the
     * process.
     */
    override fun onTrimMemory(level: Int) {
        try {
            super.onTrimMemory(level)
        } catch (e: NullPointerException) {
            Log.e(LOG_TAG, "NullPointerException onTrimMemory", e)
        }
    }

    @Synchronized
    fun sendMessage(message: String) {
        if (!isFeatureSupported()) {
            Log.i(LOG_TAG, "sendMessage, Sap Feature not supported.")
            return
        }

        // The send is queued behind any pending search on the one-thread pool, and the socket is
        // read only when the task runs. If no socket exists then, the message is dropped, not kept
        // for later.
        m_threadPool.execute {
            val connectionHandler = m_connectionHandler
            if (connectionHandler != null) {
                try {
                    // The string is sent as UTF-8 bytes on m_channelId. An IOException is logged
                    // and not rethrown.
                    connectionHandler.secureSend(
                        m_channelId,
                        message.toByteArray(charset = StandardCharsets.UTF_8)
                    )
                    Log.d(LOG_TAG, "Message sent! ($message)")
                } catch (e: IOException) {
                    Log.e(LOG_TAG, "Send failed.", e)
                }
            } else {
                if (DEBUG) {
                    Log.d(LOG_TAG, "Requested when no connection")
                }
            }
        }
    }

    inner class SapConnection : SASocket(SapConnection::class.java.name) {
        override fun onError(channelId: Int, errorString: String, error: Int) {
            Log.d(LOG_TAG, "onError: $errorString")
        }

        /**
         * The payload is decoded as UTF-8 and an empty string is ignored. Commands are posted to
         * the main thread for the Flutter channel.
         */
        override fun onReceive(channelId: Int, data: ByteArray) {
            try {
                val incomingMessage = String(data, StandardCharsets.UTF_8)
                if (incomingMessage.isNotEmpty()) {
                    handler.post {
                        GearPlugin.instance?.onGearCommand(incomingMessage)
                    }
                    Log.d(LOG_TAG, "onReceive: $incomingMessage")
                }
            } catch (e: Exception) {
                Log.w(LOG_TAG, e)
            }
        }

        override fun onServiceConnectionLost(errorCode: Int) {
            Log.d(LOG_TAG, "onServiceConnectionLost: $errorCode")
            // Closing the socket also nulls it, so isDeviceConnected turns false and the next
            // findPeers is allowed to search.
            closeConnection()
        }
    }

    /**
     * onBind returns this binder, and an in-process client casts it to reach the service instance
     * directly.
     */
    inner class GearBinder : Binder() {
        val service: GearService
            get() = this@GearService
    }
}
