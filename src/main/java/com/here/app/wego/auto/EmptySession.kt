/*
 * Session whose only screen is EmptyScreen, whatever intent it receives.
 */
package com.here.app.wego.auto

import android.content.Intent

import androidx.car.app.Screen
import androidx.car.app.Session

class EmptySession : Session() {
    override fun onCreateScreen(intent: Intent): Screen = EmptyScreen(carContext)
}
