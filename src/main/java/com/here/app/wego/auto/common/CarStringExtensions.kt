/*
 * Turns the ASCII digits in a string into Arabic-Indic digits when the context's first configured
 * locale looks Arabic, and otherwise returns the string unchanged.
 */
package com.here.app.wego.auto.common

import android.content.Context
import java.util.Locale

private const val zeroAscii = 48
/**
 * Indexed by digit value, so element 0 replaces '0', element 9 replaces '9'.
 */
private val arabicNumbers = listOf(0x660, 0x661, 0x662, 0x663, 0x664, 0x665, 0x666, 0x667, 0x668, 0x669).map { (it.toChar()) }

fun String.toDirectionalNumber(context: Context): String {
    val locale: Locale = context.getCurrentLocale()
    // A substring test on the whole locale string, so ar_EG matches.
    val arabic = locale.toString().contains("ar")
    return if (arabic) toArabic(this) else this
}

private fun Context.getCurrentLocale() = resources.configuration.locales[0]
private fun toArabic(string: String): String {
    var modifiedString = string
    """\d""".toRegex().findAll(string).forEach { matchResult ->
        val group = matchResult.groupValues[0]
        group.forEach {
            // The index is the char code minus 48, so '7' (code 55) picks element 7; replace swaps
            // every occurrence in the string at once.
            modifiedString = modifiedString.replace(it, arabicNumbers[it.code - zeroAscii])
        }
    }
    return modifiedString
}
