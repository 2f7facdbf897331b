package com.here.app.wego.auto.feature.shortcuts.data

/**
 * Kind of a shortcut; Flutter's "type" string, uppercased, is matched with valueOf.
 */
enum class ShortcutsType {
    HOME
}
