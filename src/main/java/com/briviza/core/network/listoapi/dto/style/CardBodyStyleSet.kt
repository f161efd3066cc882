package com.briviza.core.network.listoapi.dto.style

import com.google.gson.JsonObject

/**
 * A component (card, card body, card button) style set, sent by the server as a raw JSON object
 * enclosing stylesheet styling rules to be applied on the current entity.
 */
data class CardBodyStyleSet(val stylesJson: JsonObject) {
    /**
     * A style set counts as empty only when the JSON object has no members at all.
     */
    fun isEmpty() = stylesJson.size() == 0

    companion object {
        /**
         * Each call builds a new JsonObject, because JsonObject is mutable and a shared instance
         * could be changed.
         */
        fun empty(): CardBodyStyleSet = CardBodyStyleSet(JsonObject())
    }
}
