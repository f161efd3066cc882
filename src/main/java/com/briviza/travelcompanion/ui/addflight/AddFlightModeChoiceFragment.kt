/*
 * Shows a chooser with three ways to add a flight (by number, scan or search) on blurred panels,
 * and can jump straight to one of them based on the addMode argument. The jump happens only once
 * per fragment. A flag kept in the instance state stops it from firing again when the view is
 * rebuilt after the user returns from the target screen or after a configuration change. Every
 * option, whether tapped or chosen automatically, passes the same trip arguments on unchanged.
 */
package com.briviza.travelcompanion.ui.addflight

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewOutlineProvider

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addflight.AddFlightMode.BY_NUMBER
import com.briviza.travelcompanion.ui.addflight.AddFlightMode.BY_SCAN
import com.briviza.travelcompanion.ui.addflight.AddFlightMode.BY_SEARCH
import com.briviza.travelcompanion.ui.addflight.AddFlightMode.LET_USER_CHOOSE
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

class AddFlightModeChoiceFragment : Fragment(R.layout.fragment_add_flight_mode_choice) {

    companion object {
        private const val LOG_TAG = "AddFlightModeFragment"
        private const val BLUR_RADIUS = 20f
        private const val KEY_ADD_MODE_HANDLED = "isAddModeHasBeenHandled"
    }

    private val args: AddFlightModeChoiceFragmentArgs by navArgs()

    /**
     * Guards openDefaultMode; it is restored in onCreate and saved in onSaveInstanceState, so the
     * flag survives view and activity recreation.
     */
    private var isAddModeHasBeenHandled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A first start has no bundle, so the flag is false and the default mode opens once.
        isAddModeHasBeenHandled =
            savedInstanceState?.getBoolean(KEY_ADD_MODE_HANDLED, false) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_ADD_MODE_HANDLED, isAddModeHasBeenHandled)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!isAddModeHasBeenHandled) {
            // The flag is set before navigating, so the rebuilt view seen on return from the
            // target screen finds it true and shows the chooser instead of jumping again.
            isAddModeHasBeenHandled = true
            openDefaultMode(args.addMode)
        }

        // Tapping a blurred panel opens the same destination that the matching addMode would open
        // automatically.
        requireView().findViewById<BlurView>(R.id.addByNumberBlurLayout).setOnClickListener {
            openAddFlightToAddByNumberScreen()
        }

        requireView().findViewById<BlurView>(R.id.addByScanBlurLayout).setOnClickListener {
            openAddFlightToAddByScan()
        }

        requireView().findViewById<BlurView>(R.id.addBySearchBlurLayout).setOnClickListener {
            openAddFlightToAddBySearch()
        }

        setupBlurs()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so coming back from a sub-screen counts as another showing.
        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.ADD_FLIGHT)
    }

    private fun openDefaultMode(addFlightMode: AddFlightMode) {
        when (addFlightMode) {
            // With LET_USER_CHOOSE the chooser simply stays on screen.
            LET_USER_CHOOSE -> Unit // ignore
            BY_NUMBER -> openAddFlightToAddByNumberScreen()
            BY_SCAN -> openAddFlightToAddByScan()
            BY_SEARCH -> openAddFlightToAddBySearch()
            else -> Log.w(LOG_TAG, "Unhandled default AddFlightMode='$addFlightMode'!")
        }
    }

    private fun openAddFlightToAddByNumberScreen() {
        // isAddingNewTrip, tripId and isReturnTrip are forwarded as received; the two other routes
        // below pass the same values.
        val action =
            AddFlightModeChoiceFragmentDirections.actionAddFlightToAddByNumber(
                args.isAddingNewTrip,
                args.tripId,
                args.isReturnTrip
            )
        findNavController().navigate(action)
    }

    private fun openAddFlightToAddByScan() {
        val action =
            AddFlightModeChoiceFragmentDirections.actionAddFlightToAddByScan(
                args.isAddingNewTrip,
                args.tripId,
                args.isReturnTrip
            )
        findNavController().navigate(action)
    }

    private fun openAddFlightToAddBySearch() {
        val action =
            AddFlightModeChoiceFragmentDirections.actionAddFlightToAddBySearch(
                args.isAddingNewTrip,
                args.tripId,
                args.isReturnTrip
            )
        findNavController().navigate(action)
    }

    private fun setupBlurs() {
        setupBlur(requireView().findViewById(R.id.addByNumberBlurLayout))
        setupBlur(requireView().findViewById(R.id.addBySearchBlurLayout))
        setupBlur(requireView().findViewById(R.id.addByScanBlurLayout))
    }

    private fun setupBlur(blurView: BlurView) {
        // Clipping to the background outline keeps the blurred content inside the panel's
        // background shape.
        blurView.outlineProvider = ViewOutlineProvider.BACKGROUND
        blurView.clipToOutline = true
        // The blur samples the root layout behind the panel, with radius BLUR_RADIUS of 20.
        blurView.setupWith(requireView().findViewById<ConstraintLayout>(R.id.rootLayout))
            .setBlurAlgorithm(RenderScriptBlur(requireContext()))
            .setBlurRadius(BLUR_RADIUS)
            .setHasFixedTransformationMatrix(true)
    }
}
