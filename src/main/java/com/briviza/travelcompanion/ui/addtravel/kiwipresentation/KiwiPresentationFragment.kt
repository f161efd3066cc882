/*
 * Shows a presentation screen that passes its navigation bundle to the view model once the view
 * exists and offers close, cancel and book buttons. Close and cancel only pop the back stack. Book
 * hands openBrowser to the view model as a callback that takes a URL. openBrowser opens the URL in
 * an external app and then leaves this screen.
 */
package com.briviza.travelcompanion.ui.addtravel.kiwipresentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.briviza.travelcompanion.R
import kotlinx.android.synthetic.main.fragment_kiwi_presentation.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class KiwiPresentationFragment : Fragment() {
    private val viewModel: KiwiPresentationViewModel by viewModel()
    private val args: KiwiPresentationFragmentArgs by navArgs()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kiwi_presentation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs each time the view is recreated, so the view model receives the
        // bundle again each time.
        viewModel.onArgsFetched(args.kiwiPresentationBundle)

        closeKiwiButton.setOnClickListener {
            findNavController().popBackStack()
        }

        cancelKiwiButton.setOnClickListener {
            findNavController().popBackStack()
        }

        bookTravelButton.setOnClickListener {
            // Passing a function reference lets the view model choose whether to open a URL and
            // which one.
            viewModel.onBookTravelClick(::openBrowser)
        }


    }

    /**
     * If no app handles ACTION_VIEW, nothing is opened and the back stack pop is skipped.
     */
    fun openBrowser(bookingUrl: String) {

        Intent(Intent.ACTION_VIEW, Uri.parse(bookingUrl)).also {
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
                return
            }
            // The pop runs only after the external app has started, so going back from it skips
            // this screen.
            findNavController().popBackStack()

        }
    }
}
