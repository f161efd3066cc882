/*
 * Gives every day the calendar checks the same selection drawable. shouldDecorate accepts all
 * days, so the look applies across the whole calendar rather than to a selection.
 */
package com.briviza.travelcompanion.ui.addtravel.search.decorator

import android.graphics.drawable.Drawable

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class SingleDayDecorator(
    val drawable: Drawable
) : DayViewDecorator {

    override fun decorate(view: DayViewFacade) {
        view.setSelectionDrawable(drawable)
    }

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return true
    }
}
