/*
 * Shows an earth flight animation while a route search runs, then moves on to the results screen
 * or goes back. The navigation bundle is handed to the view model once in onCreate. The view model
 * then publishes route steps, which go to the OpenGL renderer, and a search result, which decides
 * where to navigate. The renderer reports step starts and ends through an inner listener. The
 * first start fades the header in, and each end is passed to the view model. Once a result of
 * either kind arrives, the texture cache is cleared.
 */
package com.briviza.travelcompanion.ui.addtravel.searchloading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.briviza.core.rx.Resource
import com.briviza.core.ui.opengl.earth.EarthLoadingFlightRenderer
import com.briviza.core.ui.opengl.earth.RouteAnimationListener
import com.briviza.core.ui.opengl.earth.TextureLoader
import com.briviza.core.ui.opengl.earth.model.EarthRouteStep
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.entity.RoutesSearchResult
import com.briviza.travelcompanion.ui.addtravel.searchresults.SearchResultsArgumentBundle
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.rajawali3d.view.SurfaceView

class TravelSearchLoadingFragment : Fragment() {

    companion object {
        private const val EARTH_FPS = 60.0
        private val LAYOUT = R.layout.fragment_travel_search_loading
    }

    private val args by navArgs<TravelSearchLoadingFragmentArgs>()
    private val viewModel by viewModel<TravelSearchLoadingViewModel>()
    private lateinit var earthSurfaceView: SurfaceView
    /**
     * Nullable because it is created only in setupSurfaceView during onCreateView; the observers
     * below reach it with a safe call.
     */
    private var earthRender: EarthLoadingFlightRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, not onViewCreated, so it runs once per fragment instance rather than
        // again each time the view is recreated.
        viewModel.onArgsBundleFetched(args.bundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LAYOUT, container, false).also {
            earthSurfaceView = it.findViewById(R.id.surfaceView)
            setupSurfaceView(earthSurfaceView)
        }
    }

    private fun setupSurfaceView(earthSurfaceView: SurfaceView) {
        with(earthSurfaceView) {
            setFrameRate(EARTH_FPS)
            // Render mode is set before the renderer is attached.
            renderMode = 0
            earthRender = EarthLoadingFlightRenderer(
                requireContext(),
                EarthRouteAnimationListener()
            )
            setSurfaceRenderer(earthRender)
            // Layers the GL surface as a media overlay within the window rather than behind it.
            setZOrderMediaOverlay(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHeader()

        // Both observers are tied to the view lifecycle, so by the time they fire the renderer and
        // views already exist.
        viewModel.routesSearchResult.observe(viewLifecycleOwner, ::onRoutesSearchResultObserved)
        viewModel.earthRouteSteps.observe(viewLifecycleOwner, ::onEarthRouteStepsObserved)
    }

    private fun onEarthRouteStepsObserved(steps: List<EarthRouteStep>) {
        earthRender?.routeSteps = steps
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtils.logScreenShowed(FirebaseAnalyticsUtils.ScreenTag.TRAVEL_LOADER)
        // The GL surface must follow the fragment's resume and pause, or rendering continues while
        // the screen is hidden.
        earthSurfaceView.onResume()
    }

    override fun onPause() {
        super.onPause()
        earthSurfaceView.onPause()
        // Leaving the screen is reported to the view model the same way as a finished animation
        // step.
        viewModel.onAnimationStepFinished()
    }

    private fun onRoutesSearchResultObserved(routsSearchResult: Resource<RoutesSearchResult>) {
        when (routsSearchResult) {
            is Resource.Success -> {
                // A successful search with no routes is treated like an error: a toast, then back
                // to the previous screen.
                if (routsSearchResult.data.routes.isEmpty()) {
                    Toast.makeText(
                        requireContext(),
                        R.string.bookingDetailsPicker_alert_cantFindFlights,
                        Toast.LENGTH_LONG
                    )
                        .show()
                    findNavController().popBackStack()
                } else {
                    // The view model decides when to navigate and calls back into
                    // openSearchResultsScreen with the results bundle.
                    viewModel.navigateToSearchResults(
                        routsSearchResult.data,
                        ::openSearchResultsScreen
                    )
                }

                // Cleared on every outcome, once, after the animation is no longer needed.
                TextureLoader.clearCache()
            }
            is Resource.Error -> {
                Toast.makeText(
                    requireContext(),
                    R.string.bookingDetailsPicker_alert_cantFindFlights,
                    Toast.LENGTH_LONG
                )
                    .show()
                findNavController().popBackStack()
                TextureLoader.clearCache()
            }
        }
    }

    private fun openSearchResultsScreen(argumentBundle: SearchResultsArgumentBundle) {
        val action =
            TravelSearchLoadingFragmentDirections.actionTravelSearchLoadingFragmentToTravelSearchResultsFragment(
                argumentBundle
            )
        findNavController().navigate(action)
    }

    private fun setupHeader() {
        requireView().findViewById<TextView>(R.id.earthHeaderTextView).text =
            if (args.bundle.isOneWay) {
                "${args.bundle.departureAirport.code} - ${args.bundle.destinationAirport.code}"
            } else {
                "${args.bundle.departureAirport.code} - ${args.bundle.destinationAirport.code} - ${args.bundle.departureAirport.code}"
            }

        // Starts hidden; showHeaderWithAnimation fades it in when the first animation step starts.
        requireView().findViewById<LinearLayout>(R.id.earthHeaderLayout).alpha = 0f
    }

    private fun showHeaderWithAnimation() {
        // Posted to the layout's queue, so the fade runs on the UI thread even when the renderer's
        // callback comes from elsewhere.
        requireView().findViewById<LinearLayout>(R.id.earthHeaderLayout).post {
            requireView().findViewById<LinearLayout>(R.id.earthHeaderLayout)
                .animate()
                .alpha(1f)
                .setDuration(1000)
                .start()
        }
    }

    private inner class EarthRouteAnimationListener : RouteAnimationListener {
        override fun onStepStarted(isInitialStart: Boolean) {
            // Only the first step reveals the header, so later steps do not restart the fade.
            if (isInitialStart) {
                showHeaderWithAnimation()
            }
        }

        override fun onStepEnded() {
            viewModel.onAnimationStepFinished()
        }
    }
}
