/*
 * Shows the user's collections on a car map screen, first as a loading template and then as a list
 * of rows. The init block logs an analytics event and asks the repository for collections, capped
 * at the host's place-list limit, with updateUiStateBasedOnCollections as the callback. That
 * callback stores a Success state and calls invalidate, so the host calls onGetTemplate again and
 * gets the filled list. Tapping a row pushes a CollectionPlaceListScreen that receives this
 * screen's plugins, repositories and handlers. Each resume re-centers the map on the current
 * location.
 */
package com.here.app.wego.auto.feature.collections.screen

import androidx.car.app.CarContext
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.model.Action
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.Row
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import androidx.lifecycle.LifecycleOwner
import com.here.app.wego.R
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.common.toDirectionalNumber
import com.here.app.wego.auto.feature.collections.data.CollectionsItem
import com.here.app.wego.auto.feature.collections.repository.CollectionsRepository
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class CollectionsScreen(
    carContext: CarContext,
    private val autoPlugin: AutoPlugin,
    private val analyticsPlugin: AnalyticsPlugin,
    private val collectionsRepository: CollectionsRepository,
    private val recentsRepository: RecentsRepository,
    private val routeRepository: RouteRepository,
    private val preferencesRepository: PreferencesRepository,
    private val gestureListener: GestureListener,
    private val mapSettingsRepository: MapSettingsRepository,
    private val autoGestureHandler: AutoGestureHandler,
    private val navigationManagerHandler: NavigationManagerHandler,
) : BaseMapGestureScreen(carContext, autoGestureHandler) {

    /**
     * Read once from the host's ConstraintManager. It caps both how many collections are requested
     * and the count printed in each row.
     */
    private var placeItemsLimit: Int = carContext
        .getCarService(ConstraintManager::class.java)
        .getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_PLACE_LIST)

    /**
     * Starts as Loading, so the first template is the progress view. Only
     * updateUiStateBasedOnCollections changes it.
     */
    private var uiState: UiState = UiState.Loading

    init {
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.COLLECTIONS_TAPPED)

        // Uses placeItemsLimit, which works only because property initializers and init blocks run
        // in declaration order and the limit is declared above this block.
        collectionsRepository.getCollections(placeItemsLimit, ::updateUiStateBasedOnCollections)
    }

    override fun onGetTemplate(): PlaceListNavigationTemplate {
        // Copying uiState into a local lets the Success branch smart-cast and read collections.
        // The sealed class makes the when exhaustive without an else.
        return when (val state = uiState) {
            is UiState.Loading -> buildLoadingTemplate()
            is UiState.Success -> {
                // The filled template is returned only after a 700 ms pause, held by runBlocking
                // on the calling thread.
                runBlocking {
                    delay(700)
                    buildInitializedTemplate(state.collections)
                }
            }
        }
    }

    private fun buildInitializedTemplate(
        collections: List<CollectionsItem>
    ): PlaceListNavigationTemplate {
        return PlaceListNavigationTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setHeader(
                Header.Builder()
                    .setTitle(carContext.getString(R.string.lbl_collections))
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setItemList(convertCollectionsToItemList(collections))
            .setLoading(false)
            .build()
    }

    /**
     * Uses the same header and back action as the filled template, but has no item list, with
     * setLoading(true) in its place.
     */
    private fun buildLoadingTemplate(): PlaceListNavigationTemplate {
        return PlaceListNavigationTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setHeader(
                Header.Builder()
                    .setTitle(carContext.getString(R.string.lbl_collections))
                    .setStartHeaderAction(Action.BACK)
                    .build()
            )
            .setLoading(true)
            .build()
    }

    private fun buildSingleItem(item: CollectionsItem): Row {
        // Clamps the shown count to placeItemsLimit. With a limit of 6, a collection of 10 shows 6
        // and a collection of 4 shows 4. The number is passed through toDirectionalNumber and
        // appended after the label.
        val sizeDescriptionText: String =
            "${carContext.getString(R.string.lbl_lists)}${
                if (item.size > placeItemsLimit) placeItemsLimit.toString().toDirectionalNumber(carContext)
                else item.size.toString().toDirectionalNumber(carContext)
            }"

        return Row.Builder()
            .setTitle(item.title)
            .addText(sizeDescriptionText)
            .setBrowsable(true)
            .setDebounceOnClickListener {
                openPlaceListScreen(item)
            }
            .build()
    }

    /**
     * An empty collection list builds an ItemList with no rows, so the host shows the no-items
     * message instead.
     */
    private fun convertCollectionsToItemList(collections: List<CollectionsItem>): ItemList {
        return ItemList.Builder()
            .setNoItemsMessage(carContext.getString(R.string.txt_no_items_desc))
            .also { builder -> collections.forEach { builder.addItem(buildSingleItem(it)) } }
            .build()
    }

    /**
     * Pushes the detail screen onto the stack. Its back action pops back to this screen, which
     * keeps its current state.
     */
    private fun openPlaceListScreen(item: CollectionsItem) {
        screenManager.push(
            CollectionPlaceListScreen(
                carContext = carContext,
                autoPlugin = autoPlugin,
                analyticsPlugin = analyticsPlugin,
                collectionItem = item,
                collectionsRepository = collectionsRepository,
                recentsRepository = recentsRepository,
                routeRepository = routeRepository,
                preferencesRepository = preferencesRepository,
                gestureListener = gestureListener,
                mapSettingsRepository = mapSettingsRepository,
                autoGestureHandler = autoGestureHandler,
                navigationManagerHandler = navigationManagerHandler
            )
        )
    }

    /**
     * Runs from the repository callback. Without invalidate, the host would keep showing the
     * loading template.
     */
    private fun updateUiStateBasedOnCollections(
        collections: List<CollectionsItem>
    ) {
        uiState = UiState.Success(collections)
        invalidate()
    }

    /**
     * Runs on every resume, including when returning from a pushed place list screen.
     */
    override fun onResume(owner: LifecycleOwner) {
        autoPlugin.centerOnCurrentLocation()
    }

    /**
     * Only two states exist. A Success holds the full list, and the row builder clamps only the
     * displayed count.
     */
    sealed class UiState {
        object Loading : UiState()
        data class Success(
            val collections: List<CollectionsItem>
        ) : UiState()
    }
}
