/*
 * Shows a price amount as a whole number, rounded to the nearest integer, e.g. 12.5 becomes 13;
 * NaN makes roundToInt throw.
 */
package com.briviza.travelcompanion.ui.support

import com.briviza.core.Converter
import kotlin.math.roundToInt

class PriceAmountToStringConverter : Converter<Float, String> {
    override fun convert(priceAmount: Float) =
            priceAmount.roundToInt().toString()
}
