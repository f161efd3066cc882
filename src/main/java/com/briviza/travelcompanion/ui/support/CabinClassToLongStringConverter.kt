/*
 * Turns a cabin class into its localized long label by choosing a string resource and resolving it
 * through the given context.
 */
package com.briviza.travelcompanion.ui.support

import android.content.Context
import com.briviza.core.Converter
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.domain.entity.CabinClass.BUSINESS
import com.briviza.travelcompanion.domain.entity.CabinClass.ECONOMY
import com.briviza.travelcompanion.domain.entity.CabinClass.FIRST
import com.briviza.travelcompanion.domain.entity.CabinClass.PREMIUM

class CabinClassToLongStringConverter(private val context: Context) : Converter<CabinClass, String> {

    override fun convert(cabinClass: CabinClass): String {
        // The when is an expression over every CabinClass constant with no else branch, so adding
        // a constant to the enum stops this from compiling until it gets a resource here.
        val descRes = when (cabinClass) {
            ECONOMY -> R.string.bookingDetailsPicker_seatsConfiguration_travelClass_economy
            PREMIUM -> R.string.bookingDetailsPicker_seatsConfiguration_travelClass_premiumEconomy
            BUSINESS -> R.string.bookingDetailsPicker_seatsConfiguration_travelClass_business
            FIRST -> R.string.bookingDetailsPicker_seatsConfiguration_travelClass_first
        }
        return context.getString(descRes)
    }
}
