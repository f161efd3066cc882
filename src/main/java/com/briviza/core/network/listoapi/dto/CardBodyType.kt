/*
 * Maps each card body type string from JSON to a constant; Gson matches on the SerializedName
 * value, while label repeats the same string as a property.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

/**
 * Enum for all possible body types.
 */
enum class CardBodyType(val label: String) {
    /**
     * SerializedName and label hold the same string for every constant, so keep both in step when
     * adding one.
     */
    @SerializedName("view")
    VIEW("view"),

    @SerializedName("scroll")
    SCROLL("scroll"),

    @SerializedName("button")
    BUTTON("button"),

    @SerializedName("text")
    TEXT("text"),

    @SerializedName("image")
    IMAGE("image"),

    @SerializedName("stack")
    STACK("stack"),

    @SerializedName("spacer")
    SPACER("spacer"),

    @SerializedName("map")
    MAP("map"),

    @SerializedName("lottie")
    LOTTIE("lottie"),

    @SerializedName("input")
    INPUT("input"),

    @SerializedName("inputWithAutocomplete")
    INPUT_WITH_AUTOCOMPLETE("inputWithAutocomplete"),

    /**
     * The JSON key is all lowercase, unlike the constant name, and matching is case-sensitive.
     */
    @SerializedName("uberbutton")
    UBER_BUTTON("uberbutton"),

    @SerializedName("feedback")
    FEEDBACK("feedback"),

    @SerializedName("video")
    VIDEO("video"),
}
