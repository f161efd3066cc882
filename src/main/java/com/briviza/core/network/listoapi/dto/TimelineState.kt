/*
 * Lifecycle states of a timeline as sent on the wire. Gson maps each lowercase string to a
 * constant through @SerializedName. A string matching no constant deserializes to null instead of
 * throwing.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

enum class TimelineState {
    @SerializedName("creating")
    CREATING,

    @SerializedName("updating")
    UPDATING,

    @SerializedName("pending")
    PENDING,

    @SerializedName("processing")
    PROCESSING,

    @SerializedName("ready")
    READY,

    @SerializedName("deletion")
    DELETION,

    @SerializedName("unprocessable")
    UNPROCESSABLE,

    @SerializedName("failed")
    FAILED,

    @SerializedName("completed")
    COMPLETED
}
