/*
 * A Parcelable wrapper that carries a booking URL as a single navigation argument.
 */
package com.briviza.travelcompanion.ui.addtravel.kiwipresentation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class KiwiPresentationBundle(
    val bookingUrl: String
) : Parcelable
