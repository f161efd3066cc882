/*
 * Lets the user type origin and destination airports, shows matching airports from a shared
 * TravelTabViewModel in a list, and leaves the screen when a choice is made or input ends.
 * onViewCreated sets up both inputs before observing the airports, because the airport observers
 * pass the TextChangedListener fields that those setup calls assign. Typing goes to the view
 * model's text handlers, and its foundAirports resource drives the progress bar and the list. The
 * selectedInput value, first taken from the navigation argument, decides which field gets focus
 * and keyboard, and which keyboard closeScreen hides.
 */
package com.briviza.travelcompanion.ui.travel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.briviza.core.TextChangedListener
import com.briviza.core.domain.entity.Airport
import com.briviza.core.rx.Resource
import com.briviza.core.ui.OnFocusChangeListenerToLambdaAdapter
import com.briviza.core.utils.UiUtils
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addflight.bysearch.AirportsAdapter
import kotlinx.android.synthetic.main.fragment_travel_airports_input.*
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TravelAirportsInputFragment : Fragment() {

    private val args: TravelAirportsInputFragmentArgs by navArgs()

    /**
     * Obtained through Koin's sharedViewModel, so the instance belongs to the host activity rather
     * than to this fragment, and what is chosen here stays available after the screen is popped.
     */
    internal val viewModel: TravelTabViewModel by sharedViewModel(
    )

    /**
     * Assigned in configOriginInput (and its twin in configDestinationInput); reading either
     * before those calls throws, which is why they run before the airport observers.
     */
    private lateinit var originTextChangedListener: TextChangedListener
    private lateinit var destinationTextChangedListener: TextChangedListener

    private val airportsAdapter = AirportsAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_travel_airports_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeImageView.setOnClickListener { closeScreen() }
        // Tied to viewLifecycleOwner, so the callback is removed with the view; routing back
        // through closeScreen hides the keyboard before popping.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            AirportsInputOnBackPressedCallback()
        )

        // clear destination text button
        clearTextImageView.setOnClickListener { destinationEditText.text?.clear() }

        configOriginInput()
        configDestinationInput()

        // Pushed before observing, so the first selectedInput emission focuses the field requested
        // by the caller.
        viewModel.onSelectedInputChanged(args.selectedInput)
        viewModel.selectedInput.observe(viewLifecycleOwner) { selectedInput ->
            selectedInput?.let { openKeyboard(it) }
        }

        viewModel.originAirport.observe(viewLifecycleOwner, Observer { airport ->
            UiUtils.updateText(
                editText = originEditText,
                newTextValue = AIRPORT_TO_STRING_CONVERTER.convert(airport),
                textChangedListener = originTextChangedListener
            )
        })
        viewModel.destinationAirport.observe(viewLifecycleOwner, Observer { airport ->
            UiUtils.updateText(
                editText = destinationEditText,
                newTextValue = AIRPORT_TO_STRING_CONVERTER.convert(airport),
                textChangedListener = destinationTextChangedListener
            )
        })

        airportsRecyclerView.adapter = airportsAdapter
        viewModel.foundAirports.observe(viewLifecycleOwner, Observer { result ->
            onAirportsSearchResult(result)
        })
        // The view model gets closeScreen as a callback, so closing happens only when it invokes
        // it.
        airportsAdapter.airportItemClick = { airport ->
            viewModel.onFoundAirportSelected(airport) {
                closeScreen()
            }
        }
    }

    private fun configOriginInput() {
        originTextChangedListener = TextChangedListener(originEditText).apply {
            // Each change first toggles the title, then hands the text to the view model, whose
            // search results come back through foundAirports.
            setOnTextChanged {
                updateOriginViewsVisibility(it)
                viewModel.onOriginAirportTextChanged(it)
            }
        }
        // Closing the keyboard does not close the screen directly; onInputDone decides whether to
        // call closeScreen.
        UiUtils.setOnKeyboardCloseListener(originEditText) {
            viewModel.onInputDone { closeScreen() }
        }

        // Only gaining focus is reported, with the field's current text, so the view model knows
        // which input the next search belongs to; losing focus is ignored.
        originEditText.setOnFocusChangeListener(OnFocusChangeListenerToLambdaAdapter { hasFocus ->
            if (hasFocus) {
                viewModel.onSelectedInputChanged(
                    selectedInput = SelectedInput.ORIGIN,
                    textInSelectedInput = originEditText.text.toString()
                )
            }
        })

        travel_origin.setOnClickListener {
            viewModel.loadLocation()
        }

        // Attached after the focus and keyboard listeners are set, as the last step of the origin
        // setup.
        originEditText.addTextChangedListener(originTextChangedListener)
    }

    private fun updateOriginViewsVisibility(originInputText: String) {
        if (originInputText.isNotEmpty()) {
            originTitle.visibility = View.VISIBLE
        } else {
            originTitle.visibility = View.GONE
        }
    }

    private fun configDestinationInput() {
        destinationTextChangedListener = TextChangedListener(destinationEditText).apply {
            setOnTextChanged {
                updateDestinationViewsVisibility(it)
                viewModel.onDestinationAirportTextChanged(it)
            }
        }
        UiUtils.setOnKeyboardCloseListener(destinationEditText) {
            viewModel.onInputDone { closeScreen() }
        }

        destinationEditText.setOnFocusChangeListener(OnFocusChangeListenerToLambdaAdapter { hasFocus ->
            if (hasFocus) {
                viewModel.onSelectedInputChanged(
                    selectedInput = SelectedInput.DESTINATION,
                    textInSelectedInput = destinationEditText.text.toString()
                )
            }
        })

        destinationEditText.addTextChangedListener(destinationTextChangedListener)
    }

    /**
     * Both the title and the clear button follow the text: for "LHR" both are visible, for "" both
     * are gone.
     */
    private fun updateDestinationViewsVisibility(destinationInputText: String) {
        if (destinationInputText.isNotEmpty()) {
            destinationTitle.visibility = View.VISIBLE
            clearTextImageView.visibility = View.VISIBLE
        } else {
            destinationTitle.visibility = View.GONE
            clearTextImageView.visibility = View.GONE
        }
    }

    /**
     * Focus is requested before showing the keyboard so the keyboard targets the chosen field.
     */
    private fun openKeyboard(selectedInput: SelectedInput) {
        when (selectedInput) {
            SelectedInput.ORIGIN -> {
                originEditText.requestFocus()
                UiUtils.showKeyboard(requireContext(), originEditText)
            }
            SelectedInput.DESTINATION -> {
                destinationEditText.requestFocus()
                UiUtils.showKeyboard(requireContext(), destinationEditText)
            }
        }
    }

    internal fun closeScreen() {
        // A null selection skips hiding the keyboard but the screen is still popped.
        when (viewModel.selectedInput.value) {
            SelectedInput.ORIGIN -> UiUtils.hideKeyboard(requireContext(), originEditText)
            SelectedInput.DESTINATION -> UiUtils.hideKeyboard(requireContext(), destinationEditText)
            else -> {
                /* nothing to do here */
            }
        }

        findNavController().popBackStack()
    }

    /**
     * Success shows the data and hides the spinner; Loading empties the list and shows it; Error
     * empties the list and hides it; any other Resource type leaves the views unchanged.
     */
    private fun onAirportsSearchResult(searchResult: Resource<List<Airport>>) {
        if (searchResult is Resource.Success) {
            UiUtils.hide(progressBar)
            airportsAdapter.setItems(searchResult.data)
        } else if (searchResult is Resource.Loading) {
            airportsAdapter.setItems(emptyList())
            UiUtils.show(progressBar)
        } else if (searchResult is Resource.Error) {
            airportsAdapter.setItems(emptyList())
            UiUtils.hide(progressBar)
        }
    }

    companion object {
        /**
         * One converter instance is shared by every instance of the fragment.
         */
        private val AIRPORT_TO_STRING_CONVERTER = AirportToStringConverter()
    }

    /**
     * Created enabled and never disabled, so every back press is consumed here while the view
     * exists.
     */
    private inner class AirportsInputOnBackPressedCallback :
        OnBackPressedCallback(
            /* enabled by default */ true
        ) {
        override fun handleOnBackPressed() {
            closeScreen()
        }
    }
}
