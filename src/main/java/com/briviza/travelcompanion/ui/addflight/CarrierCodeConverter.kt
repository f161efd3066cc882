package com.briviza.travelcompanion.ui.addflight

import retrofit2.Converter

class CarrierCodeConverter : Converter<String, String> {

  companion object {
    private const val EASY_JET_IATA_CODE = "U2"
    private val EASY_JET_ICAO_CODES = listOf("EZY", "EZS", "EJU")
  }

  /**
   * Never returns null. Any code outside the three listed passes through unchanged.
   */
  override fun convert(carrierCode: String): String = if (EASY_JET_ICAO_CODES.contains(carrierCode)) {
    // EasyJet ICAO codes are mapped to the IATA code
    EASY_JET_IATA_CODE
  } else {
    carrierCode
  }

}
