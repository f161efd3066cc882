/*
 * Gson model of an action with a run mode, a target url and name, string parameters, and the next
 * url and parameters.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin emits a no-arg constructor and Gson keeps these defaults
 * for keys missing from the JSON.
 */
data class ActionDescription(
    @SerializedName("mode") val mode: ActionMode = ActionMode.REDIRECT,
    @SerializedName("url") val url: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("parameters") val parameters: Map<String, String?> = mapOf(),
    @SerializedName("nextUrl") val nextUrl: String? = null,
    @SerializedName("nextParameters") val nextParameters: String? = null
)
