/*
 * Builds a DatePickerDialog that opens on initDate, or on the current moment when initDate is
 * null. The dialog is limited to the range minDate..maxDate and passes the chosen day to
 * onDateSelected. The dates are read once, in build().
 */
package com.briviza.travelcompanion.ui.addflight

import android.app.DatePickerDialog
import android.content.Context
import com.briviza.core.Builder
import com.briviza.travelcompanion.R
import java.util.Calendar
import java.util.Date

class FlightDatePickerDialogBuilder(private val context: Context) : Builder<DatePickerDialog> {

  var initDate: Date? = null
  /**
   * The default is the moment the builder is created, so earlier days stay blocked unless this is
   * overwritten.
   */
  var minDate: Date = Date()
  var maxDate: Date? = null

  var onDateSelected: ((Date) -> Unit)? = null

  override fun build(): DatePickerDialog = Calendar.getInstance().apply {
    this.time = this@FlightDatePickerDialogBuilder.initDate ?: Date()
  }.run {

    // The listener writes year, month and day into the same Calendar, so the time of day from
    // initDate, or from the current moment, is kept.
    DatePickerDialog(context, R.style.AppDatePicker, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
      this@run[year, month] = dayOfMonth

      // onDateSelected is read when a date is picked, not at build time, so it may be set after
      // build().
      onDateSelected?.invoke(time)
    }, this[Calendar.YEAR], this[Calendar.MONTH], this[Calendar.DAY_OF_MONTH]).apply {
      this.datePicker.minDate = this@FlightDatePickerDialogBuilder.minDate.time
      // The upper limit is applied only when maxDate is set; otherwise the picker has no maximum.
      this@FlightDatePickerDialogBuilder.maxDate?.let {
        this.datePicker.maxDate = it.time
      }
    }
  }

}
