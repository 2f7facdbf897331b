/*
 * Shows the user's shortcuts in Android Auto as a grid over the map, and opens a route preview
 * when one is picked. On creation it logs an analytics event and asks the shortcuts repository for
 * the list. The callback sets uiState to NoResults or Success and calls invalidate, so the host
 * asks for a new template. onGetTemplate turns the current state into a loading grid, a no-results
 * message or a grid of items, each wrapped in a MapWithContentTemplate with the shared gesture
 * handler. Tapping an item builds a RoutePreviewScreen from the same dependencies and pushes it.
 * On resume, a marker theme change redraws the screen.
 */
package com.here.app.wego.auto.feature.shortcuts.screen

import android.text.Spannable
import android.text.SpannableString

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.Header
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.lifecycle.LifecycleOwner

import com.here.app.wego.R
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.BaseMapGestureScreen
import com.here.app.wego.auto.common.CarResourceManager
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener
import com.here.app.wego.auto.common.setGestureHandler
import com.here.app.wego.auto.feature.preferences.repository.PreferencesRepository
import com.here.app.wego.auto.feature.recents.repository.RecentsRepository
import com.here.app.wego.auto.feature.route.data.toCarDistance
import com.here.app.wego.auto.feature.route.repository.RouteRepository
import com.here.app.wego.auto.feature.route.screen.RoutePreviewScreen
import com.here.app.wego.auto.feature.search.data.PlaceResult
import com.here.app.wego.auto.feature.settings.repository.MapSettingsRepository
import com.here.app.wego.auto.feature.shortcuts.data.Shortcut
import com.here.app.wego.auto.feature.shortcuts.data.ShortcutsType
import com.here.app.wego.auto.feature.shortcuts.repository.ShortcutsRepository
import com.here.app.wego.auto.plugin.AnalyticsPlugin
import com.here.app.wego.auto.plugin.AutoPlugin

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * A `Screen` in Android Auto that shows the user's shortcuts in a grid.
 *
 * Selecting a shortcut navigates the user to the [RoutePreviewScreen]
 * for the shortcut's place.
 */
