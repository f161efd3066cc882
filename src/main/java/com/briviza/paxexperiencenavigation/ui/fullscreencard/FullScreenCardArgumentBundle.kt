package com.briviza.paxexperiencenavigation.ui.fullscreencard

import java.io.Serializable

/**
 * Argument of the full-screen card screen: the card to show, and whether to share its
 * screenshot (with an optional text) once it is shown.
 */
data class FullScreenCardArgumentBundle(
    val cardId: String,
    val shouldShare: Boolean,
    val shareText: String?
) : Serializable
