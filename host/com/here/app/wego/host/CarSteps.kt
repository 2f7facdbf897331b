package com.here.app.wego.host

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.net.Uri
import android.text.Spanned
import android.view.Surface
import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.FailureResponse
import androidx.car.app.OnDoneCallback
import androidx.car.app.Screen
import androidx.car.app.ScreenManager
import androidx.car.app.Session
import androidx.car.app.SessionInfo
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarIcon
import androidx.car.app.model.CarIconSpan
import androidx.car.app.model.CarSpan
import androidx.car.app.model.CarText
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.DurationSpan
import androidx.car.app.model.ForegroundCarColorSpan
import androidx.car.app.model.GridItem
import androidx.car.app.model.ItemList
import androidx.car.app.model.OnClickDelegate
import androidx.car.app.model.Row
import androidx.car.app.model.SearchTemplate
import androidx.car.app.model.Template
import androidx.car.app.model.TemplateWrapper
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.model.PanModeDelegate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.navigation.model.Step
import androidx.car.app.navigation.model.TravelEstimate
import androidx.car.app.navigation.model.Trip
import androidx.car.app.serialization.Bundleable
import androidx.car.app.testing.SessionController
import androidx.car.app.validation.HostValidator
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.navigation.TestNavigationManager
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import com.here.app.wego.auto.WeGoCarService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.WeakHashMap

/**
 * The head unit's steps (the Android Auto host, played by androidx.car.app:app-testing):
 * - `car [<navigate uri>]` binds WeGoCarService, creates its session (with a navigate intent when a
 *   uri is given) and moves it to resumed; as soon as the app sets a surface callback the host gives
 *   it an 800x480 surface (160 dpi) and its visible area (at the next car step). `car night` /
 *   `car day` switch the car's dark mode; `car close` ends the session and unbinds the service (the
 *   host leaving); `car stop` destroys the service first, as the system stopping it does.
 *   `car stop navigation` / `car autodrive`: the car's navigation manager asks the app to stop
 *   guidance / to drive the route on its own (NavigationManagerCallback). `car background` puts
 *   another app on the car screen (the app's surface is destroyed, its session stopped);
 *   `car foreground` brings the app back.
 * - `screen` prints the top screen's template: one line for it, then one per row, grid item, action
 *   and toggle.
 * - `click <text>` clicks the row, grid item or action with that title (an action without a title by
 *   its icon's name, or `back`, `pan`, `app icon`), or toggles the toggle.
 * - `search <text>` types into the search template; `submit <text>` submits it.
 * - `back` presses back; `intent <uri>` sends a navigate intent to the session.
 * - `gesture scroll <dx> <dy>` / `gesture fling <vx> <vy>` / `gesture scale <x> <y> <factor>` on the map.
 * - `pref <key> <json>`: Dart stores a value in its shared preferences (as "flutter.<key>").
 * - `grant <permission>...`: the user grants permissions on the phone (`ACCESS_FINE_LOCATION` or a full name).
 * Before and after each car step the host reports what the app did since (toasts, a new top screen,
 * navigation started/ended and trips sent to the car's NavigationManager, finishCarApp, after which
 * it ends the session) and gives a newly set surface callback its surface.
 */
class Car(
    val service: ServiceController<WeGoCarService>,
    val carContext: TestCarContext,
    val session: Session,
    val controller: SessionController,
) {
    /**
     * The callback last given a surface; report gives a surface only to a callback different from
     * this one.
     */
    internal var surfaceGivenTo: SurfaceCallback? = null
    /**
     * Kept so `car background` can destroy the surface it gave.
     */
    internal var surface: SurfaceContainer? = null
    /**
     * toastsSeen and tripsSeen count what is already printed; report prints only entries past
     * them.
     */
    internal var toastsSeen = 0
    internal var lastTop: Screen? = null
    internal var panMode = false
    /**
     * Set once finishCarApp is reported; after that, report does nothing.
     */
    internal var finished = false
    /**
     * Cleared once the service is destroyed, so it is never destroyed twice.
     */
    internal var serviceAlive = true
    internal var tripsSeen = 0
    /**
     * The last counts seen. A start or end is printed only when its count rose, so two starts in
     * one interval print once.
     */
    internal var navigationStarts = 0
    internal var navigationEnds = 0
}

