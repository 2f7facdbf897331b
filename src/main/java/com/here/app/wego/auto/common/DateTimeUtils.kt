/*
 * Builds car-app DateTimeWithZone values a given number of seconds from now, in the device's
 * default time zone, and rounds durations in seconds to whole minutes.
 */
package com.here.app.wego.auto.common

import androidx.car.app.model.DateTimeWithZone
import java.util.Calendar
import java.util.GregorianCalendar

object DateTimeUtils {
    private fun getDateTimeWithZoneFromCalendar(calendar: GregorianCalendar): DateTimeWithZone {
        return DateTimeWithZone.create(
            calendar.time.time,
            calendar.timeZone
        )
    }

    fun getDateTimeWithZoneAfter(seconds: Int): DateTimeWithZone {
        // A new GregorianCalendar starts at the current time in the default zone, so the result is
        // relative to the moment of the call.
        val calendar = GregorianCalendar()
        calendar.add(Calendar.SECOND, seconds)
        return getDateTimeWithZoneFromCalendar(calendar)
    }

    fun roundToFullMin(seconds: Int): Int {
        val minuteCeil = 60
        // Anything under 60, including zero or negative values, becomes 60; otherwise a remainder
        // under 30 rounds down and 30 or more rounds up, e.g. 125 gives 120 and 150 gives 180.
        return when {
            (seconds < minuteCeil) -> {
                minuteCeil
            }
            (seconds % minuteCeil == 0) -> {
                seconds
            }
            (seconds % minuteCeil < minuteCeil / 2) -> {
                seconds - (seconds % minuteCeil)
            }
            else -> {
                seconds + (minuteCeil - seconds % minuteCeil)
            }
        }
    }
}
