/*
 * Loads shortcut lists over a method channel and keeps the last list from getShortcuts as a cache.
 * Replies are parsed by getShortcutsList into Shortcut objects. getShortcuts answers at once from
 * the cache, then asks for fresh data, which onResult stores and passes on.
 */
package com.here.app.wego.auto.feature.shortcuts.repository

import com.here.app.wego.auto.feature.shortcuts.data.Shortcut
import com.here.app.wego.auto.methodchannels.MethodChannelHandler
import io.flutter.plugin.common.BinaryMessenger

class ExternalShortcutsRepository(messenger: BinaryMessenger) : ShortcutsRepository {
    private val methodChannelHandler = MethodChannelHandler(messenger)
    private var shortcutsWithDistance = listOf<Shortcut>()

    /**
     * Fetches once at construction with a no-op callback, so the cache can fill before any screen
     * asks.
     */
    init {
        getShortcuts { }
    }

    private fun getShortcutsList(result: Any?): List<Shortcut> {
        val shortcuts = mutableListOf<Shortcut>()
        // A null or non-list result gives an empty list, and only the List type is checked at
        // runtime.
        val shortcutsList = result as? List<Map<String, *>>
        shortcutsList?.forEach { map ->
            val shortcut = Shortcut.from(map)
            shortcuts.add(shortcut)
        }
        return shortcuts
    }

    private fun onResult(callback: (List<Shortcut>) -> Unit, listOfShortcuts: List<Shortcut>) {
        shortcutsWithDistance = listOfShortcuts
        callback(shortcutsWithDistance)
    }

    /**
     * Home results are parsed the same way but never touch the cache.
     */
    override fun getHomeShortcut(callback: (List<Shortcut>) -> Unit) {
        methodChannelHandler.execute(
            method = "fetchHome",
            callback = callback,
            transform = { getShortcutsList(it) }
        )
    }

    override fun getShortcuts(callback: (List<Shortcut>) -> Unit) {
        // The caller gets the cached list first, which is empty until a reply has been stored.
        callback(shortcutsWithDistance)

        methodChannelHandler.execute(
            method = "getShortcuts",
            callback = { onResult(callback, it) },
            transform = { getShortcutsList(it) },
            respectGpsRequirement = true
        )
    }
}
