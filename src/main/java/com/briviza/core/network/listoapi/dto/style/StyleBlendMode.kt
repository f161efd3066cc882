/*
 * Maps the server's blend-mode strings onto enum constants through Gson's SerializedName, so the
 * JSON value, not the Kotlin name, picks the constant; a string that matches no entry deserializes
 * as null.
 */
package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the background blend mode for the component
 */
enum class StyleBlendMode {
    /**
     * For example, the wire value softLightBlendMode becomes SOFT_LIGHT, because every constant
     * drops the BlendMode suffix.
     */
    @SerializedName("softLightBlendMode")
    SOFT_LIGHT,

    @SerializedName("hardLightBlendMode")
    HARD_LIGHT,

    @SerializedName("lightenBlendMode")
    LIGHTEN,

    @SerializedName("darkenBlendMode")
    DARKEN,

    @SerializedName("colorBlendMode")
    COLOR,

    @SerializedName("colorBurnBlendMode")
    COLOR_BURN,

    @SerializedName("colorDodgeBlendMode")
    COLOR_DODGE,

    @SerializedName("overlayBlendMode")
    OVERLAY,

    @SerializedName("multiplyBlendMode")
    MULTIPLY,

    @SerializedName("screenBlendMode")
    SCREEN,

    @SerializedName("hueBlendMode")
    HUE,

    @SerializedName("luminosityBlendMode")
    LUMINOSITY,

    @SerializedName("saturationBlendMode")
    SATURATION,

    @SerializedName("differenceBlendMode")
    DIFFERENCE,

    /**
     * Renaming a constant leaves JSON parsing unchanged, while editing a SerializedName string
     * changes which server value it matches.
     */
    @SerializedName("exclusionBlendMode")
    EXCLUSION
}
