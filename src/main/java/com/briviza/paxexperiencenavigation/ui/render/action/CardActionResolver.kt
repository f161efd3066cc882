/*
 * Passes card actions on to a RedirectCardActionResolver, which setup builds from a navigation
 * controller, a trip and a loader. Callers must call setup before resolve, and resolve throws
 * IllegalStateException if they don't. Calling setup again replaces the inner resolver, so later
 * resolves use the newest controller and trip.
 */
package com.briviza.paxexperiencenavigation.ui.render.action

import android.content.Context
import androidx.navigation.NavController
import com.briviza.core.domain.entity.Trip
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.ui.Loader
import com.briviza.paxexperiencenavigation.ui.render.ControllerRegister
import com.briviza.paxexperiencenavigation.ui.render.action.redirect.RedirectCardActionResolver

class CardActionResolver(private val context: Context) {

    private lateinit var redirectCardActionResolver: RedirectCardActionResolver

    private fun isSetup(): Boolean {
        return ::redirectCardActionResolver.isInitialized
    }

    fun setup(navController: NavController,
              trip: Trip,
              loaderListener : Loader){
        redirectCardActionResolver = RedirectCardActionResolver(context,navController,trip,loaderListener)
    }

    fun resolve(actionMeta: ActionMeta,
                controllerRegister: ControllerRegister) {

        // isSetup checks the lateinit property, so a missing setup fails with the message below
        // instead of an UninitializedPropertyAccessException.
        if(isSetup()){
            redirectCardActionResolver.resolve(controllerRegister, actionMeta)
        }else{
            throw IllegalStateException("You must setup ActionResolver first before use it!")
        }

    }

}
