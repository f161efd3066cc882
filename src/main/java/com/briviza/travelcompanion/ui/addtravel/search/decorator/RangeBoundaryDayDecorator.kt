/*
 * Marks one chosen day on a MaterialCalendarView with its own selection drawable, such as either
 * end of a date range. updateDate moves the mark, and a null date marks no day.
 */
package com.briviza.travelcompanion.ui.addtravel.search.decorator

import android.graphics.drawable.Drawable

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class RangeBoundaryDayDecorator(
    val drawable: Drawable,
    var date: CalendarDay? = null
) : DayViewDecorator {

    fun updateDate(newDate: CalendarDay?) {
        this.date = newDate
    }

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return this.date == day
    }

    override fun decorate(view: DayViewFacade) {
        view.setSelectionDrawable(drawable)
    }
}
