/*
 * Both queries deliver their Shortcut list to a callback instead of returning it.
 */
package com.here.app.wego.auto.feature.shortcuts.repository

import com.here.app.wego.auto.feature.shortcuts.data.Shortcut

interface ShortcutsRepository {
    fun getHomeShortcut(callback: (List<Shortcut>) -> Unit)

    fun getShortcuts(callback: (List<Shortcut>) -> Unit)
}
