/*
 * Shows a fixed first-use message saying the app is touchscreen-only, with one Exit action that
 * finishes the whole car app instead of popping a screen.
 */
package com.here.app.wego.auto.feature.landing.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template

import com.here.app.wego.R

internal class FtuLandingScreen(carContext: CarContext) : Screen(carContext) {

    override fun onGetTemplate(): Template {
        val placeHolderText = carContext.getString(R.string.message_in_welcome_screen)
        // Exit is the only action this template adds, and no header action is set.
        return MessageTemplate.Builder(placeHolderText)
            .setTitle(carContext.getString(R.string.touchscreen_only))
            .addAction(
                Action.Builder()
                    .setTitle(carContext.getString(R.string.exit))
                    .setOnClickListener { carContext.finishCarApp() }
                    .build()
            ).build()
    }
}
