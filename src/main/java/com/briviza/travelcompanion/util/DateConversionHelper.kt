/*
 * Turns durations counted in whole minutes into localized text built from string resources,
 * splitting the total into days, hours and minutes with integer division and remainder. Parts
 * whose value is zero are left out, so a zero duration gives an empty string. The leg and summary
 * formatters join parts with a space, which leaves a trailing space when only the minutes part is
 * zero. The connection formatter turns the gap between two dates into minutes and reuses the
 * summary formatter.
 */
package com.briviza.travelcompanion.util

import android.content.Context
import com.briviza.travelcompanion.R
import java.util.Date

class DateConversionHelper {

    companion object {

        private const val MINUTE_IN_MILLISECONDS = 60 * 1000
        private const val HOUR_IN_MINUTES = 60
        private const val DAY_IN_MINUTES = 24 * HOUR_IN_MINUTES

        /**
         * For example, 125 minutes gives hours 2 and minutes 5, so both the hour and minute
         * strings are added; 120 minutes gives only the hour string plus a space.
         */
        fun getConvertedFlightTimeForLegCell(time: Int, context: Context): String {
            val hours = time / HOUR_IN_MINUTES
            val minutes = time % HOUR_IN_MINUTES

            var newTime = ""
            if (hours > 0) {
                newTime += context.getString(R.string.tripsTab_legCell_hour, hours.toString())
                newTime += " "
            }
            if (minutes > 0) newTime += context.getString(
                R.string.tripsTab_legCell_minute,
                minutes.toString()
            )
            return newTime
        }

        /**
         * For example, 1565 minutes gives days 1 (1440 minutes), and the remaining 125 give hours
         * 2 and minutes 5.
         */
        fun getConvertedTimeForSummaryCell(timeInMinutes: Int, context: Context): String {
            val days: Int = timeInMinutes / DAY_IN_MINUTES
            val hours: Int = (timeInMinutes % DAY_IN_MINUTES) / HOUR_IN_MINUTES
            val minutes = timeInMinutes % HOUR_IN_MINUTES

            var newTime = ""
            if (days > 0) {
                newTime += context.getString(R.string.bookingRouteDetails_day, days.toString())
                newTime += " "
            }
            if (hours > 0) {
                newTime += context.getString(R.string.tripsTab_legCell_hour, hours.toString())
                newTime += " "
            }
            if (minutes > 0) newTime += context.getString(
                R.string.tripsTab_legCell_minute,
                minutes.toString()
            )

            return newTime
        }

        fun getConvertedConnectionTime(arrivalDate: Date?, departureDate: Date?, context: Context): String {
            if (arrivalDate == null || departureDate == null) return ""

            // The millisecond gap is divided down to whole minutes, dropping leftover seconds. For
            // example, a 5,400,000 ms gap gives 90 minutes, which the summary formatter shows as 1
            // hour and 30 minutes.
            val minutes: Int = (departureDate.time - arrivalDate.time)
                .toInt() / MINUTE_IN_MILLISECONDS

            return getConvertedTimeForSummaryCell(minutes, context)
        }

        fun getDurationForTripCell(duration: Int, context: Context) : String {

            var durationString = ""
            val totalHours: Int = duration / HOUR_IN_MINUTES
            val minutes = duration % HOUR_IN_MINUTES

            // Above four hours only the hours show, so 310 minutes gives just 5 hours. From one to
            // four hours both parts show even when minutes is 0, so 120 gives 2 hours and 0
            // minutes. Under an hour only the minutes show.
            durationString = when {
                totalHours > 4 -> context.getString(R.string.bookingRouteDetails_hour, totalHours.toString())
                totalHours > 0 -> {
                    "${context.getString(R.string.bookingRouteDetails_hour, totalHours.toString())} " +
                            context.getString(
                                R.string.bookingRouteDetails_minute,
                                minutes.toString()
                            )
                }
                minutes > 0 -> context.getString(R.string.bookingRouteDetails_minute, minutes.toString())
                else -> ""
            }

            return durationString
        }
    }
}
