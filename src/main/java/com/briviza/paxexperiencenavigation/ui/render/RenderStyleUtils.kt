/*
 * Resolves card body styles from a style set's JSON. A style name holds space-separated names, and
 * each name is a slash-separated path into that JSON. Each style found is parsed with Gson, and
 * all the styles found are merged.
 */
package com.briviza.paxexperiencenavigation.ui.render

import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException

object RenderStyleUtils {
    private const val SPACE = " "
    private const val STYLE_NAME_DELIMITER = "/"

    /**
     * The named style is applied before the inline style, so the callback receives the inline
     * values last.
     */
    fun applyAllStyles(
        styleSet: CardBodyStyleSet,
        cardBody: CardBody,
        applyStyleCallback: (CardBodyStyle) -> Unit
    ) {
        // apply via styleName
        cardBody.styleName?.let { findStyle(styleSet, it)?.let(applyStyleCallback) }
        // apply inline style
        cardBody.inlineStyle?.let(applyStyleCallback)
    }

    fun findStyle(styleSet: CardBodyStyleSet, name: String): CardBodyStyle? {
        // Names that resolve to nothing are dropped, and the list is reversed before reducing, so
        // "a b" becomes merge(b, a). If no name resolves, the result is null.
        return name
            .split(SPACE)
            .map { findSingleStyle(styleSet, it) }
            .filterNotNull()
            .asReversed()
            .reduceOrNull { merged, style -> CardBodyStyle.merge(merged, style) }
    }

    fun findStyle(styleSet: CardBodyStyleSet, cardBody: CardBody): CardBodyStyle? {
        return cardBody.styleName?.let { findStyle(styleSet, it) }
    }

    private fun findSingleStyle(styleSet: CardBodyStyleSet, name: String): CardBodyStyle? =
        try {
            Gson().fromJson(findStyleJson(styleSet.stylesJson, name), CardBodyStyle::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }

    /**
     * Walks the path one segment at a time: "card/title" takes stylesJson["card"] and then its
     * "title". A missing key or a non-object value makes the rest of the fold yield null.
     */
    private fun findStyleJson(styleSetJson: JsonObject?, name: String): JsonObject? {
        return name
            .split(STYLE_NAME_DELIMITER)
            .fold(styleSetJson) { folder, resourceName ->
                if (folder?.has(resourceName) == true
                    && folder[resourceName].isJsonObject
                ) {
                    folder.getAsJsonObject(resourceName)
                } else {
                    null
                }
            }
    }
}
