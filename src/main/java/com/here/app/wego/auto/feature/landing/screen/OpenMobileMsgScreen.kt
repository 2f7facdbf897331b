/*
 * Shows the touchscreen-only welcome message until Flutter finishes starting. When
 * FlutterServicePlugin reports initialization, the screen stack returns to its root. The screen
 * subscribes to Flutter callbacks and observes its own lifecycle at construction, then
 * unsubscribes in onDestroy. An optional OK button also pops to root.
 */
package com.here.app.wego.auto.feature.landing.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.R
import com.here.app.wego.auto.common.FlutterLifecycleListener
import com.here.app.wego.auto.common.setDebounceOnClickListener

internal class OpenMobileMsgScreen(
    carContext: CarContext,
    private val withActionButton: Boolean = false
) : Screen(carContext), FlutterLifecycleListener, DefaultLifecycleObserver {

    init {
        // The unsubscribe in onDestroy only runs because this screen is added as its own lifecycle
        // observer on the next line.
        FlutterServicePlugin.subscribeTo(this)
        lifecycle.addObserver(this)
    }

    override fun onFlutterInitialized() {
        // Clear the stack and dismiss this message screen once Flutter is initialized
        screenManager.popToRoot()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        FlutterServicePlugin.unsubscribeTo(this)
    }

    override fun onGetTemplate(): Template {
        // Adding an action only if it is requested
        val template = MessageTemplate.Builder(
            carContext.getString(R.string.message_in_welcome_screen)
        ).setTitle(carContext.getString(R.string.touchscreen_only))
        // With the default of false, the message has no actions, and only Flutter initialization
        // removes it.
        if (withActionButton) {
            template.addAction(
                Action.Builder()
                    .setTitle(carContext.getString(R.string.ok))
                    .setDebounceOnClickListener { screenManager.popToRoot() }
                    .build()
            )
        }
        return template.build()
    }
}