/**
 * Keyed by Host, so each host has at most one car. A host no longer referenced drops its entry.
 */
private val cars = WeakHashMap<Host, Car>()

/** The bound car (null before `car` and after it ended). */
val Host.car: Car? get() = cars[this]

/** The screen on top of the car's screen stack. */
val Host.carScreen: Screen? get() = car?.carContext?.getCarService(ScreenManager::class.java)?.top

/** The template the host gets for the top screen now. */
val Host.carTemplate: Template? get() = car?.let { topTemplate(it) }

fun Host.addCarSteps() {
    // Any argument not matched above, including none, starts the car with it as the navigate uri
    // (empty gives a launch intent). `close`, `stop`, `night` and `day` do nothing without a car;
    // the other named arguments throw.
    step("car") { argument ->
        when (argument) {
            "close" -> car?.let { endCar(it) }
            "stop" -> car?.let { stopService(it) }
            "night", "day" -> car?.let { setNight(it, argument == "night") }
            "stop navigation" -> car { navigationManager(it).navigationManagerCallback!!.onStopNavigation() }
            "autodrive" -> car { navigationManager(it).navigationManagerCallback!!.onAutoDriveEnabled() }
            "background", "foreground" -> car { toBackground(it, argument == "background") }
            else -> startCar(argument)
        }
    }
    step("screen") { car { printScreen(it) } }
    step("click") { text -> car { click(it, text) } }
    // Both need a search template on top, either as the template itself or as its content
    // template.
    step("search") { text -> car { searchCallback(it).sendSearchTextChanged(text, done(it)) } }
    step("submit") { text -> car { searchCallback(it).sendSearchSubmitted(text, done(it)) } }
    step("back") { car { it.carContext.onBackPressedDispatcher.onBackPressed() } }
    step("intent") { uri -> car { it.session.onNewIntent(Intent(CarContext.ACTION_NAVIGATE, Uri.parse(uri))) } }
    step("gesture") { argument -> car { gesture(it, argument) } }
    // The key is the first word and the rest is JSON: `pref a true` stores Boolean true as
    // "flutter.a".
    step("pref") { argument -> pref(argument.substringBefore(' '), Host.parseJson(argument.substringAfter(' '))) }
    // Names without a dot get the platform prefix: ACCESS_FINE_LOCATION becomes
    // android.permission.ACCESS_FINE_LOCATION.
    step("grant") { names ->
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(*names.split(' ').map { if ('.' in it) it else "android.permission.$it" }.toTypedArray())
    }
    // Runs before finish closes the phone, so the car session ends first.
    onFinish = { car?.let { endCar(it) } }
}

/** Stores a value as Dart's shared_preferences plugin does (its keys carry the "flutter." prefix). */
fun pref(key: String, value: Any?) {
    val editor = RuntimeEnvironment.getApplication()
        .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
    // null removes the key. Int and Long are both stored as Long; any other value, a Double or a
    // list for example, is stored as its toString text.
    when (value) {
        null -> editor.remove("flutter.$key")
        is Boolean -> editor.putBoolean("flutter.$key", value)
        is Int -> editor.putLong("flutter.$key", value.toLong())
        is Long -> editor.putLong("flutter.$key", value)
        else -> editor.putString("flutter.$key", value.toString())
    }
    // commit writes synchronously, so the value is there for the next step.
    editor.commit()
}

/**
 * Reporting before the action prints what happened since the last step apart from the action's own
 * effects, which the report after idling prints.
 */
private fun Host.car(action: (Car) -> Unit) {
    val car = car ?: throw IllegalStateException("No car yet: run the `car` step first")
    report(car)
    action(car)
    idle()
    report(car)
}

