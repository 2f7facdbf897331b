/*
 * Shows a confirmation over the map saying that no offline route was found, and lets the user
 * continue or cancel. Each button stores a Boolean result and then pops the screen: continue
 * stores true and cancel stores false. The screen that pushed this one gets that choice through
 * its result listener. The header's back action pops without calling setResult, so that path
 * leaves the result unset.
 */
package com.here.app.wego.auto.feature.settings.screen

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import com.here.app.wego.R
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.CarResourceManager
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler

class NoOfflineRoutesFoundScreen(
    carContext: CarContext,
    private val autoGestureHandler: AutoGestureHandler? = null
): BaseMapGestureScreen(carContext, autoGestureHandler) {

    private fun cancelButton(): Action {
        return Action.Builder()
            .setTitle(carContext.getString(R.string.car_dialog_cancel_title))
            .setDebounceOnClickListener {
                // setResult has to run before pop, because the stored result is handed to the
                // previous screen's listener when this screen is removed.
                setResult(false)
                screenManager.pop()
            }
            .build()
    }

    /**
     * Given a blue background so it stands out as the main choice next to cancel.
     */
    private fun continueButton(): Action {
        return Action.Builder()
            .setTitle(carContext.getString(R.string.car_dialog_continue_title))
            .setBackgroundColor(CarResourceManager.getCarColorBlue(carContext))
            .setDebounceOnClickListener {
                setResult(true)
                screenManager.pop()
            }
            .build()
    }


    override fun onGetTemplate(): Template {

        val builder = MessageTemplate.Builder(carContext.getString(R.string.no_offline_route_found_body))
            .setHeader(
                Header.Builder()
                    .setTitle(carContext.getString(R.string.search_no_results_auto_title))
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )

        // Continue is added before cancel, so it comes first in the template's action order.
        builder.setIcon(carContext.getCarIcon(R.drawable.ic_map))
            .addAction(continueButton())
            .addAction(cancelButton())

        // The message is wrapped in a map template so the map stays visible and can still take
        // gestures behind the dialog.
        return MapWithContentTemplate.Builder()
            .setGestureHandler( autoGestureHandler)
            .setContentTemplate(builder.build())
            .build()
    }

    /**
     * This screen keeps no state to refresh when it is invalidated.
     */
    override fun onInvalidate() = Unit
}
