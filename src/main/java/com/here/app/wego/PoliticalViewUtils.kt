/*
 * Works out and saves a country code used as the political view. ensurePoliticalView reads three
 * stored values through Context properties. If the political view differs from the preferred one,
 * the preferred value wins. It fills in the origin country once, and it calculates a view only
 * when none is stored. A country is found from the SIM's ISO code, falling back to the default
 * locale, and converted to three letters. calculatePoliticalView keeps it only if it appears in
 * countries.
 */
package com.here.app.wego

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import java.util.Locale

/**
 * Utility class for managing political view and country settings.
 */
class PoliticalViewUtils {

    companion object {

        private const val TAG = "POLITICAL VIEW"

        /**
         * Compared after uppercasing. Any code not in this set gives an empty political view.
         */
        private val countries = setOf(
            "CHN",   //   China
            "ARG",   //   Argentina
            "IND",   //   India
            "PAK",   //   Pakistan
            "MAR",   //   Morocco
            "TUR",   //   Turkey
            "GRC",   //   Greece
            "RUS",   //   Russia
            "VNM",   //   Vietnam
            "CHL",   //   Chile
            "FLK",   //   Falkland Islands
            "SUR",   //   Suriname
            "GUY",   //   Guyana
            "GUF",   //   French Guiana
            "ISR",   //   Israel
            "ARE",   //   UAE
            "KEN",   //   Kenya
            "EGY",   //   Egypt
            "SDN",   //   Sudan
            "WEB",   //   West Bank
            "PSE",   //   Palestine
            "KOR",   //   South Korea
            "SSD",   //   South Sudan
            "KOS",   //   Kosovo
            "URY",   //   Uruguay
            "ESH",   //   Western Sahara
            "TZA",   //   Tanzania
            "SRB",   //   Serbia
            "SYR",   //   Syria
            "CYP",   //   Cyprus
            "UKR",   //   Ukraine
            "BRA",   //   Brazil
            "MWI",   //   Malawi
            "NCY",   //   Northern Cyprus
            "PLI",
            "SGS",   //   South Georgia
            "SPI",   //   Spratly Islands
            "JPN",   //   Japan
            "USA",   //   USA
        )

        private fun calculatePoliticalView(context: Context): String {
            val lookedUpCountry = lookupCountry(context)?.uppercase()
            // For example, SIM "in" becomes "IND", which is in the set, so the result is "IND".
            // "de" becomes "DEU", which isn't, so the result is "". A failed lookup also gives "".
            val country = if (lookedUpCountry != null && countries.contains(lookedUpCountry)) lookedUpCountry else ""
            Log.i(
                TAG,
                "NEW political view calculated for country '$lookedUpCountry' -> '$country'"
            )
            return country
        }

        private fun lookupCountry(context: Context): String? {
            try {
                val telephonyManager = context.applicationContext.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager?
                var country = Locale("", telephonyManager!!.simCountryIso).isO3Country
                if (country.isNullOrEmpty()) {
                    country = Locale.getDefault().isO3Country
                    if (country.isNullOrEmpty()) {
                        return null
                    }
                }
                return country
            } catch (ex: Exception) {
                try {
                    Log.w(TAG, "Error processing political view!", ex)
                } catch (_: Exception) {
                    Log.w(TAG, "Error processing political view! (can't resolve exception)")
                }
            }
            return null
        }

        fun ensurePoliticalView(context: Context): String? {
            // The stored view is never null on return: it is either a stored value or a freshly
            // calculated string, possibly empty.
            val storedPoliticalView = context.politicalView
            val storedPreferredPoliticalView = context.preferredPoliticalView
            var storedPreferredOriginCountry = context.preferredOriginCountry
            var politicalView: String? = storedPoliticalView
            // When both stored values are null they count as equal, and the calculation below
            // runs.
            if (storedPoliticalView != storedPreferredPoliticalView) {
                context.setPoliticalView(storedPreferredPoliticalView)
                politicalView = storedPreferredPoliticalView
            }
            if (storedPreferredOriginCountry == null) {
                // Unlike calculatePoliticalView, this isn't filtered by countries, so "DEU" is
                // stored as is. Storing "" when nothing is found keeps the value non-null, so the
                // lookup isn't repeated.
                storedPreferredOriginCountry = lookupCountry(context)?.uppercase() ?: ""
                context.setPreferredOriginCountry(storedPreferredOriginCountry)
            }
            if (politicalView == null) {
                // No political view stored yet: calculate and persist it
                politicalView = calculatePoliticalView(context)
                context.setPoliticalView(politicalView)
                // Writing both values keeps them equal, so later calls skip the sync step and
                // reuse this result, even when it is "".
                context.setPreferredPoliticalView(politicalView)
                return politicalView
            } else {
                Log.i(TAG, "Use previously saved political view: '$politicalView'")
                return politicalView
            }
        }
    }
}