private fun Host.startCar(uri: String) {
    val app = RuntimeEnvironment.getApplication()
    // The service is only created; its session comes straight from onCreateSession and is driven
    // by the controller.
    val service = Robolectric.buildService(WeGoCarService::class.java).create()
    print("car: WeGoCarService created")
    // Binding checks the host against the service's validator.
    val validator = service.get().createHostValidator()
    print("car: host validator " + if (validator === HostValidator.ALLOW_ALL_HOSTS_VALIDATOR) "allows all hosts"
        else "allows ${validator.allowedHosts.keys.joinToString()}")
    val session = service.get().onCreateSession(SessionInfo.DEFAULT_SESSION_INFO)
    val carContext = TestCarContext.createCarContext(app)
    // The head unit's hardware service (it reports no sensor data).
    carContext.overrideCarService(CarHardwareManager::class.java, object : CarHardwareManager {})
    // Without a uri the session gets an explicit intent for the service; with one it gets a
    // navigate intent.
    val intent = if (uri.isEmpty()) {
        Intent().setComponent(ComponentName(app, WeGoCarService::class.java))
    } else {
        Intent(CarContext.ACTION_NAVIGATE, Uri.parse(uri))
    }
    val controller = SessionController(session, carContext, intent)
    val car = Car(service, carContext, session, controller)
    cars[this] = car
    // The session's own lifecycle (the one the car context and its ScreenManager follow) moves as the
    // host moves it; the controller then creates the first screen and pushes it, as the host does.
    val registry = carContext.lifecycleOwner.registry
    registry.currentState = Lifecycle.State.CREATED
    controller.moveToState(Lifecycle.State.CREATED)
    registry.currentState = Lifecycle.State.RESUMED
    controller.moveToState(Lifecycle.State.RESUMED)
    print("car: ${session.javaClass.simpleName} resumed")
    // Idling first lets the first screen and any surface callback appear before the report.
    idle()
    report(car)
}

private fun Host.endCar(car: Car) {
    // The car is unregistered first, so a report seeing finishCarApp during teardown fails its
    // `cars[this] === car` test and does not end the session twice.
    cars.remove(this)
    car.carContext.lifecycleOwner.registry.currentState = Lifecycle.State.DESTROYED
    car.controller.moveToState(Lifecycle.State.DESTROYED)
    if (car.serviceAlive) {
        car.serviceAlive = false
        car.service.destroy()
        print("car: session destroyed, WeGoCarService destroyed")
    } else {
        print("car: session destroyed")
    }
    idle()
}

/** The system destroys the service while its session lives; CarAppService.onDestroy then ends the session. */
private fun Host.stopService(car: Car) {
    // Cleared before destroy, so the endCar that follows only ends the session.
    car.serviceAlive = false
    car.service.destroy()
    print("car: WeGoCarService destroyed")
    idle()
    report(car)
    // A report above may already have ended the session on finishCarApp; otherwise the session is
    // ended here, and serviceAlive keeps endCar from destroying the service again.
    cars[this]?.let { endCar(it) }
}

private fun Host.setNight(car: Car, night: Boolean) {
    // A copy is changed, so the car context keeps its old configuration until the session applies
    // the new one. Only the night bits of uiMode are replaced, and the other bits stay.
    val configuration = Configuration(car.carContext.resources.configuration)
    configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
        (if (night) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO)
    // The session's configuration entry point is not public, so it is reached by reflection and
    // the method name must match the library's.
    Session::class.java.getDeclaredMethod("onCarConfigurationChangedInternal", Configuration::class.java)
        .apply { isAccessible = true }.invoke(car.session, configuration)
    print("car: dark mode ${car.carContext.isDarkMode}")
    idle()
    report(car)
}

