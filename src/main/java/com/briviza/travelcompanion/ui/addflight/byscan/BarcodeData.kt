/*
 * Parses a fixed-width boarding-pass barcode string into one FlightInfo per flight leg it encodes.
 * All reads go through getString, which takes the next fieldLength characters at the shared cursor
 * current, advances the cursor and trims the result. The order of property initializers and
 * statements in init therefore fixes each field's offset. All parsing happens in the constructor,
 * and getFlightInfos then returns the list it built.
 */
package com.briviza.travelcompanion.ui.addflight.byscan

import android.annotation.SuppressLint

import com.briviza.travelcompanion.domain.entity.FlightInfo
import com.briviza.travelcompanion.ui.addflight.CarrierCodeConverter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class BarcodeData(private val barcodeString: String) {
    private var current: Int = 0
    /**
     * Property initializers and init run top to bottom, so this reads character 0 and current must
     * be declared above it.
     */
    private var formatCode: String = getString(1)
    private var passengerFirstName: String = ""
    private var passengerLastName: String = ""
    private var ticketIndicator: String = ""
    private val flightInfos = ArrayList<FlightInfo>()

    init {
        // This is the number of legs; a non-digit throws NumberFormatException, and 0 yields an
        // empty list.
        val nbFF = getString(1).toInt()
        val name = getString(20)
        if (!name.contains("/")) {
            passengerLastName = name
        } else {
            val nameList = name.split("/", limit = 2)
            passengerLastName = nameList[0]
            passengerFirstName = nameList[1]
        }
        ticketIndicator = getString(1)

        // multiple flights can be put in the barcode
        for (i in 0 until nbFF) {
            current += 7
            val outpoint = getString(3)
            val inpoint = getString(3)
            val airlineCode = CARRIER_CODE_CONVERTER.convert(getString(3))
            val flightNumber = getString(5).trimStart('0')
            val dayAtoi = getString(3).toInt()
            @SuppressLint("SimpleDateFormat")
            val formatter = SimpleDateFormat(FlightByScanViewModel.FLIGHT_REQUEST_DATE_FORMAT, Locale.US)
            val calendar: Calendar = Calendar.getInstance()
            // The day-of-year field has no year. For example, if today is day 360 and the field
            // says 5, then 360 - 5 = 355 > 2, so the date is placed next year. If today is 100 and
            // the field says 99, the gap of 1 keeps this year.
            if (calendar.get(Calendar.DAY_OF_YEAR) - dayAtoi  > 2)
                calendar.add(Calendar.YEAR, 1)
            calendar.set(Calendar.DAY_OF_YEAR, dayAtoi)
            val departureDate = formatter.format(calendar.time)
            current += 1
            val cabin = getString(4).trimStart('0')
            current += 5
            current += 1
            // length of the variable-size section that follows, in hex
            val length = getString(2).toInt(16)
            current += length

            flightInfos.add(FlightInfo(airlineCode, flightNumber, departureDate, outpoint, inpoint, cabin.trimStart('0')))
        }
    }

    /**
     * substring throws StringIndexOutOfBoundsException when the barcode is shorter than the field
     * being read.
     */
    private fun getString(fieldLength: Int): String {
        val temp = barcodeString.substring(current, current + fieldLength)
        current += fieldLength
        return temp.trim { it <= ' ' }
    }

    fun getFlightInfos(): ArrayList<FlightInfo> {
        return flightInfos
    }
    companion object {
        private val CARRIER_CODE_CONVERTER = CarrierCodeConverter()
    }
}
