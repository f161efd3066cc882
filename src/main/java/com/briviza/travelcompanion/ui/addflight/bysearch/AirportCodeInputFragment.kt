/*
 * Lets the user type airport text and pick one airport from the search results. Each text change
 * clears the result list and cancels pending requests on the shared view model. When the text is
 * long enough, it starts a new search, and three callbacks drive the spinner and the list. Picking
 * an airport reports its code as the origin or the destination, depending on the inputType
 * argument, and then pops this screen off the back stack.
 */
package com.briviza.travelcompanion.ui.addflight.bysearch

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.briviza.core.RegexMaskTextWatcher
import com.briviza.core.domain.entity.Airport
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import kotlinx.android.synthetic.main.fragment_airport_input.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AirportCodeInputFragment : Fragment() {

  private val args: AirportCodeInputFragmentArgs by navArgs()
  /**
   * Scoped to the host activity through Koin, so the codes reported here stay in a view model that
   * outlives this fragment.
   */
  private val viewModel: FlightBySearchViewModel by sharedViewModel()

  private val airportsAdapter = AirportsAdapter()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
    inflater.inflate(LAYOUT, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    closeImageView.setOnClickListener {
      viewModel.onCloseInputClicked { closeScreen() }
    }

    // Any inputType other than TYPE_ORIGIN_AIRPORT gets the destination title.
    inputTitle.text = if (args.inputType == TYPE_ORIGIN_AIRPORT)
      getString(R.string.addFlightBySearch_fromViewTitle)
    else
      getString(R.string.addFlightBySearch_toViewTitle)

    airportsAdapter.airportItemClick = { airport ->
      onAirportItemClicked(airport)
    }

    recyclerView.adapter = airportsAdapter

    airportInput.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {}

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      // Runs on every edit, including the setText of initInput below, so a prefilled value starts
      // a search at once.
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged(s.toString())
      }
    })

    airportInput.requestFocus()

    // Add regex mask to the input
    airportInput.addTextChangedListener(RegexMaskTextWatcher(REGEX_PATTERN, airportInput))

    UiUtils.showKeyboard(requireContext(), airportInput)
    // Closing the keyboard hands control to the view model, which decides whether closeScreen
    // runs.
    UiUtils.setOnKeyboardCloseListener(airportInput) {
      viewModel.onAirportInputDone { closeScreen() }
    }

    // If there is a previously entered airport, set it!
    args.initInput?.let {
      airportInput.setText(it)
      // Puts the cursor after the prefilled text so that typing continues from the end.
      airportInput.setSelection(it.length)
    }
  }

  override fun onPause() {
    super.onPause()
    UiUtils.hideKeyboard(requireContext(), airportInput)
  }

  private fun onTextChanged(text: String) {
    // Old results and the spinner are cleared on every change, even for short text. For example,
    // typing "L" and then "LO" starts only one search, for "LO", because one character is below
    // MIN_SEARCH_STRING_LENGTH.
    airportsAdapter.setItems(emptyList())
    viewModel.cancelRequests()
    UiUtils.hide(progress_bar)
    if (text.length >= MIN_SEARCH_STRING_LENGTH) {
      viewModel.loadAirportsFromText(
        text,
        ::onAirportsLoaded,
        ::onAirportsLoading,
        ::onAirportsError
      )
    }
  }

  /**
   * Shows the spinner while a search is in progress; onAirportsLoaded and onAirportsError both
   * hide it again.
   */
  private fun onAirportsLoading() {
    UiUtils.show(progress_bar)
  }

  private fun onAirportsLoaded(items: List<Airport>) {
    UiUtils.hide(progress_bar)
    airportsAdapter.setItems(items)
  }

  private fun onAirportsError() {
    UiUtils.hide(progress_bar)
  }

  private fun onAirportItemClicked(airport: Airport) {
    UiUtils.hideKeyboard(requireContext(), airportInput)

    // The condition is inverted, so every type except TYPE_ORIGIN_AIRPORT is treated as a
    // destination, matching the title choice.
    if (args.inputType != TYPE_ORIGIN_AIRPORT) {
      viewModel.onDestinationAirportCodeInputDone(airport.code)
    } else {
      viewModel.onOriginAirportCodeInputDone(airport.code)
    }
    // Cancels any search still running before the screen is popped.
    viewModel.cancelRequests()
    closeScreen()
  }

  internal fun closeScreen() {
    findNavController().popBackStack()
  }

  companion object {
    private const val REGEX_PATTERN = ".*"
    private const val MIN_SEARCH_STRING_LENGTH = 2

    const val TYPE_ORIGIN_AIRPORT = 0
    const val TYPE_DESTINATION_AIRPORT = 1

    private val LAYOUT = R.layout.fragment_airport_input
  }
}
