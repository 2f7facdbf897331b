/*
 * Declares how to load collections and a collection's places, each capped by maxItems and
 * delivered through a callback that defaults to doing nothing.
 */
package com.here.app.wego.auto.feature.collections.repository

import com.here.app.wego.auto.feature.collections.data.CollectionsItem
import com.here.app.wego.auto.feature.search.data.ResultItem

interface CollectionsRepository {
    fun getCollections(maxItems: Int, callback: (List<CollectionsItem>) -> Unit = {})
    fun getCollectionPlaces(
        id: String,
        maxItems: Int,
        addMarkers: Boolean,
        callback: (List<ResultItem>) -> Unit = {}
    )
}