private fun Host.toBackground(car: Car, background: Boolean) {
    val state = if (background) Lifecycle.State.CREATED else Lifecycle.State.RESUMED
    if (background) {
        // The surface is destroyed before the lifecycle drops to CREATED. A car that was never
        // given a surface destroys nothing.
        car.surface?.let { car.surfaceGivenTo?.onSurfaceDestroyed(it) }
        print("car: another app on the car screen, surface destroyed")
    }
    // The session and its screens follow the car context's lifecycle.
    car.carContext.lifecycleOwner.registry.currentState = state
    // Back in the foreground, the next report gives the surface again.
    if (!background) car.surfaceGivenTo = null
}

private fun navigationManager(car: Car) =
    car.carContext.getCarService(NavigationManager::class.java) as TestNavigationManager

private fun Host.report(car: Car) {
    if (car.finished) return
    val appManager = car.carContext.getCarService(AppManager::class.java) as TestAppManager
    val toasts = appManager.toastsShown
    // The index advances with each print, so each toast prints exactly once.
    while (car.toastsSeen < toasts.size) print("car: toast \"${toasts[car.toastsSeen++]}\"")
    val navigation = navigationManager(car)
    if (navigation.navigationStartedCount > car.navigationStarts) print("car: navigation started")
    car.navigationStarts = navigation.navigationStartedCount
    val trips = navigation.tripsSent
    while (car.tripsSeen < trips.size) print("car: trip ${trip(trips[car.tripsSeen++])}")
    if (navigation.navigationEndedCount > car.navigationEnds) print("car: navigation ended")
    car.navigationEnds = navigation.navigationEndedCount
    val callback = appManager.surfaceCallback
    // The identity check gives each callback one surface. A new callback, or one cleared by `car
    // foreground`, gets a fresh 800x480 surface and its visible and stable areas, both the whole
    // surface.
    if (callback != null && callback !== car.surfaceGivenTo) {
        car.surfaceGivenTo = callback
        print("car: surface 800x480 given")
        car.surface = SurfaceContainer(Surface(SurfaceTexture(0)), 800, 480, 160)
        callback.onSurfaceAvailable(car.surface!!)
        callback.onVisibleAreaChanged(Rect(0, 0, 800, 480))
        callback.onStableAreaChanged(Rect(0, 0, 800, 480))
    }
    val top = car.carContext.getCarService(ScreenManager::class.java).top
    // A new top screen is printed and asked for its template, then report runs again, so whatever
    // that screen did meanwhile is printed too. The early return leaves the finishCarApp check to
    // that inner call, which runs once the top no longer changes.
    if (top !== car.lastTop) {
        car.lastTop = top
        print("car: top ${top.javaClass.simpleName}")
        // The host asks the new top screen for its template to show it.
        topTemplate(car)
        report(car)
        return
    }
    if (car.carContext.hasCalledFinishCarApp()) {
        // The host ends the session and unbinds the service when the app finishes.
        car.finished = true
        print("car: finishCarApp")
        // Only the car still bound is ended; one already unregistered by endCar is left alone.
        if (cars[this] === car) endCar(car)
    }
}

/**
 * getTopTemplate is not public, so it is reached by reflection.
 */
private fun topTemplate(car: Car): Template {
    val screenManager = car.carContext.getCarService(ScreenManager::class.java)
    val wrapper = ScreenManager::class.java.getDeclaredMethod("getTopTemplate")
        .apply { isAccessible = true }.invoke(screenManager) as TemplateWrapper
    return wrapper.template
}

/** One printed, clickable part of a template. */
private class Element(val name: String, val line: String, val click: ((OnDoneCallback) -> Unit)?)

