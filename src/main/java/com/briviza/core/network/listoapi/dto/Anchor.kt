/*
 * Gson maps camelCase JSON names such as heightToRoot and centerX to these ten anchor constants.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

/**
 * A JSON value that matches none of these names is read as null, because Gson's enum adapter finds
 * no constant for it.
 */
enum class Anchor {
    @SerializedName("left")
    LEFT,
    @SerializedName("top")
    TOP,
    @SerializedName("right")
    RIGHT,
    @SerializedName("bottom")
    BOTTOM,
    @SerializedName("height")
    HEIGHT,
    @SerializedName("width")
    WIDTH,
    @SerializedName("heightToRoot")
    HEIGHT_TO_ROOT,
    @SerializedName("widthToRoot")
    WIDTH_TO_ROOT,
    @SerializedName("centerX")
    CENTER_X,
    @SerializedName("centerY")
    CENTER_Y
}
