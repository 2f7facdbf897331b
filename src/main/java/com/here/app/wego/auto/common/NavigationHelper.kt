/*
 * Translates guidance maneuvers and route progress into Car App Library navigation models.
 * buildCurrentStep is the main entry: it maps the maneuver's action name to a maneuver type and
 * icon, turns each inner lane list into one Lane whose shape and highlight come from its direction
 * assets, and merges all lane drawables into a single lanes image. The two travel-estimate methods
 * share the remaining time but differ in distance: the whole route versus the next maneuver. All
 * drawable and icon lookups go through the CarContext given at construction.
 */
package com.here.app.wego.auto.common

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.util.Log
import androidx.car.app.CarContext
import androidx.car.app.model.CarIcon
import androidx.car.app.model.Distance
import androidx.car.app.navigation.model.Lane
import androidx.car.app.navigation.model.LaneDirection
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.Step
import androidx.car.app.navigation.model.TravelEstimate
import com.here.app.wego.auto.feature.navigation.data.GuidanceManeuver
import com.here.app.wego.auto.feature.navigation.data.GuidanceRouteProgress
import com.here.app.wego.auto.feature.navigation.data.LaneDirectionData
import com.here.app.wego.auto.feature.route.data.toCarDistance

/**
 * Builds car app navigation model objects (steps, lanes, travel estimates) from guidance data.
 */

class NavigationHelper(private val carContext: CarContext) {

    /**
     * Wraps one lane's directions into a Lane with a single LaneDirection, so a lane with several
     * possible directions is reduced to one shape.
     */
    private fun buildLane(laneDirectionList: List<LaneDirectionData>): Lane {
        val laneDirection: LaneDirection = this.createDirectionFromLane(laneDirectionList)
        return Lane.Builder().addDirection(laneDirection).build()
    }

    /**
     * A drawable id of 0 from the camelcase-name lookup is treated as no icon, giving TYPE_UNKNOWN
     * without an icon even when the action name is known; otherwise the type comes from
     * getManeuverType.
     */
    private fun buildManeuver(guidanceManeuver: GuidanceManeuver): Maneuver {
        val drawableId = carContext.getDrawableIdByCamelcaseName(guidanceManeuver.iconName)
        if (drawableId != 0) {
            val carIcon = carContext.getCarIcon(drawableId)

            val maneuverType = getManeuverType(guidanceManeuver)
            return Maneuver.Builder(maneuverType).setIcon(carIcon).build()
        } else {
            return Maneuver.Builder(Maneuver.TYPE_UNKNOWN).build()
        }
    }

    /**
     * The lane counts as highlighted if any of its directions is highlighted, and its shape
     * follows the highlighted asset when there is one.
     */
    private fun createDirectionFromLane(laneDirectionList: List<LaneDirectionData>): LaneDirection {
        val shape = getLaneDirection(laneDirectionList)
        var isHighlighted = false
        laneDirectionList?.let {
            isHighlighted = laneDirectionList.any {
                it.highlight
            }
        }
        return LaneDirection.create(shape, isHighlighted)
    }


    /**
     * Produces one drawable per lane in the same order as the lanes added to the step.
     */
    private fun getDrawablesFromLanes(list: List<List<LaneDirectionData>>): List<Drawable> {
        val drawables = ArrayList<Drawable>(list.size)
        for (laneDirections in list) {
            val drawable = carContext.mergeDrawablesFromLaneDirections(laneDirections)
            // mutate gives this drawable its own state, so later changes to it do not alter other
            // drawables loaded from the same resource.
            drawable.mutate()
            drawables.add(drawable)
        }
        return drawables
    }

    private fun getIconFromLanes(list: List<List<LaneDirectionData>>): CarIcon {
        return CarResourceManager.getCarIconFromMultipleDrawables(getDrawablesFromLanes(list))
    }

