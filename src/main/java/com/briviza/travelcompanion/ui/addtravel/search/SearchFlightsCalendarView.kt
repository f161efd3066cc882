/*
 * A compound view that lets the user pick flight dates on a MaterialCalendarView, either a single
 * outbound day or a start-to-end range, with two buttons switching the trip type. The constructor
 * sets a default start two weeks ahead and inflates the layout. onFinishInflate then builds the
 * day decorators, wires the listeners and switches to round trip, in that order, because listeners
 * and trip changes touch the lateinit decorators. Every selection change, whether from a tap or
 * from updateSelectedDates, goes through updateTripDates, which stores startDate and endDate and
 * reports them with the current trip type through onDatesChanged.
 */
package com.briviza.travelcompanion.ui.addtravel.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addtravel.search.decorator.RangeBoundaryDayDecorator
import com.briviza.travelcompanion.ui.addtravel.search.decorator.RangeSelectedDayDecorator
import com.briviza.travelcompanion.ui.addtravel.search.decorator.SingleDayDecorator
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import kotlinx.android.synthetic.main.search_flights_calendar_layout.view.*
import java.util.Calendar
import java.util.Date

class SearchFlightsCalendarView : ConstraintLayout {

    /**
     * The four decorators are lateinit and set in setupViews, so any call that updates them before
     * onFinishInflate throws.
     */
    private lateinit var singleDayDecorator: SingleDayDecorator
    private lateinit var selectedRangeDayDecorator: RangeSelectedDayDecorator
    private lateinit var startSelectedDayDecorator: RangeBoundaryDayDecorator
    private lateinit var endSelectedDayDecorator: RangeBoundaryDayDecorator

    var startDate: Date
    var endDate: Date? = null
    /**
     * Starts as ONE_WAY so that the ROUND request in onFinishInflate passes the equality guard in
     * updateTripType and applies the round-trip selection.
     */
    private var tripType = TripType.ONE_WAY
    var isOneWay = false

    // first - start date (always in the future) 2nd - end date (null for tripType = one_way)
    var onDatesChanged: ((startDate: Date, endDate: Date?, tripType: TripType) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Example: if today is day 0, the initial start is day 14.
        startDate = Calendar.getInstance().apply { add(Calendar.DATE, DEFAULT_TRIP_DAY_SHIFT) }.time
        LayoutInflater.from(context).inflate(R.layout.search_flights_calendar_layout, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupViews()
        initListeners()
        // With the default start on day 14, this selects a range that ends on day 21, which is
        // DEFAULT_TRIP_DURATION later.
        updateTripType(TripType.ROUND)
    }

    private fun setupViews() {
        ContextCompat.getDrawable(context, R.drawable.calendar_single_selector)!!.let {
            singleDayDecorator = SingleDayDecorator(it)
        }
        ContextCompat.getDrawable(context, R.drawable.calendar_mid_selector)!!.let {
            selectedRangeDayDecorator = RangeSelectedDayDecorator(it)
        }
        ContextCompat.getDrawable(context, R.drawable.calendar_start_selector)!!.let {
            startSelectedDayDecorator = RangeBoundaryDayDecorator(it)
        }
        ContextCompat.getDrawable(context, R.drawable.calendar_end_selector)!!.let {
            endSelectedDayDecorator = RangeBoundaryDayDecorator(it)
        }

        searchFlightsCalendar.addDecorator(singleDayDecorator)
        searchFlightsCalendar.addDecorator(selectedRangeDayDecorator)
        searchFlightsCalendar.addDecorator(startSelectedDayDecorator)
        searchFlightsCalendar.addDecorator(endSelectedDayDecorator)

        // Days before today cannot be picked.
        searchFlightsCalendar.state().edit()
            .setMinimumDate(CalendarDay.today())
            .commit()
    }

    private fun initListeners() {
        searchFlightsRoundtrip.setOnClickListener {
            updateTripType(TripType.ROUND)
        }
        searchFlightsOneWay.setOnClickListener {
            updateTripType(TripType.ONE_WAY)
        }
        searchFlightsCalendar.setOnRangeSelectedListener { widget, dates ->
            if (dates.isNotEmpty()) {
                // A range of one day reports the same date as both start and end.
                updateTripDates(dates.first().date, dates.lastOrNull()?.date)
            }

            selectedRangeDayDecorator.updateSelectedRange(dates)
            startSelectedDayDecorator.updateDate(dates.firstOrNull())
            endSelectedDayDecorator.updateDate(dates.lastOrNull())

            widget.invalidateDecorators()
        }
        searchFlightsCalendar.setOnDateChangedListener { widget, date, selected ->
            if (widget.selectionMode == MaterialCalendarView.SELECTION_MODE_RANGE && !selected) {
                widget.selectedDate = date
            }
            // A single tap begins a new pick, so the old range highlight is cleared and the end
            // date is reported as null.
            clearRangeSelection()
            updateTripDates(date.date)
            widget.invalidateDecorators()
        }
    }

    private fun updateTripType(newType: TripType) {
        // Clicking the button that is already active does nothing, so the current dates are not
        // reset.
        if (tripType == newType) return
        tripType = newType
        if (newType == TripType.ONE_WAY) {
            isOneWay = true
            searchFlightsRoundtrip.isSelected = false
            searchFlightsOneWay.isSelected = true
            searchFlightsCalendar.selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
            // tripType is assigned above, before this call, so updateSelectedDates takes the
            // matching branch and the callback reports the new type.
            updateSelectedDates(startDate)
        } else {
            isOneWay = false
            searchFlightsRoundtrip.isSelected = true
            searchFlightsOneWay.isSelected = false
            searchFlightsCalendar.selectionMode = MaterialCalendarView.SELECTION_MODE_RANGE
            // Switching to round trip keeps the current start and always resets the end to one
            // week after it.
            updateSelectedDates(startDate, getDefaultEndDate())
        }
    }

    fun updateSelectedDates(fromDate: Date, toDate: Date? = null) {
        if (tripType == TripType.ONE_WAY) {
            searchFlightsCalendar.setSelectedDate(fromDate)
            clearRangeSelection()
            updateTripDates(fromDate)
        } else {
            // The fields are updated first because selectRange below reads startDate and endDate
            // rather than the parameters.
            updateTripDates(fromDate, toDate)
            searchFlightsCalendar.selectRange(CalendarDay.from(startDate), CalendarDay.from(endDate))
            // Scrolls the calendar to the month that holds the start date.
            searchFlightsCalendar.currentDate = CalendarDay.from(startDate)
        }
    }

    private fun clearRangeSelection() {
        selectedRangeDayDecorator.updateSelectedRange(null)
        startSelectedDayDecorator.updateDate(null)
        endSelectedDayDecorator.updateDate(null)
        searchFlightsCalendar.invalidateDecorators()
    }

    /**
     * Example: a start on day 14 gives an end on day 21.
     */
    private fun getDefaultEndDate(): Date {
        return Calendar.getInstance()
            .apply {
                time = startDate
                add(Calendar.DATE, DEFAULT_TRIP_DURATION)
            }.time
    }

    private fun updateTripDates(fromDate: Date, toDate: Date? = null) {
        startDate = fromDate
        endDate = toDate
        onDatesChanged?.invoke(fromDate, toDate, tripType)
    }

    enum class TripType {
        ONE_WAY, ROUND
    }

    companion object {
        private const val DEFAULT_TRIP_DURATION = 7 // 1 week
        private const val DEFAULT_TRIP_DAY_SHIFT = 14 // 2 weeks
    }
}
