/*
 * Callbacks that Route fires when each flight step starts and ends.
 */
package com.briviza.core.ui.opengl.earth

interface RouteAnimationListener {

    fun onStepStarted(isInitialStart: Boolean)

    fun onStepEnded()
}
