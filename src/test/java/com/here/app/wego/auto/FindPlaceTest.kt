/*
 * Exercises finding a place from the car's landing screen: search and suggestions, recents,
 * shortcuts and collections. Dart's replies are registered with answer before the click that makes
 * the call, so each call meets a ready reply; place and result build the JSON for one place and
 * one result with a fixed 1.2 km distance. Assertions read the lines sent to Dart, the top
 * screen's class name and, through iconOfRow, a row's icon resource in the current place-list
 * template. answerLater holds one reply back to test a screen left while loading. The last two
 * tests go below the screens, to RecentSearch.from and ExternalRecentsRepository.
 */
package com.here.app.wego.auto

import androidx.car.app.model.Row
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import com.here.app.wego.auto.feature.recents.data.RecentSearch
import com.here.app.wego.auto.feature.recents.repository.ExternalRecentsRepository
import com.here.app.wego.host.Host
import com.here.app.wego.host.carScreen
import com.here.app.wego.host.carTemplate
import com.here.app.wego.host.pref
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Finding a place from the car's landing screen, with Dart's answers as input. */
@RunWith(RobolectricTestRunner::class)
class FindPlaceTest {
    private val host = Host(out = {})

    @After
    fun tearDown() = host.finish()

    private val top get() = host.carScreen?.javaClass?.simpleName

    private fun said(prefix: String) = host.lines.any { it.startsWith(prefix) }

    /**
     * Registers Dart's reply for a method on the callback channel; it must run before the action
     * that calls it.
     */
    private fun answer(method: String, json: String) = host.run("answer com.here.app.wego.auto/callback $method $json")

    /**
     * A null icon gives the JSON literal null, because a null interpolates as "null": place("p1",
     * "A") ends with "categoryIconId":null, and with icon "eat-drink" it ends with
     * "categoryIconId":"eat-drink".
     */
    private fun place(id: String, name: String, icon: String? = null) =
        """{"address":"$name Street","name":"$name","coordinates":"52.5,13.4","placeId":"$id","categoryIconId":${icon?.let { "\"$it\"" }}}"""

    /**
     * The fixed 1.2 km distance is what the rows show as "1.2 km".
     */
    private fun result(id: String, name: String, icon: String? = null) =
        """{"distance":{"distance":1.2,"unit":"kilometer","unitAbbreviation":"km"},"place":${place(id, name, icon)}}"""

    /**
     * One entry of each kind: a place, a free-text phrase, a category with name and id, and one
     * with categoryId and categoryName but no name, which lists as "ERROR".
     */
    private val recents = """[{"placeId":"p1","address":"Main Street 2","name":"Pizza Place","coordinates":"52.5,13.4",""" +
        """"categoryIconId":"eat-drink","distance":"1.2 km"},{"phrase":"coffee","href":null},""" +
        """{"name":"Restaurant","categoryId":"100-1000"},{"categoryId":"100-1000","categoryName":"Restaurant"}]"""

    /** First use done, location granted, a first position fix: the landing screen. Previews get a route. */
    private fun startLanding() {
        // The trip reply and the route status are set before the car starts, so any preview in
        // these tests gets one 300 s route.
        host.run("answer dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.calculateTrip - [{\"#130\":[\"Here\",\"52.5,13.4\"," +
            "[{\"index\":0,\"distance\":{\"distance\":1.2,\"unit\":\"kilometer\",\"unitAbbreviation\":\"km\"},\"duration\":300," +
            "\"hasTraffic\":false,\"traffic\":0,\"via\":\"A1\"}],\"car\"]}]")
        answer("ActiveRoutesPreferencesViolatedAndBlocked", "{}")
        pref("is_ftu_complete", true)
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION")
        host.run("car")
        // The position fix comes once the car has started.
        host.call("com.here.app.wego.auto/main", "positionAvailable", null)
    }

    /** Dart answers the next call of the method only when the returned function runs. */
    private fun answerLater(method: String): () -> Unit {
        val executor = host.messenger as DartExecutor
        val dart = DartExecutor.defaultDartSide!!
        var late: (() -> Unit)? = null
        executor.setDartSide { channel, message, reply ->
            if (late == null && runCatching { StandardMethodCodec.INSTANCE.decodeMethodCall(message.duplicate()).method }.getOrNull() == method) {
                late = { dart.onMessage(channel, message, reply) }
            } else {
                dart.onMessage(channel, message, reply)
            }
        }
        return { executor.setDartSide(dart); late!!(); host.idle() }
    }

