package com.here.app.wego.auto.feature.shortcuts.data

/**
 * Kind of a shortcut; Flutter's "type" string, uppercased, is matched with valueOf (Shortcut.from
 * names "ferry" as one). Every kind but HOME shows its place's category icon and its own title.
 */
enum class ShortcutsType {
    /**
     * An unknown type string makes valueOf throw IllegalArgumentException.
     */
    HOME,
    FERRY
}
