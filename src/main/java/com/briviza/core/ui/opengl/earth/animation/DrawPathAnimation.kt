/*
 * Reveals a list of 3D points in order as interpolated time goes from 0 to 1, or hides them when
 * erase is true; with 11 points, time 0.35 covers indices 0 to 3.
 */
package com.briviza.core.ui.opengl.earth.animation

import org.rajawali3d.Object3D
import org.rajawali3d.animation.Animation

class DrawPathAnimation(private val points: List<Object3D>, private val erase: Boolean = false) : Animation() {

  private val pointsCount = points.count() - 1

  private var lastVisibleIndex = 0

  override fun applyTransformation() {
    val currentIndex = (interpolatedTime * pointsCount).toInt()

    for (i in lastVisibleIndex..currentIndex) points[i].isVisible = !erase

    lastVisibleIndex = currentIndex
  }
}
