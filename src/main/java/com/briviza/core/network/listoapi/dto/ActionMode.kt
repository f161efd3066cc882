/*
 * Gson maps the lowercase JSON strings redirect, sync and async to these constants.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

enum class ActionMode {
    @SerializedName("redirect")
    REDIRECT,
    @SerializedName("sync")
    SYNC,
    @SerializedName("async")
    ASYNC
}