    /**
     * Picks the asset name of the first highlighted direction, else the first direction's asset,
     * and maps it to a LaneDirection shape by substring checks.
     */
    private fun getLaneDirection(laneDirectionList: List<LaneDirectionData>): Int {

        val assetRecommended = laneDirectionList.firstOrNull {
            it.highlight
        }?.asset

        // The lane list must be non-empty: first() throws NoSuchElementException when the lane has
        // no direction.
        val asset = assetRecommended ?: laneDirectionList.first().asset

        val allAssets = laneDirectionList.map { it.asset }
        Log.d(TAG, "Lane asset recommended: $asset all: ${allAssets.joinToString()}")

        // Order matters: slight and hard variants are tested first, and the uturn branches come
        // before the plain left/right fallbacks, so "uturn_left" (no slight or hard) reaches
        // SHAPE_U_TURN_LEFT rather than SHAPE_NORMAL_LEFT. Only "straight" and "merge_lanes" need
        // an exact match; an asset with none of the keywords gives SHAPE_UNKNOWN.
        when {
            asset.equals("straight") || asset.equals("merge_lanes") -> return LaneDirection.SHAPE_STRAIGHT
            asset.contains("left") && asset.contains("slight") -> return LaneDirection.SHAPE_SLIGHT_LEFT
            asset.contains("left") && asset.contains("hard") -> return LaneDirection.SHAPE_SHARP_LEFT
            asset.contains("right") && asset.contains("slight") -> return LaneDirection.SHAPE_SLIGHT_RIGHT
            asset.contains("right") && asset.contains("hard") -> return LaneDirection.SHAPE_SHARP_RIGHT
            asset.contains("uturn") && asset.contains("left") -> return LaneDirection.SHAPE_U_TURN_LEFT
            asset.contains("uturn") && asset.contains("right") ->  return LaneDirection.SHAPE_U_TURN_RIGHT
            asset.contains("left") -> return LaneDirection.SHAPE_NORMAL_LEFT
            asset.contains("right") -> return LaneDirection.SHAPE_NORMAL_RIGHT
            else -> return LaneDirection.SHAPE_UNKNOWN
        }
    }

    /**
     * The action name must match exactly, with case. Left roundabouts map to clockwise types and
     * right ones to counterclockwise types, and middleFork maps to TYPE_UNKNOWN.
     */
    private fun getManeuverType(guidanceManeuver: GuidanceManeuver): Int {
        return when (guidanceManeuver.actionName) {
            "middleFork" -> Maneuver.TYPE_UNKNOWN
            "slightRightTurn" -> Maneuver.TYPE_TURN_SLIGHT_RIGHT
            "rightTurn" -> Maneuver.TYPE_TURN_NORMAL_RIGHT
            "sharpRightTurn" -> Maneuver.TYPE_TURN_SHARP_RIGHT
            "rightFork" -> Maneuver.TYPE_FORK_RIGHT
            "rightRamp" -> Maneuver.TYPE_OFF_RAMP_NORMAL_RIGHT
            "continueOn" -> Maneuver.TYPE_STRAIGHT
            "rightUTurn" -> Maneuver.TYPE_U_TURN_RIGHT
            "slightLeftTurn" -> Maneuver.TYPE_TURN_SLIGHT_LEFT
            "leftTurn" -> Maneuver.TYPE_TURN_NORMAL_LEFT
            "sharpLeftTurn" -> Maneuver.TYPE_TURN_SHARP_LEFT
            "leftFork" -> Maneuver.TYPE_FORK_LEFT
            "leftRamp" -> Maneuver.TYPE_OFF_RAMP_NORMAL_LEFT
            "leftUTurn" -> Maneuver.TYPE_U_TURN_LEFT
            "arrive" -> Maneuver.TYPE_DESTINATION
            "ferry" -> Maneuver.TYPE_FERRY_BOAT //TODO: check if this is correct
            "leftExit" -> Maneuver.TYPE_OFF_RAMP_NORMAL_LEFT
            "rightExit" -> Maneuver.TYPE_OFF_RAMP_NORMAL_RIGHT
            "rightRoundaboutEnter" -> Maneuver.TYPE_ROUNDABOUT_ENTER_CCW
            "leftRoundaboutEnter" -> Maneuver.TYPE_ROUNDABOUT_ENTER_CW
            // The enter-and-exit types need an exit number, which the maneuver does not carry.
            "leftRoundaboutPass" -> Maneuver.TYPE_ROUNDABOUT_ENTER_CW
            "rightRoundaboutPass" -> Maneuver.TYPE_ROUNDABOUT_ENTER_CCW
            "depart" -> Maneuver.TYPE_DEPART
            else -> {
                // Only the two roundabout-exit names are matched ignoring case, so
                // "LeftRoundaboutExit" gives TYPE_ROUNDABOUT_EXIT_CW, while any other unmatched
                // name, including a differently cased "LeftTurn", gives TYPE_UNKNOWN.
                return when {
                    guidanceManeuver.actionName.equals("leftRoundaboutExit", true) -> Maneuver.TYPE_ROUNDABOUT_EXIT_CW
                    guidanceManeuver.actionName.equals("rightRoundaboutExit", true) -> Maneuver.TYPE_ROUNDABOUT_EXIT_CCW
                    else -> {
                        Maneuver.TYPE_UNKNOWN
                    }
                }
            }
        }

    }

