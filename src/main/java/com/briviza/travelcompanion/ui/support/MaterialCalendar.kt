/*
 * Changes date clicks in range selection mode so that a click with two or more dates already
 * selected starts over, and two dates in reverse order collapse to the earlier one. A range is
 * reported only when the two selected dates are in order; all other modes keep the base behaviour.
 */
package com.briviza.travelcompanion.ui.support

import android.content.Context
import android.util.AttributeSet
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView

class MaterialCalendar : MaterialCalendarView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDateClicked(date: CalendarDay, nowSelected: Boolean) {
        if (selectionMode == SELECTION_MODE_RANGE) {
            val currentlySelectedDates = selectedDates
            // Any click at this point discards the existing selection and keeps just the clicked
            // date.
            if (currentlySelectedDates.size >= 2) {
                clearSelection()
                setDateSelected(date, true)
                dispatchOnDateSelected(date, true)
            } else {
                // selectedDates is read again after this call because the selection has just
                // changed.
                setDateSelected(date, nowSelected)
                if (selectedDates.size == 2) {
                    val firstSelectedDate = selectedDates[0]
                    val secondSelectedDate = selectedDates[1]

                    // In reverse order no range is dispatched; only a fresh copy of the earlier
                    // date stays selected, e.g. entries 10th then 5th leave just the 5th.
                    if (firstSelectedDate.isAfter(secondSelectedDate)) {
                        val newDate: CalendarDay =
                            //Create new instances
                            CalendarDay.from(secondSelectedDate.date)

                        clearSelection()
                        setDateSelected(newDate, true)
                        dispatchOnDateSelected(newDate, true)
                    } else {
                        dispatchOnRangeSelected(firstSelectedDate, secondSelectedDate)
                    }
                } else {
                    // With fewer than two dates selected, such as a first click or a deselection,
                    // a single date change is reported.
                    dispatchOnDateSelected(date, nowSelected)
                }
            }
        } else {
            super.onDateClicked(date, nowSelected)
        }
    }
}
