/*
 * Builds a recent category from a string-keyed map; both "name" and "categoryId" must be present
 * non-null strings, or reading or casting them throws.
 */
package com.here.app.wego.auto.feature.recents.data

data class RecentCategory(
    val name: String,
    val categoryId: String
) {
    companion object {
        fun from(map: Map<String, Any?>): RecentCategory {
            val builder = object {
                val name by map
                val categoryId by map
                val result = RecentCategory(
                    name = name as String,
                    categoryId = categoryId as String
                )
            }
            return builder.result
        }
    }
}