/** The text as the car shows it: distance, duration and icon spans written out. */
private fun text(text: CarText?): String {
    /**
     * A null text gives "", and text without spans is returned as it is.
     */
    val chars = text?.toCharSequence() ?: return ""
    val spanned = chars as? Spanned ?: return chars.toString()
    val out = StringBuilder(chars)
    /**
     * Spans are replaced from the last start to the first, so a replacement that changes the
     * text's length leaves the offsets of earlier spans valid. For example, a duration span over
     * one character becomes "90 s", which only shifts text after it.
     */
    spanned.getSpans(0, chars.length, CarSpan::class.java).sortedByDescending { spanned.getSpanStart(it) }.forEach { span ->
        val shown = when (span) {
            is DistanceSpan -> "${span.distance.displayDistance} ${units[span.distance.displayUnit] ?: "?"}"
            is DurationSpan -> "${span.durationSeconds} s"
            is CarIconSpan -> "[${iconName(span.icon) ?: "icon"}]"
            else -> null
        }
        // Spans of other kinds stay as plain text; colours are appended below.
        if (shown != null) out.replace(spanned.getSpanStart(span), spanned.getSpanEnd(span), shown)
    }
    // Text colours are written after the text.
    spanned.getSpans(0, chars.length, ForegroundCarColorSpan::class.java)
        .forEach { out.append(" (${colours[it.color.type] ?: "colour"})") }
    return out.toString()
}

private val colours = mapOf(4 to "red", 5 to "green", 6 to "blue", 7 to "yellow")

private fun step(step: Step?, distance: androidx.car.app.model.Distance?) = step?.let {
    "step \"${text(it.cue)}\" maneuver ${it.maneuver?.type} [${iconName(it.maneuver?.icon) ?: "no icon"}]" +
        (distance?.let { d -> " in ${d.displayDistance} ${units[d.displayUnit] ?: "?"}" } ?: "") +
        " lanes ${it.lanes.size}" + (if (it.lanesImage != null) " [lanes image]" else "")
} ?: "no step"

private fun estimate(estimate: TravelEstimate?) = estimate?.let {
    "${it.remainingDistance?.displayDistance} ${units[it.remainingDistance?.displayUnit] ?: "?"}, ${it.remainingTimeSeconds} s left"
} ?: "no estimate"

private fun trip(trip: Trip) = "to \"${text(trip.destinations.firstOrNull()?.address)}\" (" +
    "${estimate(trip.destinationTravelEstimates.firstOrNull())}), ${step(trip.steps.firstOrNull(), trip.stepTravelEstimates.firstOrNull()?.remainingDistance)}"

/**
 * Unit codes missing from the map print as "?".
 */
private val units = mapOf(1 to "m", 2 to "km", 3 to "km", 4 to "mi", 5 to "mi", 6 to "ft", 7 to "yd")

/**
 * Looks up a public no-argument getter by name, so one path covers template classes with
 * differently named parts. It returns null when the class has no such getter.
 */
private fun Any.get(getter: String): Any? =
    javaClass.methods.firstOrNull { it.name == getter && it.parameterCount == 0 }?.invoke(this)

/**
 * Only resource icons have a name; other icons give null, and callers print a fallback.
 */
private fun iconName(icon: CarIcon?): String? {
    val compat = icon?.icon ?: return null
    return if (compat.type == IconCompat.TYPE_RESOURCE) {
        RuntimeEnvironment.getApplication().resources.getResourceEntryName(compat.resId)
    } else null
}

/**
 * Elements are added in a fixed order (content template, message, header, lists, pane, actions,
 * routing, strips). click takes the first match, so earlier parts win over later ones with the
 * same name.
 */
