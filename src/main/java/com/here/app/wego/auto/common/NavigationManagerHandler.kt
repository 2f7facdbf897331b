/*
 * Forwards turn-by-turn guidance events to the Android Auto navigation host and to a car-app
 * notification. A single handler is kept in the companion object. On creation it subscribes to
 * GuidanceListener's flow on the main dispatcher. Route progress rebuilds a Trip with the current
 * step and travel estimates, then may post a notification through GuidanceService. Arrival and
 * stop-from-notification events log analytics and return to the landing screen.
 * setNavigationStarted must store a place before progress is forwarded, and clean ends the
 * subscription.
 */
package com.here.app.wego.auto.common

import android.app.NotificationManager
import android.content.Intent
import android.text.SpannableString
import android.util.Log
import androidx.car.app.CarContext
import androidx.car.app.ScreenManager
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.model.Destination
import androidx.car.app.navigation.model.Trip
import androidx.car.app.notification.CarAppExtender
import androidx.core.app.NotificationCompat
import com.here.app.wego.FlutterServicePlugin
import com.here.app.wego.GuidanceService
import com.here.app.wego.R
import com.here.app.wego.auto.feature.navigation.data.GuidanceManeuver
import com.here.app.wego.auto.feature.navigation.data.GuidanceRouteProgress
import com.here.app.wego.auto.feature.navigation.data.GuidanceState
import com.here.app.wego.auto.feature.navigation.data.LaneDirectionData
import com.here.app.wego.auto.feature.search.data.Place
import com.here.app.wego.auto.multiwindow.MultiWindowHandler
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPermissionHandlerPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class NavigationManagerHandler(
  private var carContext: CarContext,
  private var navigationManager: NavigationManager,
  private val analyticsPlugin: AnalyticsPlugin?
) {

  companion object {
    private const val TAG = "NavigationManagerHandler"
    /**
     * Only one handler is tracked: createInstance overwrites it, and the previous handler keeps
     * collecting until its clean is called.
     */
    private var activeInstance: NavigationManagerHandler? = null

    fun createInstance(carContext: CarContext, analyticsPlugin: AnalyticsPlugin?) {
      activeInstance = NavigationManagerHandler(
        carContext,
        carContext.getCarService(NavigationManager::class.java),
        analyticsPlugin
      )
    }

    fun getInstance(): NavigationManagerHandler? {
      return activeInstance
    }
  }


  /**
   * Names the Trip destination. Null means navigation has not been started here, so route progress
   * events are ignored.
   */
  private var place: Place? = null

  private val navigationHelper = NavigationHelper(carContext)
  private var guidanceState = GuidanceState.DISABLED
  /**
   * Holds the previous notification's content so the next one can compare titles and decide
   * whether to alert again.
   */
  private var lastDirectionInfo: DirectionInfo? = null

  private val screenManager: ScreenManager by lazy {
    carContext.getCarService(ScreenManager::class.java)
  }

  /**
   * SupervisorJob keeps one failing child from cancelling the whole scope. Dispatchers.Main runs
   * the event handlers on the main thread, where the car services and the screen manager are
   * called.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  init {
    // The collection runs until clean cancels the scope.
    scope.launch {
      GuidanceListener.guidanceFlow
        .collect { value ->
            onGuidanceEvent(value)
        }
    }
  }

  fun clean() {
    Log.d(TAG, "clean")
    scope.cancel()
  }

  private fun getDirectionInfo(
    context: CarContext,
    maneuver: GuidanceManeuver,
  ): DirectionInfo {
    // With exit sign text "12", the title is the localized exit label, then " 12 / ", then the
    // message. Distance 300 with unit "m" gives "300 m", which is then passed through
    // toDirectionalNumber.
    val iconId = context.getNotificationDrawableIdByCamelcaseName(maneuver.actionName)
    val exitSignText = maneuver.exitSignText
    val exitSignPrefix = if (exitSignText != null) "${context.getString(R.string.exit)} $exitSignText / " else ""
    val title = exitSignPrefix + maneuver.message
    val turnDistance = maneuver.distance.distance
    val unitText = maneuver.distance.unitAbbreviation
    val turnDistanceText = "$turnDistance $unitText".toDirectionalNumber(context)
    return DirectionInfo(title, turnDistanceText, iconId, false)
  }

  internal fun onGuidanceEvent(value: GuidanceEvent) {
    when (value) {
      is GuidanceEvent.RouteProgress -> {
        if (place != null) {
          updateTripData(value.routeProgress)
        }
      }

      is GuidanceEvent.GuidanceStateChanged -> {
        // valueOf throws IllegalArgumentException if the incoming state string matches no
        // GuidanceState constant.
        guidanceState = GuidanceState.valueOf(value.state)
      }

      is GuidanceEvent.DestinationReached -> {
        analyticsPlugin?.logAnalyticsEvent(AmplitudeEvent.GUIDANCE_COMPLETED)
        analyticsPlugin?.logAnalyticsEvent(AmplitudeEvent.GUIDANCE_ENDED)
        // Unwinds the screen stack back to the screen carrying the "landingscreen" marker.
        screenManager.popTo("landingscreen")
      }

      is GuidanceEvent.GuidanceStoppedFromNotification -> {
        analyticsPlugin?.logAnalyticsEvent(AmplitudeEvent.GUIDANCE_ENDED)
        screenManager.popTo("landingscreen")
      }
    }
  }

  private fun sendGuidanceTBTNotification(carContext: CarContext, guidanceManeuver: GuidanceManeuver) {
    val directionInfo = getDirectionInfo(carContext, guidanceManeuver)
    // This is true when there is no earlier notification or the title is unchanged, so only a new
    // maneuver title alerts again. For example, a distance going from 300 m to 200 m under the
    // same title updates silently.
    val isOnlyAlertOnce = lastDirectionInfo?.let {
      it.title == directionInfo.title
    } ?: true
    lastDirectionInfo = directionInfo

    // The notification is only built here. GuidanceService receives it as the "aa_notification"
    // extra and is the one that posts it.
    val builder = NotificationCompat.Builder(
      carContext.applicationContext,
      "GUIDANCE_CHANNEL"
    )
      .setSmallIcon(directionInfo.iconId)
      .setContentTitle(directionInfo.title)
      .setContentText(directionInfo.distance)
      .setCategory(NotificationCompat.CATEGORY_NAVIGATION)
      .setOngoing(true)
      .setOnlyAlertOnce(isOnlyAlertOnce)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setVibrate(longArrayOf(-1L))
      .extend(CarAppExtender.Builder()
          .setColor(CarResourceManager.getCarColorManeuvers(carContext))
          .setImportance(NotificationManager.IMPORTANCE_HIGH)
          .build())

    val autoPermissionHandlerInstance = AutoPermissionHandlerPlugin.instance
    // Without location permission the service is not started and this maneuver's notification is
    // dropped with a warning.
    if (autoPermissionHandlerInstance?.hasLocationPermissionForService() == true) {
      val startIntent = Intent(carContext.applicationContext, GuidanceService::class.java).apply {
        action = "com.here.app.wego.guidance_service.action.aanotification"
        putExtra("aa_notification", builder.build())
      }

      carContext.applicationContext.startService(startIntent)
    } else {
      Log.w(TAG, "Cannot start GuidanceService - location permission not granted")
    }
  }

  private fun sendNavigationNotification(guidanceManeuver: GuidanceManeuver) {
    // Notifications go out only while Android Auto is running and the multi-window handler reports
    // not visible.
    if (FlutterServicePlugin.isAndroidAutoRunning() && MultiWindowHandler.isNotVisible()) {
      sendGuidanceTBTNotification(carContext, guidanceManeuver)
    }
  }

  private fun updateTripData(
    routeProgress: GuidanceRouteProgress,
  ) {
    // The first maneuver is taken as the upcoming one. first() throws NoSuchElementException if
    // the list is empty.
    val currentManeuver = routeProgress.maneuvers.first()
    val exitSignText = currentManeuver.exitSignText
    val exitSignPrefix = if (exitSignText != null) "${carContext.getString(R.string.exit)} $exitSignText / " else ""
    val maneuverMessage = SpannableString(exitSignPrefix + currentManeuver.message)
    val lanesDirections = routeProgress.lanesDirectionsList
    val currentStep = navigationHelper.buildCurrentStep(currentManeuver, maneuverMessage, lanesDirections)
    val currentTravelEstimate = navigationHelper.getTravelEstimateWithDistanceToNextManeuver(routeProgress)
    val totalTravelEstimate = navigationHelper.getTravelEstimate(routeProgress)

    // The !! relies on onGuidanceEvent checking place first. Both run on the main dispatcher, and
    // the check and this read happen in the same call.
    val destination = Destination.Builder()
      .setAddress(place!!.name)
      .build()
    // The car-app library's updateTrip throws IllegalStateException when the host has not been
    // told navigation started. The catch re-announces the start with the current place so that
    // later updates can succeed.
    try {
      navigationManager.updateTrip(
        Trip.Builder()
          .addDestination(destination, totalTravelEstimate)
          .addStep(currentStep, currentTravelEstimate)
          .setCurrentRoad(exitSignPrefix+currentManeuver.message)
          .build()
      )
    } catch (e: IllegalStateException) {
      Log.d(TAG, "updateTripData -> IllegalStateException: $e with place: $place")
      place?.let { setNavigationStarted(it) }
    }
    // The notification is still sent when updateTrip failed.
    sendNavigationNotification(currentManeuver)
  }

  /**
   * Builds the current step for the next maneuver.
   */
  fun buildCurrentStep(
    maneuver: GuidanceManeuver,
    maneuverMessage: SpannableString,
    lanesDirectionsList: List<List<LaneDirectionData>>,
  ) = navigationHelper.buildCurrentStep(maneuver, maneuverMessage, lanesDirectionsList)

  /**
   * Clearing place makes later route progress events skip trip updates.
   */
  fun setNavigationEnded() {
    Log.d(TAG, "setNavigationEnded")
    place = null
    navigationManager.navigationEnded()
  }

  fun setNavigationStarted(place: Place) {
    Log.d(TAG, "setNavigationStarted with place: $place")
    // When Android Auto is not running the place is not stored, so progress events stay ignored.
    if (FlutterServicePlugin.isAndroidAutoRunning()) {
      this.place = place
      navigationManager.navigationStarted()
    }
  }

  fun currentGuidanceState() = guidanceState

  fun getTravelEstimate(guidanceRouteProgress: GuidanceRouteProgress) =
    navigationHelper.getTravelEstimate(guidanceRouteProgress)
}
