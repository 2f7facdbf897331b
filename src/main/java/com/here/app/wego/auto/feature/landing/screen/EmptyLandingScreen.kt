/*
 * Placeholder car screen that shows a place list navigation template in its loading state. The
 * header carries the app label and the app icon, and the screen has no list items or other
 * actions.
 */
package com.here.app.wego.auto.feature.landing.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import com.here.app.wego.R

class EmptyLandingScreen(carContext: CarContext) : Screen(carContext) {
    override fun onGetTemplate(): Template {
        val templateBuilder =
            PlaceListNavigationTemplate.Builder()
                .setLoading(true)
                .setHeader(
                    Header.Builder()
                        .setTitle(carContext.getString(R.string.app_label))
                        .setStartHeaderAction(Action.APP_ICON)
                        .build(),
                )

        return templateBuilder.build()
    }
}