    /**
     * Throws if the current template is not a place list or the row has no image; returns the
     * icon's resource entry name, not its id.
     */
    private fun iconOfRow(index: Int): String {
        val row = (host.carTemplate as PlaceListNavigationTemplate).itemList!!.items[index] as Row
        return RuntimeEnvironment.getApplication().resources.getResourceEntryName(row.image!!.icon!!.resId)
    }

    @Test
    fun searchSuggestionsOpenThePlaceListOrThePreviewAndUpdateRecents() {
        startLanding()
        answer("autosuggest", """[{"suggestion":{"title":"Pizza Place","href":null,"suggestionType":0,"place":${place("p1", "Pizza Place")}}},""" +
            """{"suggestion":{"title":"Pizzeria","href":"cat:pizzeria","suggestionType":1,"place":${place("", "")}}}]""")
        answer("discoverSearch", "[${result("p1", "Pizza Place")},${result("p2", "Pizza Two")}]")
        answer("searchPlaceById", result("p1", "Pizza Place"))
        host.run("click search_icon")
        host.run("search piz")
        // A suggestion with an href is saved as a recent and opens the place list from
        // discoverSearch's two results.
        host.run("click Pizzeria")
        assertTrue(said("""dart <- com.here.app.wego.auto/callback updateLatestRecent {"phrase":"Pizzeria","href":"cat:pizzeria"}"""))
        assertEquals("PlaceListScreen", top)
        host.run("back")
        // A suggestion with a place id looks the place up by id and goes straight to the preview.
        host.run("click Pizza Place")
        assertTrue(said("""dart <- com.here.app.wego.auto/callback searchPlaceById "p1""""))
        assertEquals("RoutePreviewScreen", top)
    }

    @Test
    fun placeListShowsIconsDistancesAndMarkersAndClearsThemOnLeaving() {
        startLanding()
        answer("discoverSearch", "[${result("p1", "Pizza Place", "eat-drink")},${result("p2", "Pizza Two")}]")
        host.run("click search_icon")
        host.run("submit pizza")
        host.run("screen")
        assertTrue(host.lines.contains("""  row "Pizza Place" | 1.2 km - Pizza Place Street"""))
        // The "eat-drink" category id maps to this icon; a result without a category falls back to
        // the bookmark icon.
        assertEquals("eat_drink_light", iconOfRow(0))
        assertEquals("bookmark_icon", iconOfRow(1))
        assertTrue(said("dart <- com.here.app.wego.auto/callback displayMarkersOnMap"))
        host.run("click Pizza Two")
        assertEquals("RoutePreviewScreen", top)
        // The first back returns from the preview to the list; the second leaves the list, which
        // clears the search results and map decorations in Dart.
        host.run("back")
        host.run("back")
        assertTrue(said("dart <- com.here.app.wego.auto/callback resetActiveSearchResults"))
        assertTrue(said("dart <- com.here.app.wego.auto/callback removeMapDecorations"))
    }

    @Test
    fun recentsListEveryKindAndOpenThePreviewOrThePlaceList() {
        answer("fetchRecents", recents)
        answer("searchPlaceById", result("p1", "Pizza Place"))
        answer("discoverSearch", "[${result("p1", "Pizza Place")},${result("p2", "Pizza Two")}]")
        startLanding()
        host.run("click Recents")
        host.run("screen")
        // A free-text recent lists its phrase in quotes and is browsable.
        assertTrue(host.lines.contains("""  row ""coffee"" [browsable]"""))
        assertTrue(host.lines.contains("""  row "ERROR" |  [browsable]"""))
        // A category recent searches by its name with no href.
        host.run("click Restaurant")
        assertTrue(said("""dart <- com.here.app.wego.auto/callback discoverSearch {"query":"Restaurant","href":null}"""))
        host.run("back")
        host.run("click Pizza Place")
        assertEquals("RoutePreviewScreen", top)
    }

    @Test
    fun shortcutsShowHomeAndTheOthersOrTheEmptyMessage() {
        // Home asks for its distance and Ferry does not, so only Home's tile shows "1.2 km".
        answer("getShortcuts", """[{"type":"home","title":"Home","showDistance":true,"placeResult":${result("h1", "Home")}},""" +
            """{"type":"ferry","title":"Ferry","showDistance":false,"placeResult":${result("f1", "Ferry", "eat-drink")}}]""")
        startLanding()
        host.run("click Shortcuts")
        host.run("screen")
        assertTrue(host.lines.contains("""  grid "Home" | 1.2 km"""))
        assertTrue(host.lines.contains("""  grid "Ferry""""))
        host.run("click Ferry")
        assertEquals("RoutePreviewScreen", top)
        host.run("back")
        host.run("back")
        // The reply is replaced with an empty list, and the shortcuts are fetched again when the
        // screen reopens.
        answer("getShortcuts", "[]")
        host.run("click Shortcuts")
        host.run("screen")
        assertTrue(host.lines.contains("""  message "You have no shortcuts yet.""""))
    }

    @Test
    fun collectionsOpenTheirPlacesAndSavedRoutes() {
        answer("getCollections", """[{"title":"Favourites","collectionId":"c1","size":2}]""")
        // The second entry is a saved route with truck mode, origin and destination, not a place
        // result.
        answer("getCollectionPlaces", "[${result("p1", "Pizza Place")},{\"route\":{\"transportModes\":\"truck\"}," +
            "\"routeData\":{\"destinationTitle\":\"Harbour\",\"originTitle\":\"Depot\"}," +
            "\"routePlaces\":{\"destination\":${place("d1", "Harbour")},\"origin\":${place("o1", "Depot")}}}]")
        startLanding()
        host.run("click Collections")
        host.run("screen")
        assertTrue(host.lines.contains("""  row "Favourites" | Places: 2 [browsable]"""))
        host.run("click Favourites")
        // Opening a collection asks for at most 6 places with markers.
        assertTrue(said("""dart <- com.here.app.wego.auto/callback getCollectionPlaces {"maxItems":6,"id":"c1","addMarkers":true}"""))
        assertEquals("truck_icon_dark", iconOfRow(1))
        host.run("click Harbour")
        assertEquals("RoutePreviewScreen", top)
        // The saved route's truck mode reaches the trip calculation.
        assertTrue(host.lines.any { it.startsWith("dart <- dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.calculateTrip") && "truck" in it })
    }

    @Test
    fun oneResultOpensThePreviewAndNoResultsCloseTheList() {
        startLanding()
        answer("discoverSearch", "[${result("p2", "Pizza Two")}]")
        host.run("click search_icon")
        host.run("submit pizza two")
        // A single result skips the list and opens the preview, with the list kept beneath it.
        assertEquals("RoutePreviewScreen", top)
        host.run("back")
        assertEquals("PlaceListScreen", top)
        host.run("back")
        answer("discoverSearch", "[]")
        host.run("submit nothing")
        assertTrue(host.lines.contains("car: toast \"No results\""))
        // No results show a toast and leave the search screen on top.
        assertEquals("SearchScreen", top)
        // Left while loading: the late single result neither opens a preview nor shows markers.
        answer("discoverSearch", "[${result("p2", "Pizza Two")}]")
        val results = answerLater("discoverSearch")
        host.run("submit pizza two")
        // Back leaves the list while its results are still held back.
        host.run("back")
        results()
        assertEquals("SearchScreen", top)
        // The last marker-related line sent to Dart must be a removal, so no markers were drawn
        // after leaving.
        assertTrue("removeMapDecorations" in host.lines.last { "displayMarkersOnMap" in it || "removeMapDecorations" in it })
    }

    @Test
    fun recentsParseByTheirKeys() {
        // Casts the parsed JSON to a map unchecked; the result type follows the keys present:
        // placeId gives PLACE, phrase gives FREE_TEXT, name with categoryId gives CATEGORY, and
        // categoryName alone gives ERROR.
        fun type(json: String) = RecentSearch.from(Host.parseJson(json) as Map<String, Any?>).resultType
        assertEquals(RecentSearch.ResultType.PLACE, type("""{"placeId":"p1","name":"A","address":"","coordinates":"","categoryIconId":null,"distance":""}"""))
        assertEquals(RecentSearch.ResultType.FREE_TEXT, type("""{"phrase":"coffee","href":null}"""))
        assertEquals(RecentSearch.ResultType.CATEGORY, type("""{"name":"Restaurant","categoryId":"100"}"""))
        assertEquals(RecentSearch.ResultType.ERROR, type("""{"categoryName":"Restaurant"}"""))
    }

    @Test
    fun recentsComeCachedThenFresh() {
        answer("fetchRecents", """[{"phrase":"old","href":null}]""")
        startLanding()
        // The reply changes only after the car has started with the "old" list.
        answer("fetchRecents", """[{"phrase":"new","href":null}]""")
        val delivered = mutableListOf<List<String?>>()
        ExternalRecentsRepository(host.messenger).fetchRecents { list -> delivered += list.map { it.searchPhrase } }
        // Before the host idles, only the list from the earlier reply has been delivered, and it
        // is delivered at once.
        assertEquals(listOf(listOf("old")), delivered)
        host.idle()
        // After idling, Dart's new reply follows as a second delivery to the same callback.
        assertEquals(listOf(listOf("old"), listOf("new")), delivered)
    }
}
