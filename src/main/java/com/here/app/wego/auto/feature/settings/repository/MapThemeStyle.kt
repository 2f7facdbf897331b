/*
 * Lists the map theme choices and converts each one to and from its string form on the platform
 * channel.
 */
package com.here.app.wego.auto.feature.settings.repository

enum class MapThemeStyle {
    DAY,
    NIGHT,
    AUTO;

    companion object{
        private const val DAY_VIEW = "Day"
        private const val NIGHT_VIEW = "Night"
        private const val AUTO_VIEW = "Auto"

        /**
         * Matching is exact and case-sensitive, so any other string, such as "night", falls back
         * to AUTO.
         */
        fun fromMethodChannelResult(result: String) =
            when(result){
                DAY_VIEW -> DAY
                NIGHT_VIEW -> NIGHT
                AUTO_VIEW -> AUTO
                else -> AUTO
            }

        /**
         * Always yields one of the three strings that fromMethodChannelResult accepts, so a round
         * trip returns the same style.
         */
        fun toMethodChannelValue(mapThemeStyle: MapThemeStyle) =
            when(mapThemeStyle){
                DAY -> DAY_VIEW
                NIGHT -> NIGHT_VIEW
                AUTO -> AUTO_VIEW
            }
    }
}
