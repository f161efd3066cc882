/*
 * Lists the kinds of destination travel measures that Gson reads from JSON strings.
 */
package com.briviza.travelcompanion.domain.entity

import com.google.gson.annotations.SerializedName

/**
 * Each serialized name equals its constant name, so renaming a constant keeps its JSON string; a
 * string matching no name decodes to null rather than failing.
 */
enum class DestinationsMeasuresCategory {
    @SerializedName("PPE")
    PPE,

    @SerializedName("COVID_19_TEST")
    COVID_19_TEST,

    @SerializedName("DOC_REQUIRED")
    DOC_REQUIRED,

    @SerializedName("DOMESTIC")
    DOMESTIC,

    @SerializedName("HEALTH_ASSESSMENT")
    HEALTH_ASSESSMENT,

    @SerializedName("HEALTH_INSURANCE")
    HEALTH_INSURANCE,

    @SerializedName("NO_ENTRY")
    NO_ENTRY,

    @SerializedName("NO_QUARANTINE")
    NO_QUARANTINE,

    @SerializedName("NO_RESTRICTION")
    NO_RESTRICTION,

    @SerializedName("QUARANTINE")
    QUARANTINE,

    @SerializedName("RESTRICTED_ENTRY")
    RESTRICTED_ENTRY
}
