/*
 * Holds two flags: whether active routes violate preferences, and whether they are blocked.
 */
package com.here.app.wego.auto.feature.preferences.repository

data class ActiveRouteStatusValues(val isPreferencesViolated : Boolean,
                                   val isRoutesBlocked:Boolean)
