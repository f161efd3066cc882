/*
 * Keeps the booking URL taken from navigation arguments and passes it to a caller-supplied opener
 * when the book action is clicked.
 */
package com.briviza.travelcompanion.ui.addtravel.kiwipresentation

import androidx.lifecycle.ViewModel

class KiwiPresentationViewModel: ViewModel() {

    private var bookingUrl: String = ""
    private var isBookButtonClicked = false

    fun onArgsFetched(argumentBundle: KiwiPresentationBundle) {
        isBookButtonClicked = false
        bookingUrl = argumentBundle.bookingUrl
    }

    fun onBookTravelClick(openUrl: (String) -> Unit) {
        // An empty URL makes the click do nothing, including the initial value before
        // onArgsFetched runs.
        if (bookingUrl.isNotEmpty()) {
            isBookButtonClicked = true
            openUrl(bookingUrl)
        }
    }
}
