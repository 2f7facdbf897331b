/*
 * Asks the driver whether to continue after no offline route was found, and reports the answer to
 * the screen that pushed it. Each button sets a Boolean result and then pops itself, so the
 * caller's result callback receives true for continue and false for cancel. Leaving through the
 * header back action pops the screen without setting any result.
 */
package com.here.app.wego.auto.feature.settings.screen

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import com.here.app.wego.R
import com.here.app.wego.auto.common.CarResourceManager
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener

class LegacyNoOfflineRoutesFoundScreen(carContext: CarContext) :
    Screen(carContext) {

    override fun onGetTemplate(): Template {
        return MessageTemplate
            .Builder(carContext.getString(R.string.no_offline_routes_found_wizard_message))
            .setTitle(carContext.getString(R.string.no_offline_routes_found_title))
            .setIcon(carContext.getCarIcon(R.drawable.ic_no_maps))
            .addAction(
                continueButton()
            )
            .addAction(
                cancelButton()
            )
            .setHeaderAction(Action.BACK)
            .build()
    }

    private fun continueButton(): Action {
        return Action.Builder()
            .setTitle(carContext.getString(R.string.continue_action_text))
            .setBackgroundColor(CarResourceManager.getCarColorBlue(carContext))
            .setDebounceOnClickListener {
                // The result is set before pop so that it is delivered when this screen leaves the
                // stack.
                setResult(true)
                screenManager.pop()
            }
            .build()
    }

    private fun cancelButton(): Action {
        return Action.Builder()
            .setTitle(carContext.getString(R.string.cancel))
            .setDebounceOnClickListener {
                // False is the value the settings screen treats as a request to stop guidance.
                setResult(false)
                screenManager.pop()
            }
            .build()
    }
}
