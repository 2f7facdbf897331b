package com.here.app.wego

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import java.util.UUID

class WegoApplication : Application(), DefaultLifecycleObserver {
    private val tag = "WegoApplication"

    init {
        // Set in init, before onCreate, so applicationContext() works once the process creates the
        // Application.
        instance = this
    }

    override fun onCreate() {
        super<Application>.onCreate()
        // add observer to Process Lifecycle
        // to get and set isPhoneAppInBackground on App State Change
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        // call when app comes to foreground
        isPhoneAppInBackground = false
        Log.d(tag, "Phone Android App came to foreground")
    }

    override fun onStop(owner: LifecycleOwner) {
        // call when app goes to background
        isPhoneAppInBackground = true
        Log.d(tag, "Phone Android App came to background")
    }

    companion object {
        private var instance: WegoApplication? = null

        /**
         * Throws if called before the Application object exists.
         */
        fun applicationContext(): Context = instance!!.applicationContext

        /**
         * Generated once per process, so every caller in the process shares the same token.
         */
        var sdkToken: String = UUID.randomUUID().toString()

        /**
         * Null until the first process onStart or onStop, so readers must handle an unknown state.
         */
        var isPhoneAppInBackground: Boolean? = null
            private set
    }
}
