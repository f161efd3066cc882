/*
 * Builds a price label from the amount text followed by the currency symbol, with a superscript
 * span over the symbol. Amount and symbol text come from two converters held in the companion and
 * shared by all instances; the span covers only the characters after the amount.
 */
package com.briviza.travelcompanion.ui.support

import android.text.SpannableString
import android.text.Spanned
import com.briviza.core.Converter
import com.briviza.travelcompanion.domain.entity.Price

class PriceToSuperscriptSymbolSpannableConverter : Converter<Price, SpannableString> {
    override fun convert(price: Price): SpannableString {
        val priceAmountString = PRICE_AMOUNT_TO_STRING_CONVERTER.convert(price.amount)
        val priceCurrencyString = CURRENCY_TO_SYMBOL_CONVERTER.convert(price.currency)
        val priceText = priceAmountString + priceCurrencyString
        return SpannableString(priceText).apply {
            // The span runs from the end of the amount to the end of the text, so "120" plus a
            // one-character symbol has the span over index 3 to 4.
            setSpan(topSuperscriptSpan, priceAmountString.length, priceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        private val CURRENCY_TO_SYMBOL_CONVERTER = CurrencyToSymbolConverter()
        private val PRICE_AMOUNT_TO_STRING_CONVERTER = PriceAmountToStringConverter()
        private const val SUPERSCRIPT_SCALE_FACTOR = 0.7f
        private const val SUPERSCRIPT_SHIFT = 0.3f
    }

    /**
     * This one span object, built from the scale and shift constants, is attached to every string
     * this instance produces.
     */
    private val topSuperscriptSpan = TopAlignSuperscriptSpan(SUPERSCRIPT_SCALE_FACTOR, SUPERSCRIPT_SHIFT)
}
