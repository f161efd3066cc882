/*
 * Adds extension functions that run a lambda when a Rajawali animation starts or ends. Each call
 * registers a listener that overrides one callback of a no-op base, passes the animation to the
 * lambda, and unregisters itself once the animation ends, so the lambda serves a single run.
 */
package com.briviza.core.ui.opengl.earth.animation

import org.rajawali3d.animation.Animation
import org.rajawali3d.animation.IAnimationListener

/**
 * Helpers for attaching start and end callbacks to Rajawali animations.
 */
object AnimationUtils : Any() {
  fun Animation.onStart(block: (Animation) -> Unit) {
    registerListener(StartAnimationListener(block))
  }

  fun Animation.onEnd(block: (Animation) -> Unit) {
    registerListener(EndAnimationListener(block))
  }

  private abstract class EmptyAnimationListener : IAnimationListener {
    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationUpdate(animation: Animation?, interpolatedTime: Double) {}
  }

  private class StartAnimationListener(private val block: (Animation) -> Unit) : EmptyAnimationListener() {
    override fun onAnimationStart(animation: Animation?) {
      animation?.let(block)
    }

    override fun onAnimationEnd(animation: Animation?) {
      super.onAnimationEnd(animation)

      // Without this, the start callback would stay registered and fire again on every later start
      // of the same animation.
      animation?.unregisterListener(this)
    }
  }

  private class EndAnimationListener(private val block: (Animation) -> Unit) : EmptyAnimationListener() {
    override fun onAnimationEnd(animation: Animation?) {
      animation?.let(block)
      animation?.unregisterListener(this)
    }
  }
}
