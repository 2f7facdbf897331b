/*
 * Builds a shortcut from an untyped map; getValue, the casts and valueOf throw on a missing key, a
 * wrong type or an unknown type name.
 */
package com.here.app.wego.auto.feature.shortcuts.data

import com.here.app.wego.auto.feature.search.data.PlaceResult

data class Shortcut(
    val title: String,
    val placeResult: PlaceResult,
    val shortcutsType: ShortcutsType,
    val showDistance: Boolean
) {
    companion object {
        fun from(map: Map<String, *>): Shortcut {
            // The type string is uppercased before the enum lookup, so "home" resolves to a
            // constant named HOME.
            val type = ShortcutsType.valueOf((map.getValue("type") as String).uppercase())
            val data = PlaceResult.from(map.getValue("placeResult") as Map<String, Any>)
            val title = map.getValue("title") as String
            val showDistance= map.getValue("showDistance") as Boolean
            return Shortcut(title, data, type, showDistance)
        }
    }
}
