/*
 * Shows an entry status as a white text tag whose label and background come from two map-backed
 * converters, and hides itself for UNKNOWN.
 */
package com.briviza.travelcompanion.ui.support

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.briviza.core.Converter
import com.briviza.core.converter.MappedValueConverter
import com.briviza.core.utils.UiUtils.hide
import com.briviza.core.utils.UiUtils.show
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.EntryStatus
import com.briviza.travelcompanion.domain.entity.EntryStatus.COMPLETELY_CLOSED
import com.briviza.travelcompanion.domain.entity.EntryStatus.NO_RESTRICTION
import com.briviza.travelcompanion.domain.entity.EntryStatus.PARTIALLY_CLOSED
import com.briviza.travelcompanion.domain.entity.EntryStatus.UNKNOWN

class EntryStatusTagView : AppCompatTextView {

    /**
     * Property initializers run before any secondary constructor body, so both converters exist
     * when the constructors call setStatus.
     */
    private val statusToStringConverter = EntryStatusToStringConverter(context)
    private val statusToDrawableResConverter = EntryStatusToBackgroundResConverter()

    constructor(context: Context) : super(context) {
        setTextColor(ContextCompat.getColor(context, R.color.white))
        // Every constructor starts in the UNKNOWN state, so a new tag is hidden until a known
        // status is set.
        setStatus(UNKNOWN)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setStatus(UNKNOWN)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setStatus(UNKNOWN)
    }

    /**
     * Only a known status is converted; UNKNOWN just hides the tag, so the UNKNOWN map entries are
     * never read from here.
     */
    fun setStatus(entryStatus: EntryStatus) {
        if (entryStatus == UNKNOWN) {
            hide()
        } else {
            // findViewById on this text view can match only the view itself, so these lookups work
            // only when the tag carries the travelStatus id.
            findViewById<EntryStatusTagView>(R.id.travelStatus).text = statusToStringConverter.convert(entryStatus)
            findViewById<EntryStatusTagView>(R.id.travelStatus).setBackgroundResource(statusToDrawableResConverter.convert(entryStatus))
            show()
        }
    }

    /**
     * Maps a status to a string resource id, then resolves it with the view's context.
     */
    private class EntryStatusToStringConverter(private val context: Context) : Converter<EntryStatus, String> {

        override fun convert(entryStatus: EntryStatus): String = MAP_CONVERTER.convert(entryStatus).let(context::getString)

        private companion object {
            val MAPPING = mapOf(
                UNKNOWN to R.string.travelTab_unknown,
                NO_RESTRICTION to R.string.travelTab_open,
                PARTIALLY_CLOSED to R.string.travelTab_partiallyOpen,
                COMPLETELY_CLOSED to R.string.travelTab_closed
            )
            val MAP_CONVERTER = MappedValueConverter(MAPPING)
        }
    }

    /**
     * Returns a drawable resource id; UNKNOWN and NO_RESTRICTION share the same background.
     */
    private class EntryStatusToBackgroundResConverter : Converter<EntryStatus, Int> {

        override fun convert(entryStatus: EntryStatus): Int = MAP_CONVERTER.convert(entryStatus)

        private companion object {
            val MAPPING = mapOf(
                UNKNOWN to R.drawable.entry_status_open_background,
                NO_RESTRICTION to R.drawable.entry_status_open_background,
                PARTIALLY_CLOSED to R.drawable.entry_status_partially_open_background,
                COMPLETELY_CLOSED to R.drawable.entry_status_closed_background
            )
            val MAP_CONVERTER = MappedValueConverter(MAPPING)
        }
    }
}
