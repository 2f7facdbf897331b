package com.here.app.wego.auto.feature.search.repository

import com.here.app.wego.auto.feature.search.data.PlaceResult

// Handles the search communication between the native code in the Flutter SDK and the Car App Library
interface SearchRepository {
    /**
     * Callbacks receive untyped values; implementations decide the concrete list type.
     */
    fun autosuggest(query: String, callback: (Any?) -> Unit)

    /**
     * Searches using discover. The "href" parameter is optional.
     */
    fun discoverSearch(query: String, href: String? = null, callback: (List<PlaceResult>) -> Unit)

    fun intentSearch(query: String, callback: (List<PlaceResult>) -> Unit)

    /**
     * The callback may never fire if the lookup fails.
     */
    fun searchPlaceById(placeId: String, callback: (PlaceResult) -> Unit)
}