    /**
     * maneuverMessage becomes the cue text and the maneuver's own message is set as the road.
     * Lanes are added only when lanesDirectionsList has entries.
     */
    fun buildCurrentStep(
        maneuver: GuidanceManeuver,
        maneuverMessage: SpannableString,
        lanesDirectionsList: List<List<LaneDirectionData>>
    ): Step {

        val builder: Step.Builder = Step.Builder(maneuverMessage).setRoad(maneuver.message).setManeuver(buildManeuver(maneuver))
        // Add lanes
        if (lanesDirectionsList.isNotEmpty()) {

            // Each inner list is one lane, added in the order given, and every inner list must
            // hold at least one direction.
            for (laneDirectionList in lanesDirectionsList) {
                builder.addLane(buildLane(laneDirectionList))
            }
            // The lanes image is built from the same list as the lanes and is set only when lanes
            // were added.
            builder.setLanesImage(getIconFromLanes(lanesDirectionsList))
        }

        return builder.build()
    }

    /**
     * Distance is the whole remaining route distance. The remaining time in seconds feeds both the
     * arrival time from DateTimeUtils and setRemainingTimeSeconds.
     */
    fun getTravelEstimate(guidanceRouteProgress: GuidanceRouteProgress): TravelEstimate {
        val distanceRemaining: Distance = guidanceRouteProgress.estimates.distance.toCarDistance()
        val remainingTimeInSeconds = guidanceRouteProgress.estimates.time
        return TravelEstimate.Builder(
            distanceRemaining,
            DateTimeUtils.getDateTimeWithZoneAfter(remainingTimeInSeconds)
        ).setRemainingTimeSeconds(remainingTimeInSeconds.toLong()).build()
    }

    /**
     * This works like getTravelEstimate, but the distance runs only to the next maneuver while the
     * time still covers the rest of the route.
     */
    fun getTravelEstimateWithDistanceToNextManeuver(guidanceRouteProgress: GuidanceRouteProgress): TravelEstimate {
        // Progress must hold at least one maneuver, because first() throws on an empty list.
        val distanceRemaining: Distance = guidanceRouteProgress.maneuvers.first().distance.toCarDistance()
        val remainingTimeInSeconds = guidanceRouteProgress.estimates.time

        return TravelEstimate.Builder(
            distanceRemaining,
            DateTimeUtils.getDateTimeWithZoneAfter(remainingTimeInSeconds)
        ).setRemainingTimeSeconds(remainingTimeInSeconds.toLong()).build()
    }

    companion object {
        private const val TAG = "NavigationHelper"
    }


}
