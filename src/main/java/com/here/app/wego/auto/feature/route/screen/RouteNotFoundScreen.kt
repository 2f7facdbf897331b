/*
 * Shows a car-screen message that no route was found, with a back header action; isNavigationFlow
 * only chooses between the detailed and the simple body text.
 */
package com.here.app.wego.auto.feature.route.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template

import com.here.app.wego.R
import com.here.app.wego.auto.common.getCarIcon

class RouteNotFoundScreen(carContext: CarContext, private val isNavigationFlow: Boolean = false) : Screen(carContext) {

    override fun onGetTemplate(): Template {
        val message = carContext.getString(R.string.route_not_found_header)
        // The header string becomes the template's message and the body string becomes its title,
        // the reverse of what the resource names suggest.
        val title = carContext.getString(
            if (isNavigationFlow) R.string.route_not_found_body_detailed
            else R.string.route_not_found_body_simple
        )
        val carIcon = carContext.getCarIcon(R.drawable.ic_back)

        return MessageTemplate.Builder(message)
            .setTitle(title)
            .setIcon(carIcon)
            .setHeaderAction(Action.BACK)
            .build()
    }
}
