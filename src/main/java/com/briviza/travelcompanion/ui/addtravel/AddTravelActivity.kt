/*
 * Hosts the add-travel navigation flow. onCreate inflates the nav graph and adds the launch
 * intent's "bundle" value to it as a default argument, so the start destination can read it.
 * onBackPressed walks the nav back stack before leaving the activity.
 */
package com.briviza.travelcompanion.ui.addtravel

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavArgument
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.ui.addtravel.search.TravelSearchFragmentArgs

class AddTravelActivity : AppCompatActivity() {

	private lateinit var navController: NavController

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(LAYOUT)

		val navHostFragment = supportFragmentManager
			.findFragmentById(R.id.addTravelNavHostFragment) as NavHostFragment

		// TODO how to handle this argument best way possible?
		navController = navHostFragment.navController
		val inflater = navController.navInflater
		val graph = inflater.inflate(R.xml.add_travel_nav_graph)
		// Launching this activity without intent extras throws here.
		val args = intent.extras!!.let { bundle ->
			TravelSearchFragmentArgs.fromBundle(bundle)
		}
		val argument = NavArgument.Builder().setDefaultValue(args.bundle).build()
		// The argument is added before the graph is assigned to the controller, so destinations
		// already see it as a default value.
		graph.addArgument("bundle", argument)
		navHostFragment.navController.graph = graph
	}

	companion object {
		private val LAYOUT = R.layout.add_travel_activity
		const val RESULT_CODE_CLOSE_TRIP_DETAILS = 331
	}

	override fun onBackPressed() {
		// popBackStack returns false once there is nothing left to pop, and only then does the
		// default back handling run.
		if (!navController.popBackStack()) {
			super.onBackPressed()
		}
	}
}
