/*
 * Shows the user's shortcuts as a grid on the car screen and opens a route preview for a tapped
 * entry. The constructor asks the repository for shortcuts. Each delivered list sets uiState to
 * NoResults or Success and invalidates the screen. onGetTemplate then builds a loading grid, an
 * empty-message template or a grid of items from that state. Most constructor dependencies are
 * only passed on to RoutePreviewScreen. A marker theme listener, set in onResume, also triggers a
 * rebuild so category icons follow the theme.
 */
package com.here.app.wego.auto.feature.shortcuts.screen

import android.text.SpannableString
import android.text.Spanned
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.CarIcon
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.Item
import androidx.car.app.model.ItemList
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.here.app.wego.R
import com.here.app.wego.WeGoFlutterManager
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AutoGestureHandler
import com.here.app.wego.auto.common.CarResourceManager
import com.here.app.wego.auto.common.GestureListener
import com.here.app.wego.auto.common.NavigationManagerHandler
import com.here.app.wego.auto.common.getCarIcon
import com.here.app.wego.auto.common.setDebounceOnClickListener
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

class LegacyShortcutsScreen(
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
    private val navigationManagerHandler: NavigationManagerHandler
) : Screen(carContext), DefaultLifecycleObserver {

    /**
     * Loading lasts until the repository first calls back, and after that the state is only
     * NoResults or Success.
     */
    sealed class UiState {
        object Loading : UiState()
        object NoResults : UiState()
        data class Success(val shortcuts: List<Shortcut>) : UiState()
    }

    private var uiState: UiState = UiState.Loading

    init {
        // Registering as its own lifecycle observer is what lets onResume run and hook the theme
        // listener.
        lifecycle.addObserver(this)
        analyticsPlugin.logAnalyticsEvent(AmplitudeEvent.SHORTCUTS_TAPPED)

        // The callback may arrive more than once, and each call replaces the state. For example,
        // an empty cached list first shows the empty message, and a later non-empty list replaces
        // it with the grid.
        shortcutsRepository.getShortcuts(callback = {
            updateUiStateBasedOnShortcuts(it)
        })
    }

    /**
     * Any list overwrites the previous state, even after a Success, and invalidate makes the host
     * call onGetTemplate again.
     */
    private fun updateUiStateBasedOnShortcuts(shortcuts: List<Shortcut>) {
        uiState = if (shortcuts.isEmpty()) {
            UiState.NoResults
        } else {
            UiState.Success(shortcuts)
        }

        invalidate()
    }

    private fun buildTitle(shortcut: Shortcut): String {
        // Home shortcuts get a localized title instead of their stored one.
        return if (shortcut.shortcutsType == ShortcutsType.HOME) {
            carContext.getString(R.string.title_home)
        } else {
            shortcut.title
        }
    }

    private fun buildCategoryIcon(categoryIconId: String?): CarIcon {
        // The resource id depends on the category id, which may be null, and on the current marker
        // theme, which is null when no WeGoFlutterManager instance exists.
        val iconId = CarResourceManager.getCategoryIconResourceId(
            carContext, categoryIconId, WeGoFlutterManager.instance?.markerTheme
        )
        return carContext.getCarIcon(iconId, CarResourceManager.getCarColorBlue(carContext))
    }

    private fun buildIcon(shortcut: Shortcut): CarIcon {
        return if (shortcut.shortcutsType == ShortcutsType.HOME) {
            carContext.getCarIcon(
                R.drawable.ic_home_rounded,
                CarResourceManager.getCarColorBlue(carContext)
            )
        } else {
            buildCategoryIcon(shortcut.placeResult.place.categoryIconId)
        }
    }

    private fun buildItemSingle(shortcut: Shortcut): Item {
        // Distance text is added only when the shortcut asks for it and a distance is known.
        // Otherwise the item carries just the title, icon and click action.
        return if (shortcut.showDistance && shortcut.placeResult.distance != null) {
            // DistanceSpan needs text to attach to, so the one-character string is spanned over
            // its full range 0 to 1. The host shows the formatted distance in its place.
            val text = SpannableString(" ").apply {
                setSpan(
                    DistanceSpan.create(shortcut.placeResult.distance.toCarDistance()),
                    0,
                    1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            GridItem.Builder()
                .setTitle(buildTitle(shortcut))
                .setImage(buildIcon(shortcut))
                .setText(text)
                .setDebounceOnClickListener { navigateToRoutePreviewScreen(shortcut.placeResult) }
                .build()
        } else {
            GridItem.Builder()
                .setTitle(buildTitle(shortcut))
                .setImage(buildIcon(shortcut))
                .setDebounceOnClickListener { navigateToRoutePreviewScreen(shortcut.placeResult) }
                .build()
        }
    }

    private fun navigateToRoutePreviewScreen(result: PlaceResult) {
        // Only the place goes to the preview, and the result's distance is not passed. The preview
        // is pushed on top of this screen, so Back returns here.
        screenManager.push(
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
                navigationManagerHandler = navigationManagerHandler
            )
        )
    }

    /**
     * Items keep the repository's order.
     */
    private fun convertShortsListToItemList(shortcuts: List<Shortcut>): ItemList {
        val listBuilder = ItemList.Builder()
        shortcuts.forEach { shortcut ->
            listBuilder.addItem(buildItemSingle(shortcut))
        }
        return listBuilder.build()
    }

    /**
     * Shown while no result has arrived yet.
     */
    private fun buildLoadingGrid(): GridTemplate = GridTemplate.Builder()
        .setTitle(carContext.getString(R.string.title_shortcuts))
        .setHeaderAction(Action.BACK)
        .setLoading(true)
        .build()

    private fun buildInitializedGrid(listOfShortcuts: List<Shortcut>): Template {
        return GridTemplate.Builder()
            .setTitle(carContext.getString(R.string.title_shortcuts))
            .setHeaderAction(Action.BACK)
            .setSingleList(convertShortsListToItemList(listOfShortcuts))
            .setLoading(false)
            .build()
    }

    private fun buildEmptyGrid(): MessageTemplate = MessageTemplate.Builder(
        carContext.getString(R.string.msg_shortcuts_emtpy)
    )
        .setTitle(carContext.getString(R.string.title_shortcuts))
        .setIcon(carContext.getCarIcon(R.drawable.ic_grid_view))
        .setHeaderAction(Action.BACK)
        .setLoading(false)
        .build()

    /**
     * Reading uiState into state lets the Success branch reach its shortcuts through a smart cast.
     */
    override fun onGetTemplate(): Template {
        return when (val state = uiState) {
            is UiState.Loading -> buildLoadingGrid()
            is UiState.NoResults -> runBlocking {
                delay(700)
                buildEmptyGrid()
            }

            is UiState.Success -> runBlocking {
                delay(700)
                buildInitializedGrid(state.shortcuts)
            }
        }
    }

    /**
     * These lifecycle callbacks do nothing, and only onResume has work.
     */
    override fun onCreate(owner: LifecycleOwner) {}
    override fun onDestroy(owner: LifecycleOwner) {}
    override fun onPause(owner: LifecycleOwner) {}

    /**
     * Each resume registers a listener that invalidates on marker theme changes, so icons chosen
     * by theme in buildCategoryIcon are rebuilt.
     */
    override fun onResume(owner: LifecycleOwner) {
        autoPlugin.setMarkerThemeChangeListener {
            invalidate()
        }
    }
    override fun onStart(owner: LifecycleOwner) {}
    override fun onStop(owner: LifecycleOwner) {}
}
