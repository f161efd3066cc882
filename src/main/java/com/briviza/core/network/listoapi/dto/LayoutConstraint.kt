package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

/**
 * Constraint for a view.
 */
data class LayoutConstraint(
    /**
     * Anchor to which the current view is constrained.
     */
    @SerializedName("anchor") val anchor: Anchor? = null,

    /**
     * Constant to add to the constraint.
     */
    @SerializedName("constant") val constant: Int = 0,

    /**
     * Multiplier for the constraint.
     */
    @SerializedName("multiplier") val multiplier: Float = 1.0f,
)