private fun elements(car: Car, template: Template, out: MutableList<Element>) {
    fun action(kind: String, action: Action) {
        // Untitled actions are named by type, then by their icon's resource name, else "?".
        val name = text(action.title).ifEmpty {
            when (action.type) {
                Action.TYPE_BACK -> "back"
                Action.TYPE_PAN -> "pan"
                Action.TYPE_APP_ICON -> "app icon"
                else -> iconName(action.icon) ?: "?"
            }
        }
        // A pan action carries no click delegate. Its click flips panMode and sends it to the pan
        // mode delegate of the template or of its map controller; with neither, the click does
        // nothing.
        val click: ((OnDoneCallback) -> Unit)? = if (action.type == Action.TYPE_PAN) {
            { done -> (template.get("getPanModeDelegate") ?: template.get("getMapController")?.get("getPanModeDelegate"))
                ?.let { car.panMode = !car.panMode; (it as PanModeDelegate).sendPanModeChanged(car.panMode, done) } }
        } else if (action.type == Action.TYPE_BACK && action.onClickDelegate == null) {
            { _ -> car.carContext.onBackPressedDispatcher.onBackPressed() }
        } else action.onClickDelegate?.let { d -> { done: OnDoneCallback -> d.sendClick(done) } }
        out += Element(name, "  $kind \"$name\"", click)
    }
    fun strip(kind: String, strip: Any?) = (strip as? ActionStrip)?.actions?.forEach { action(kind, it) }
    fun list(list: Any?) {
        val items = list as? ItemList ?: return
        // An empty list still prints a line, with its no-items message, and it cannot be clicked.
        if (items.items.isEmpty()) out += Element("", "  (no items) ${text(items.noItemsMessage)}", null)
        items.items.forEachIndexed { index, item ->
            val selected = items.onSelectedDelegate
            when (item) {
                is Row -> {
                    val name = text(item.title)
                    val details = item.texts.joinToString("") { " | ${text(it)}" }
                    val toggle = item.toggle
                    val flags = (if (item.isBrowsable) " [browsable]" else "") +
                        (if (toggle != null) " [toggle ${if (toggle.isChecked) "on" else "off"}]" else "") +
                        (if (selected != null && items.selectedIndex == index) " [selected]" else "")
                    // A toggle takes precedence, so clicking a toggle row sends the opposite of
                    // its checked state. Next comes the row's own click, then selecting its index
                    // in a selectable list.
                    val click: ((OnDoneCallback) -> Unit)? = when {
                        toggle != null -> { done -> toggle.onCheckedChangeDelegate.sendCheckedChange(!toggle.isChecked, done) }
                        item.onClickDelegate != null -> { done -> item.onClickDelegate!!.sendClick(done) }
                        selected != null -> { done -> selected.sendSelected(index, done) }
                        else -> null
                    }
                    out += Element(name, "  row \"$name\"$details$flags", click)
                    item.actions.forEach { action("row action", it) }
                }
                is GridItem -> {
                    val name = text(item.title)
                    val details = item.text?.let { " | ${text(it)}" } ?: ""
                    val loading = if (item.isLoading) " [loading]" else ""
                    out += Element(name, "  grid \"$name\"$details$loading",
                        item.onClickDelegate?.let { d: OnClickDelegate -> { done: OnDoneCallback -> d.sendClick(done) } })
                }
                else -> out += Element("", "  item ${item.javaClass.simpleName}", null)
            }
        }
    }
    (template.get("getContentTemplate") as? Template)?.let { elements(car, it, out) }
    (template.get("getMessage") as? CarText)?.let { out += Element("", "  message \"${text(it)}\"", null) }
    (template.get("getHeader")?.get("getStartHeaderAction") as? Action ?: template.get("getHeaderAction") as? Action)
        ?.let { action("header action", it) }
    (template.get("getHeader")?.get("getEndHeaderActions") as? List<*>)?.forEach { action("header action", it as Action) }
    list(template.get("getItemList"))
    list(template.get("getSingleList"))
    (template.get("getSectionedLists") as? List<*>)?.forEach { list(it?.get("getItemList")) }
    // Pane rows are printed but cannot be clicked.
    template.get("getPane")?.let { pane -> (pane.get("getRows") as List<*>).forEach { row ->
        out += Element(text((row as Row).title), "  row \"${text(row.title)}\"${row.texts.joinToString("") { " | ${text(it)}" }}", null) }
        (pane.get("getActions") as List<*>).forEach { action("action", it as Action) } }
    (template.get("getActions") as? List<*>)?.forEach { action("action", it as Action) }
    (template.get("getNavigateAction") as? Action)?.let { action("navigate action", it) }
    (template.get("getNavigationInfo") as? RoutingInfo)?.let { info ->
        out += Element("", if (info.isLoading) "  routing [loading]" else "  routing ${step(info.currentStep, info.currentDistance)}", null)
        out += Element("", "  destination ${estimate(template.get("getDestinationTravelEstimate") as? TravelEstimate)}", null)
    }
    strip("strip action", template.get("getActionStrip"))
    strip("map action", template.get("getMapActionStrip") ?: template.get("getMapController")?.get("getMapActionStrip"))
}