class ShortcutsScreen(
    carContext: CarContext,
    private val analyticsPlugin: AnalyticsPlugin,
    private val shortcutsRepository: ShortcutsRepository,
    private val routeRepository: RouteRepository,
    private val autoPlugin: AutoPlugin,
    private val preferencesRepository: PreferencesRepository,
    private val recentsRepository: RecentsRepository,
    private val gestureListener: GestureListener,
    private val mapSettingsRepository: MapSettingsRepository,
    private val autoGestureHandler: AutoGestureHandler,
    private val navigationManagerHandler: NavigationManagerHandler,
) : BaseMapGestureScreen(carContext, autoGestureHandler) {

    /**
     * The sealed class `UiState` defines the possible states of the user interface.
     * The `Success` class accepts a list of [Shortcut] items as a data structure.
     */
    sealed class UiState {
        /**
         * Starting state until the repository callback runs, shown as a grid template in loading
         * mode.
         */
        object Loading : UiState()
        object NoResults : UiState()
        data class Success(val shortcuts: List<Shortcut>) : UiState()
    }

    /**
     * Only updateUiStateBasedOnShortcuts writes this, and onGetTemplate reads it to choose which
     * template to build.
     */
    private var uiState: UiState = UiState.Loading

    init {
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.SHORTCUTS_TAPPED)
        // The callback may run after construction. When it does, the state change plus invalidate
        // makes the host draw again, replacing the loading grid.
        shortcutsRepository.getShortcuts { result ->
            updateUiStateBasedOnShortcuts(result)
        }
    }

    /**
     * Resolves a drawable from the category id and the current marker theme, then tints it blue.
     * When WeGoFlutterManager.instance is null, a null theme is passed on to the resource lookup.
     */
    private fun buildCategoryIcon(categoryIconId: String?): CarIcon {
        val resourceId = CarResourceManager.getCategoryIconResourceId(
            carContext,
            categoryIconId,
            WeGoFlutterManager.instance?.markerTheme
        )
        return carContext.getCarIcon(
            resourceId,
            CarResourceManager.getCarColorBlue(carContext)
        )
    }

    /**
     * Built for the NoResults state: a message with a back header and the no-results icon, placed
     * over the map.
     */
    private fun buildEmptyTemplate(): MapWithContentTemplate {
        val messageTemplate = MessageTemplate.Builder(carContext.getString(R.string.shortcuts_no_results_message))
            .setHeader(
                Header.Builder()
                    .setTitle(carContext.getString(R.string.title_shortcuts))
                    .setStartHeaderAction(Action.BACK)
                    .build(),
            )
            .setIcon(
                carContext.getCarIcon(R.drawable.ic_noresultstemplate),
            )
            .build()

        return MapWithContentTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setContentTemplate(messageTemplate)
            .build()
    }

    /**
     * HOME shortcuts get the fixed home drawable. Every other type uses the icon of the place's
     * category, so it can change with the marker theme.
     */
    private fun buildIcon(shortcut: Shortcut): CarIcon =
        when (shortcut.shortcutsType) {
            ShortcutsType.HOME -> carContext.getCarIcon(
                R.drawable.ic_shortcuthome,
                CarResourceManager.getCarColorBlue(carContext),
            )

            else -> buildCategoryIcon(shortcut.placeResult.place.categoryIconId)
        }

    /**
     * The grid items come from convertShortsListToItemList, and the header matches the loading and
     * empty templates, so the title stays the same across states.
     */
    private fun buildInitializedTemplate(
        shortcuts: List<Shortcut>,
    ): MapWithContentTemplate =
        MapWithContentTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setContentTemplate(
                GridTemplate.Builder()
                    .setSingleList(
                        convertShortsListToItemList(shortcuts),
                    )
                    .setHeader(
                        Header.Builder()
                            .setTitle(carContext.getString(R.string.title_shortcuts))
                            .setStartHeaderAction(Action.BACK)
                            .build(),
                    )
                    .build(),
            )
            .build()

    /**
     * Both branches build the same title, image and click action. They differ only in the text
     * line, which is added only when showDistance is true and the place has a distance.
     */
    private fun buildItemSingle(shortcut: Shortcut): Item {
        if (shortcut.showDistance && shortcut.placeResult.distance != null) {
            // A one-character placeholder gives the DistanceSpan something to cover. The host
            // shows the formatted distance in place of that character.
            val spannable = SpannableString(" ")
            val distanceSpan = DistanceSpan.create(
                shortcut.placeResult.distance!!.toCarDistance(),
            )
            // The range 0 to 1 covers exactly the single placeholder character.
            spannable.setSpan(
                distanceSpan,
                0,
                1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE,
            )

            return GridItem.Builder()
                .setTitle(buildTitle(shortcut))
                .setImage(buildIcon(shortcut))
                .setText(spannable)
                .setDebounceOnClickListener {
                    // Clicks go through the debounce helper, so a quick double tap should not push
                    // two preview screens.
                    navigateToRoutePreviewScreen(shortcut.placeResult)
                }.build()
        }

        return GridItem.Builder()
            .setTitle(buildTitle(shortcut))
            .setImage(buildIcon(shortcut))
            .setDebounceOnClickListener {
                navigateToRoutePreviewScreen(shortcut.placeResult)
            }.build()
    }

    /**
     * Shows the header with a loading indicator and no item list, used while uiState is Loading.
     */
    private fun buildLoadingTemplate(): MapWithContentTemplate =
        MapWithContentTemplate.Builder()
            .setGestureHandler(autoGestureHandler)
            .setContentTemplate(
                GridTemplate.Builder()
                    .setHeader(
                        Header.Builder()
                            .setTitle(carContext.getString(R.string.title_shortcuts))
                            .setStartHeaderAction(Action.BACK)
                            .build(),
                    )
                    .setLoading(true)
                    .build(),
            )
            .build()

    /**
     * HOME shows the localized home string instead of the shortcut's stored title. Every other
     * type uses its own title.
     */
    private fun buildTitle(shortcut: Shortcut) = when (shortcut.shortcutsType) {
        ShortcutsType.HOME -> carContext.getString(R.string.home)
        else -> shortcut.title
    }

    /**
     * Items are added in the repository's order, so the grid shows shortcuts in the order they
     * were returned.
     */
    private fun convertShortsListToItemList(shortcuts: List<Shortcut>): ItemList {
        val builder = ItemList.Builder()
        shortcuts.forEach { shortcutItem ->
            builder.addItem(
                buildItemSingle(shortcutItem),
            )
        }
        return builder.build()
    }

    /**
     * Passes this screen's repositories and handlers on unchanged. Pushing puts the preview on top
     * of this screen, so going back returns to the grid.
     */
    private fun navigateToRoutePreviewScreen(result: PlaceResult) {
        val screen =
            RoutePreviewScreen(
                carContext = carContext,
                analyticsPlugin = analyticsPlugin,
                place = result.place,
                routeRepository = routeRepository,
                autoPlugin = autoPlugin,
                preferencesRepository = preferencesRepository,
                recentsRepository = recentsRepository,
                gestureListener = gestureListener,
                mapSettingsRepository = mapSettingsRepository,
                autoGestureHandler = autoGestureHandler,
                navigationManagerHandler = navigationManagerHandler,
            )
        screenManager.push(screen)
    }

    private fun updateUiStateBasedOnShortcuts(result: List<Shortcut>) {
        // An empty list gives the no-results message. For example, 0 shortcuts shows the message,
        // while 3 shortcuts shows a grid of 3 items.
        uiState = if (result.isEmpty()) {
            UiState.NoResults
        } else {
            UiState.Success(result)
        }

        // Asks the host to call onGetTemplate again so the new state is drawn.
        invalidate()
    }

    override fun onGetTemplate(): Template =
        when (val state = uiState) {
            UiState.Loading -> buildLoadingTemplate()
            UiState.NoResults -> {
                // Waits 700 ms inside runBlocking, holding the calling thread, before the template
                // is built and returned. The Success branch does the same.
                runBlocking {
                    delay(700L)
                    buildEmptyTemplate()
                }
            }
            is UiState.Success -> {
                runBlocking {
                    delay(700L)
                    buildInitializedTemplate(state.shortcuts)
                }
            }
        }

    override fun onResume(owner: LifecycleOwner) {
        // Each resume installs a new listener. A theme change triggers invalidate, so category
        // icons are resolved again with the new marker theme.
        autoPlugin.setMarkerThemeChangeListener {
            invalidate()
        }
    }
}
