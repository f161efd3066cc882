/*
 * Applies a selection drawable to every day contained in the current range list, so all days of a
 * chosen range are drawn alike.
 */
package com.briviza.travelcompanion.ui.addtravel.search.decorator

import android.graphics.drawable.Drawable

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class RangeSelectedDayDecorator(
    val drawable: Drawable,
    var selectedRange: List<CalendarDay>? = null
) : DayViewDecorator {

    fun updateSelectedRange(newRange: List<CalendarDay>?) {
        this.selectedRange = newRange
    }

    override fun shouldDecorate(day: CalendarDay): Boolean {
        // A null range decorates nothing. For each day the calendar checks, contains scans the
        // list.
        return selectedRange?.contains(day) ?: false
    }

    override fun decorate(view: DayViewFacade) {
        view.setSelectionDrawable(drawable)
    }
}
