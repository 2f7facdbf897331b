package com.here.app.wego.auto.feature.search.data

/**
 * An entry of a collection: a place or a route.
 */
interface ResultItem {
    /**
     * Lets a list that mixes places and routes be told apart.
     */
    fun type(): ResultType
}