/**
 * A content template is described inside its parent. The loading flag is read from the template,
 * its content template or its pane.
 */
private fun describe(template: Template): String {
    val title = (template.get("getHeader")?.get("getTitle") ?: template.get("getTitle")) as? CarText
    val content = template.get("getContentTemplate") as? Template
    val loading = template.get("isLoading") == true || content?.get("isLoading") == true ||
        template.get("getPane")?.get("isLoading") == true
    return template.javaClass.simpleName +
        (content?.let { " with ${describe(it)}" } ?: "") +
        (if (title != null) " \"${text(title)}\"" else "") +
        (if (template is SearchTemplate) " search=\"${template.initialSearchText ?: ""}\"" else "") +
        (if (loading) " [loading]" else "")
}

private fun Host.printScreen(car: Car) {
    val template = topTemplate(car)
    print("screen ${car.carContext.getCarService(ScreenManager::class.java).top.javaClass.simpleName}: ${describe(template)}")
    mutableListOf<Element>().also { elements(car, template, it) }.forEach { print(it.line) }
}

/**
 * Only clickable elements are matched: an exact name first, then a case-insensitive prefix. For
 * example, `click set` picks "Settings" when no element is named exactly "set".
 */
private fun Host.click(car: Car, text: String) {
    val all = mutableListOf<Element>().also { elements(car, topTemplate(car), it) }
    val element = all.firstOrNull { it.name == text && it.click != null }
        ?: all.firstOrNull { it.name.startsWith(text, ignoreCase = true) && it.click != null }
        ?: throw IllegalArgumentException("Nothing to click named \"$text\" on ${car.carContext.getCarService(ScreenManager::class.java).top.javaClass.simpleName}")
    element.click!!(done(car))
}

private fun searchCallback(car: Car) = (topTemplate(car).let { it as? SearchTemplate ?: it.get("getContentTemplate") as? SearchTemplate }
    ?: throw IllegalArgumentException("The top screen shows no search template")).searchCallbackDelegate

private fun Host.gesture(car: Car, argument: String) {
    // Numbers are parsed as floats; a missing number throws. `click x y` is accepted as well as
    // the listed gestures.
    val parts = argument.trim().split(Regex("\\s+"))
    val numbers = parts.drop(1).map { it.toFloat() }
    val callback = (car.carContext.getCarService(AppManager::class.java) as TestAppManager).surfaceCallback
        ?: throw IllegalStateException("The app has set no surface callback")
    when (parts[0]) {
        "scroll" -> callback.onScroll(numbers[0], numbers[1])
        "fling" -> callback.onFling(numbers[0], numbers[1])
        "scale" -> callback.onScale(numbers[0], numbers[1], numbers[2])
        "click" -> callback.onClick(numbers[0], numbers[1])
        else -> throw IllegalArgumentException("Unknown gesture: ${parts[0]}")
    }
}

/** The host's callback for a delegate call: a failure (the app's code threw) is printed. */
private fun Host.done(car: Car) = object : OnDoneCallback {
    override fun onFailure(response: Bundleable) {
        // The response holds a FailureResponse; the first three lines of its stack trace are
        // printed on one line.
        val failure = response.get() as FailureResponse
        print("car: failed ${failure.stackTrace.lineSequence().take(3).joinToString(" / ")}")
    }
}
