/*
 * Formats a duration in milliseconds as localized day, hour and minute parts.
 */
package com.briviza.travelcompanion.ui.support

import android.content.Context
import com.briviza.core.Converter
import com.briviza.travelcompanion.R
import java.util.concurrent.TimeUnit

internal class DurationToHoursMinutesStringConverter(val context: Context) : Converter<Long, String> {

    override fun convert(duration: Long): String {
        // Leftover seconds are dropped; for example 93,780,000 ms is 1563 minutes, so 26 hours,
        // which splits into 1 day, 2 hours and 3 minutes.
        val durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(duration)
        val durationInHours = durationInMinutes / MINUTES_IN_HOUR
        val durationInDays = durationInHours / HOUR_IN_DAY
        val hours = durationInHours % HOUR_IN_DAY
        val minutes = durationInMinutes % MINUTES_IN_HOUR
        // Days appear only when at least one full day remains, while hours always appear, even as
        // 0 for a 45-minute duration.
        return if (durationInDays > 0) {
            "${context.getString(R.string.bookingRouteDetails_day, durationInDays.toString())}${' '}" +
                    "${context.getString(R.string.bookingRouteDetails_hour, hours.toString())}${' '}" +
                    context.getString(R.string.bookingRouteDetails_minute, minutes.toString())
        } else {
            "${context.getString(R.string.bookingRouteDetails_hour, hours.toString())}${' '}" +
                    context.getString(R.string.bookingRouteDetails_minute, minutes.toString())
        }
    }

    private companion object {
        private const val MINUTES_IN_HOUR = 60
        private const val HOUR_IN_DAY = 24
    }
}
