package com.here.app.wego.auto.feature.search.repository

// Handles the search communication between the native code in the Flutter SDK and the Car App Library
interface SearchRepository {
    /**
     * Callbacks receive untyped values; implementations decide the concrete list type.
     */
    fun autosuggest(query: String, callback: (Any?) -> Unit)

    /**
     * Searches using discover. The "href" parameter is optional.
     */
    fun discoverSearch(query: String, href: String? = null, callback: (Any?) -> Unit)

    fun intentSearch(query: String, callback: (Any?) -> Unit)

    /**
     * The callback may never fire if the lookup fails.
     */
    fun searchPlaceById(placeId: String, callback: (Any?) -> Unit)
}
