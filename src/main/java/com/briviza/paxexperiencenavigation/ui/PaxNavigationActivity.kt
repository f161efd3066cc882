/*
 * Hosts the pax navigation graph for one Trip read from the launching intent. If the trip has no
 * timelineId, the activity finishes at once. Otherwise it inflates the graph, attaches the trip as
 * the graph's default "bundle" argument, and hands the controller to CardActionResolver. A blurred
 * loader overlay (timelineLoaderView) starts hidden and is toggled through the Loader methods. Its
 * blur is paused again in onStop.
 */
package com.briviza.paxexperiencenavigation.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavArgument
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.briviza.core.domain.entity.Trip
import com.briviza.core.utils.UiUtils
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.ui.paxsetup.PaxSetupArgumentBundle
import com.briviza.paxexperiencenavigation.ui.render.action.CardActionResolver
import io.alterac.blurkit.BlurLayout
import org.koin.android.ext.android.inject

/**
 * This activity is the host for navigation to all of the pax experience main UI pages
 */
internal class PaxNavigationActivity : AppCompatActivity(), Loader {

    private lateinit var navController: NavController

    private val cardActionResolver: CardActionResolver by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LAYOUT)
        // The overlay starts hidden, and only showLoader makes it visible again.
        UiUtils.hide(findViewById(R.id.timelineLoaderView))

        val trip = intent?.extras?.get("trip") as Trip
        // Without a timelineId nothing is set up. The trip id is logged, and return keeps the rest
        // of onCreate from running on a finishing activity.
        if (trip.timelineId == null) {
            Log.e(LOG_TAG, "Attempt to launch timeline with null timelineId! tripId=`${trip.tripId}`")
            finish()
            return
        }

        // The NavHostFragment lives in the layout set above, so setContentView must come first.
        val fragment = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

        this.navController = fragment.navController
        val inflater = navController.navInflater
        val navGraph = inflater.inflate(R.xml.pax_navigation_graph)

        val paxSetupArgumentBundle = PaxSetupArgumentBundle(trip, false)
        // Making the wrapped trip the default value of the graph-level "bundle" argument lets the
        // start destination receive it without explicit navigate arguments.
        val bundle = NavArgument.Builder().setDefaultValue(paxSetupArgumentBundle).build()
        navGraph.addArgument("bundle", bundle)

        // The argument is added before setGraph because setGraph navigates to the start
        // destination right away.
        fragment.navController.setGraph(navGraph)

        // This runs after the graph is set, so the resolver gets a ready controller, the trip, and
        // this activity as its Loader.
        cardActionResolver.setup(navController, trip, this)
    }

    override fun onStop() {
        // Only the blur is paused here; the overlay's visibility is left as it was.
        val blur = findViewById<View>(R.id.timelineLoaderView).findViewById<BlurLayout>(R.id.timelineBlurLayout)
        blur.pauseBlur()

        super.onStop()
    }

    override fun showLoader()
    {
        val blur = findViewById<View>(R.id.timelineLoaderView).findViewById<BlurLayout>(R.id.timelineBlurLayout)
        // The blur is restarted and redrawn before the overlay is shown; hideLoader and onStop
        // pause it again.
        blur.startBlur()
        blur.invalidate()
        UiUtils.show(findViewById(R.id.timelineLoaderView), true)
    }

    override fun hideLoader()
    {
        val blur = findViewById<View>(R.id.timelineLoaderView).findViewById<BlurLayout>(R.id.timelineBlurLayout)
        blur.pauseBlur()
        UiUtils.hide(findViewById(R.id.timelineLoaderView), true)
    }

    companion object {
        private const val LOG_TAG = "PaxNavigationAct"
        private const val LAYOUT = R.layout.pax_navigation_activity
    }
}
