/*
 * Shows a loading screen with a rendered earth while the view model loads or refreshes a trip's
 * timeline, then moves to the cards timeline or closes the activity. The view model is registered
 * as a lifecycle observer when the view is created, gets the navigation bundle, and is then asked
 * to refresh or load. Three LiveData streams drive the screen: route steps go to the renderer,
 * timeline states set the status text, and load progress decides where to go next. After a success
 * or an error the texture cache is cleared. Error dialogs replace one another, so at most one is
 * kept referenced.
 */
package com.briviza.paxexperiencenavigation.ui.paxsetup

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.briviza.core.data.caching.CachingValueException
import com.briviza.core.network.listoapi.dto.TimelineState
import com.briviza.core.rx.Resource
import com.briviza.core.ui.dialog.OkDialogBuilder
import com.briviza.core.ui.opengl.earth.EarthLoadingFlightRenderer
import com.briviza.core.ui.opengl.earth.RouteAnimationListener
import com.briviza.core.ui.opengl.earth.TextureLoader
import com.briviza.core.ui.opengl.earth.model.EarthRouteStep
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.ui.PaxUiUtils

import org.rajawali3d.view.SurfaceView

class PaxSetupFragment : Fragment() {

    companion object {
        /**
         * Passed to the surface view's setFrameRate.
         */
        private const val EARTH_FPS = 60.0
        @LayoutRes
        private val LAYOUT = R.layout.pax_setup_fragment
        /**
         * States missing from this map blank the status text (see onTimelineLoadingStateChanged).
         */
        private val TIMELINE_STATE_TO_STRING_RES_MAP = mapOf(
                Pair(TimelineState.CREATING, R.string.pax_setup_loading_state_creating_message),
                Pair(TimelineState.UPDATING, R.string.pax_setup_loading_state_updating_message),
                Pair(TimelineState.PROCESSING, R.string.pax_setup_loading_state_processing_message),
                Pair(TimelineState.READY, R.string.pax_setup_loading_state_ready_message),
                Pair(TimelineState.COMPLETED, R.string.pax_setup_loading_state_completed_message)
        )

        /**
         * Only these two states get a dialog; a CreatingTimelineException with any other state
         * shows nothing.
         */
        private val STATE_TO_TIMELINE_LOADING_ERROR_DIALOG_TEXTS_MAP = mapOf(
            Pair(
                TimelineState.UNPROCESSABLE,
                OkDialogTexts(
                    titleRes = R.string.pax_setup_loading_state_unprocessable_dialog_title,
                    messageRes = R.string.pax_setup_loading_state_unprocessable_dialog_message
                )
            ),
            Pair(
                TimelineState.FAILED,
                OkDialogTexts(
                    titleRes = R.string.pax_setup_loading_state_failed_dialog_title,
                    messageRes = R.string.pax_setup_loading_state_failed_dialog_message
                )
            )
        )
    }

