/*
 * Animation that changes nothing and only waits out its duration as a start delay. It then runs
 * the optional endAction after the base end handling.
 */
package com.briviza.core.ui.opengl.utils

import org.rajawali3d.animation.Animation

class WaitAnimation(
    duration: Long,
    private val endAction: (() -> Unit)? = null
) :
    Animation() {

    init {
        delayMilliseconds = duration
    }

    override fun applyTransformation() {

    }

    override fun eventEnd() {
        super.eventEnd()
        endAction?.invoke()
    }
}
