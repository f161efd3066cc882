/*
 * A two-button counter widget whose layout is inflated into this LinearLayout at construction. The
 * plus and minus buttons step count within a minimum and maximum. Each assignment to count reports
 * the value through countChanged and writes it into the counterValue text.
 */
package com.briviza.travelcompanion.ui.addtravel.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.briviza.travelcompanion.R
import kotlin.math.max
import kotlin.math.min

class SearchFlightsCounterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    var countChanged: ((Int) -> Unit)? = null
    private var minCount: Int = DEFAULT_MIN_COUNT
    private var maxCount: Int = DEFAULT_MAX_COUNT

    /**
     * Every set, even to an unchanged value, invokes countChanged before the text view is updated.
     */
    var count: Int = minCount
        get() = field
        set(value) {
            field = value
            countChanged?.invoke(value)
            findViewById<TextView>(R.id.counterValue).run {
                text = value.toString()
            }

        }

    init {
        LayoutInflater.from(context).inflate(R.layout.search_flights_counter_layout, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
    }

    private fun init() {
        findViewById<ImageButton>(R.id.counterPlus).setOnClickListener {
            // Clamped to maxCount: at 9 with the default range, min(10, 9) gives 9, and the setter
            // still fires.
            count = min(count + 1, maxCount)
        }

        findViewById<ImageButton>(R.id.counterMinus).setOnClickListener {
            count = max(count - 1, minCount)
        }
    }


    /**
     * Replaces the range and resets count to the new minimum, which fires countChanged.
     */
    fun setMinMax(min: Int, max: Int) {
        minCount = min
        maxCount = max
        count = minCount
    }


    companion object {
        private const val DEFAULT_MIN_COUNT = 0
        private const val DEFAULT_MAX_COUNT = 9
    }
}
