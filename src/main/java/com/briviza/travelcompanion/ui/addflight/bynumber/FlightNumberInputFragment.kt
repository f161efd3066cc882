/*
 * Shows a screen where the user types a flight number, forced to upper case and masked by a
 * regular expression as they type. The view model is shared with the host activity: its
 * fullFlightNumber feeds the field's text. The close icon and keyboard dismissal both hand control
 * to the view model, passing a callback that pops this screen off the navigation back stack. The
 * keyboard opens when the view is created and is hidden again on pause.
 */
package com.briviza.travelcompanion.ui.addflight.bynumber

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.briviza.core.RegexMaskTextWatcher
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FlightNumberInputFragment : Fragment() {

    companion object {
        @LayoutRes
        private val LAYOUT = R.layout.fragment_flight_number_input

        /**
         * The pattern allows up to three characters from A–Z and 0–9, followed by up to four
         * digits, so a value such as "BA1234" fits.
         */
        private const val REGEX_PATTERN = "([A-Z0-9]{1,3}\\d{0,4})"
    }

    /**
     * Koin's sharedViewModel scopes the instance to the activity, so other fragments of the same
     * activity see the same state.
     */
    private val viewModel by sharedViewModel<FlightByNumberViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LAYOUT, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.closeImageView)
            .setOnClickListener {
               // The fragment does not navigate here itself; it passes closeScreen as a callback
               // to the view model.
               viewModel.onCloseInputClicked(::closeScreen)
            }

        viewModel.fullFlightNumber.observe(
            viewLifecycleOwner,
            Observer<String> { setFlightNumberText(it) }
        )

        // The AllCaps filter upper-cases typed letters, so lower-case input can still match the
        // [A-Z] class in the mask.
        requireView().findViewById<AppCompatEditText>(R.id.flightNumberInput)
            .filters = arrayOf(InputFilter.AllCaps())

        requireView().findViewById<AppCompatEditText>(R.id.flightNumberInput)
            .requestFocus()
        requireView().findViewById<AppCompatEditText>(R.id.flightNumberInput)
            .addTextChangedListener(
                RegexMaskTextWatcher(
                    REGEX_PATTERN,
                    requireView().findViewById(R.id.flightNumberInput)
                )
            )

        UiUtils.showKeyboard(requireContext(), requireView().findViewById(R.id.flightNumberInput))

        // Closing the keyboard submits the entered flight number
        UiUtils.setOnKeyboardCloseListener(requireView().findViewById(R.id.flightNumberInput)) {
            viewModel.onFlightNumberInputDone(
                requireView().findViewById<AppCompatEditText>(R.id.flightNumberInput)
                    .text
                    .toString(),
                ::closeScreen
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Hiding the keyboard on pause keeps it from staying open over the previous screen after
        // popBackStack.
        UiUtils.hideKeyboard(requireContext(), requireView().findViewById(R.id.flightNumberInput))
    }

    private fun closeScreen() {
        findNavController().popBackStack()
    }

    /**
     * A null value clears the field. Otherwise the caret moves to the end of the new text, so
     * "BA12" leaves it at index 4.
     */
    private fun setFlightNumberText(flightNumber: String?) {
        if (flightNumber != null) {
            requireView().findViewById<AppCompatEditText>(R.id.flightNumberInput)
                .setText(flightNumber)
            requireView().findViewById<AppCompatEditText>(R.id.flightNumberInput)
                .setSelection(flightNumber.length)

        } else {
            requireView().findViewById<AppCompatEditText>(R.id.flightNumberInput)
                .setText("")
        }
    }

}