    /**
     * Lazy, so the view model is first created in onCreateView and is scoped to this fragment.
     */
    private val viewModel: PaxSetupViewModel by lazy {
        ViewModelProvider(this)[PaxSetupViewModel::class.java]
    }
    private val args: PaxSetupFragmentArgs by navArgs()
    /**
     * Stays null until setupSurfaceView runs, so route steps are applied through a safe call.
     */
    private var earthRender: EarthLoadingFlightRenderer? = null
    /**
     * Assigned in onCreateView; onResume and onPause depend on that having happened first.
     */
    private lateinit var earthSurfaceView: SurfaceView
    /**
     * Kept so that a newer error dialog can dismiss the one shown before it.
     */
    private var lastTimelineLoadingErrorDialog: Dialog? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LAYOUT, container, false)
        lifecycle.addObserver(viewModel)

        earthSurfaceView = view.findViewById(R.id.surfaceView)
        setupSurfaceView(earthSurfaceView)

        return view
    }

    private fun setupSurfaceView(earthSurfaceView: SurfaceView) {
        earthSurfaceView.setFrameRate(EARTH_FPS)
        earthSurfaceView.renderMode = 0
        earthRender =
            EarthLoadingFlightRenderer(requireContext(), EarthRouteAnimationListener()).also {
            earthSurfaceView.setSurfaceRenderer(it)
        }
        // Places this surface above other ordinary surface views in the window, but still behind
        // the window itself.
        earthSurfaceView.setZOrderMediaOverlay(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bundle must reach the view model before the refresh or load call at the end of this
        // method.
        viewModel.onArgsFetched(args.bundle)

        // Hidden until the first route step starts; showStateTextWithAnimation then fades it to
        // full opacity.
        requireView().findViewById<AppCompatTextView>(R.id.loadingStateText).alpha = 0F
        viewModel.earthRouteSteps.observe(viewLifecycleOwner) { onEarthRouteStepsObserved(it) }
        viewModel.dataLoadProgress.observe(viewLifecycleOwner) { onLoadProgressChanged(it) }
        viewModel.timelineLoadingState.observe(viewLifecycleOwner) { onTimelineLoadingStateChanged(it) }

        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            onLoaderViewClosed()
        }

        // In refresh mode no trip is passed; otherwise the bundle's trip is loaded.
        if (args.bundle.refreshTimeline) {
            viewModel.refreshTimeline()
        } else {
            viewModel.loadTimeline(args.bundle.trip)
        }
    }

    override fun onResume() {
        super.onResume()
        // The GL surface follows the fragment's resume and pause, so rendering runs only while the
        // screen is active.
        earthSurfaceView.onResume()
    }

    override fun onPause() {
        super.onPause()
        earthSurfaceView.onPause()
    }

    private inner class EarthRouteAnimationListener : RouteAnimationListener {
        override fun onStepStarted(isInitialStart: Boolean) {
            // Only the first start fades the text in; later steps and step ends do nothing.
            if (isInitialStart) {
                showStateTextWithAnimation()
            }
        }

        override fun onStepEnded() {
        }
    }

    private fun onEarthRouteStepsObserved(steps: List<EarthRouteStep>) {
        earthRender?.routeSteps = steps
    }

    /**
     * Reacts on changes of data loading state and supports [onLoadError]. Other states are ignored.
     */
    private fun onLoadProgressChanged(result: Resource<Boolean>) {
        // Loading and any other non-final resource states are ignored.
        when (result) {
            is Resource.Success -> onLoadSuccess(result.data)
            is Resource.Error -> onLoadError(result)
            else -> { /* do nothing */
            }
        }
    }

    /**
     * When isOffline is true, a long toast says a cached response was used, and navigation goes
     * ahead anyway.
     */
    private fun onLoadSuccess(isOffline: Boolean) {
        if (isOffline) {
            Toast.makeText(
                    requireContext(),
                    R.string.pax_setup_loading_success_use_cache_response,
                    Toast.LENGTH_LONG
            ).show()
        }

        openTimelineScreen()
        // Cleared after navigating, so textures are not held once the earth screen is left.
        TextureLoader.clearCache()
    }

    private fun onLoadError(errorResult: Resource.Error) {
        // A CachingValueException is unwrapped to its cause and flagged, so the generic branch can
        // show the no-cache message.
        when (val error = errorResult.error) {
            is CachingValueException -> {
                handleLoadException(isCacheException = true, error.cause)
            }
            else -> {
                handleLoadException(isCacheException = false, error)
            }
        }
        TextureLoader.clearCache()
    }

    /**
     * Example: a CachingValueException whose cause is CreatingTimelineTimeoutException still opens
     * the timeout dialog, because the type check comes before the cache flag. If the cause is any
     * other exception, the no-cache text is shown and the cause's message is ignored.
     */
    private fun handleLoadException(isCacheException: Boolean, exception: Throwable?) {
        when (exception) {
            is CreatingTimelineException -> onCreatingTimelineStateError(exception.errorState)
            is CreatingTimelineTimeoutException -> onCreatingTimelineTimeoutError()
            else -> {
                val message = when {
                    isCacheException -> getString(R.string.pax_setup_loading_error_no_cache_value_available)
                    // Falls back to the default message when the exception has no localized
                    // message.
                    exception != null -> exception.localizedMessage ?: getString(R.string.error_default_message)
                    else -> getString(R.string.error_default_message)
                }
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                // Every generic failure ends with a toast and then closes the activity.
                closePaxNavigationScreens()
            }
        }
    }

    private fun onCreatingTimelineStateError(state: TimelineState) {
        // Dismisses the previous dialog first, so two error dialogs never stack.
        lastTimelineLoadingErrorDialog?.dismiss()

        val texts = STATE_TO_TIMELINE_LOADING_ERROR_DIALOG_TEXTS_MAP[state]
        // A state with no texts leaves the screen open, with no dialog and no close.
        if (texts != null) {
            val dialog = OkDialogBuilder(
                    context = requireContext(),
                    title = getString(texts.titleRes),
                    message = getString(texts.messageRes)
            ) {
                // Pressing OK closes the whole pax activity.
                closePaxNavigationScreens()
            }.build()

            lastTimelineLoadingErrorDialog = dialog
            dialog.show()
        }
    }

    private fun onCreatingTimelineTimeoutError() {
        lastTimelineLoadingErrorDialog?.dismiss()

        val dialog = OkDialogBuilder(
            context = requireContext(),
            title = getString(R.string.pax_setup_loading_state_timeout_dialog_title),
            message = getString(R.string.pax_setup_loading_state_timeout_dialog_message))
        {
            closePaxNavigationScreens()
        }.build()
        lastTimelineLoadingErrorDialog = dialog
        dialog.show()
    }

    private fun onTimelineLoadingStateChanged(state: TimelineState) {
        // Example: READY shows the ready message, while a state missing from the map, such as
        // FAILED, sets an empty string.
        val newText = TIMELINE_STATE_TO_STRING_RES_MAP[state]?.let {
            getString(it)
        } ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.loadingStateText).text = newText
    }

    private fun showStateTextWithAnimation() {
        val loadingStateText = requireView().findViewById<AppCompatTextView>(R.id.loadingStateText)
        // Posting defers the one-second fade until the view's queued work has run.
        loadingStateText.post {
            loadingStateText
                .animate()
                .alpha(1F)
                .setDuration(1000)
                .start()
        }
    }

    private fun onLoaderViewClosed() {
        // In refresh mode, closing stops observing progress so that a late success cannot navigate
        // a second time, and opens the timeline at once. Otherwise closing leaves the activity.
        if (args.bundle.refreshTimeline) {
            viewModel.dataLoadProgress.removeObservers(viewLifecycleOwner)
            openTimelineScreen()
        } else {
            PaxUiUtils.closeActivity(this)
        }
    }

    // opens the cards timeline screen
    private fun openTimelineScreen() {
        // The refresh flag is forwarded to the cards timeline destination.
        val action = PaxSetupFragmentDirections.actionPaxSetupToCardsTimeline(args.bundle.refreshTimeline)
        findNavController().navigate(action)
    }

    private fun closePaxNavigationScreens() = PaxUiUtils.closeActivity(this)

    /**
     * Title and message string resources for an OK dialog that ends the flow.
     */
    private data class OkDialogTexts(@StringRes val titleRes: Int, @StringRes val messageRes: Int)
}
