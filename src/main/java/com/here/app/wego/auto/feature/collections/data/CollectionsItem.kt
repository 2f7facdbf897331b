/*
 * Holds a collection's title, id and size, read from a string-keyed map.
 */
package com.here.app.wego.auto.feature.collections.data

data class CollectionsItem(
    val title: String,
    val collectionId: String,
    val size: Int
) {
    companion object {
        /**
         * Throws if a key is missing or a value has another type.
         */
        fun from(map: Map<String, Any>): CollectionsItem {
            val title = map.getValue("title") as String
            val id = map.getValue("collectionId") as String
            val size = map.getValue("size") as Int
            return CollectionsItem(title, id, size)
        }
    }
}
