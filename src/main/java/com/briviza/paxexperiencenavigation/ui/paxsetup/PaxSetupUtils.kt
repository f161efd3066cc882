/*
 * Collects the image URLs that a timeline's cards can display, for example so they can be fetched
 * ahead of time. Each card body tree is walked depth-first. Container bodies recurse into their
 * content, and image and button bodies add the URLs from their inline style and from their named
 * style looked up in the style set. All URLs go into one list in traversal order, without removing
 * duplicates. Other body types and null bodies add nothing.
 */
package com.briviza.paxexperiencenavigation.ui.paxsetup

import com.briviza.core.network.listoapi.dto.Timeline
import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyButton
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyImage
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyScrollContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyStackContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyViewContainer
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils

/**
 *  Allow to fetch information in PAX setup fragment
 */
object PaxSetupUtils {

    /**
     *  Return list of image urls in the specified timeline.
     *  Check also style sheet to retrieve all image urls
     */
    fun getTimelineImageUrls(styles: CardBodyStyleSet, timeline: Timeline): List<String> =
            mutableListOf<String>().also { list ->
                timeline.cards.forEach { card ->
                    addCardBodyImageUrlsRecursively(styles, list, card.body)
                }
            }

    /**
     * The when has no else branch, so a null body or any type not listed is silently skipped. Each
     * of the three container kinds recurses into its children in order, so a nested image's URLs
     * appear at its position in the tree.
     */
    private fun addCardBodyImageUrlsRecursively(styles: CardBodyStyleSet, urls: MutableList<String>, cardBody: CardBody?) {
        when (cardBody) {
            is CardBodyImage -> addCardBodyImageImages(styles, urls, cardBody)
            is CardBodyButton -> addCardBodyButtonImages(styles, urls, cardBody)
            is CardBodyViewContainer -> cardBody.content.forEach { c ->
                addCardBodyImageUrlsRecursively(styles, urls, c)
            }
            is CardBodyScrollContainer -> cardBody.content.forEach { c ->
                addCardBodyImageUrlsRecursively(styles, urls, c)
            }
            is CardBodyStackContainer -> cardBody.content.forEach { c ->
                addCardBodyImageUrlsRecursively(styles, urls, c)
            }
        }
    }

    /**
     * A style adds zero, one or two URLs: src first, then fallbackSrc. A style with both adds two
     * entries, and a null style adds none.
     */
    private fun addStyleImages(urls: MutableList<String>, cardBodyStyle: CardBodyStyle?) {
        cardBodyStyle?.src?.let {
            urls.add(it)
        }
        cardBodyStyle?.fallbackSrc?.let {
            urls.add(it)
        }
    }

    private fun addCardBodyImageImages(
            styles: CardBodyStyleSet,
            urls: MutableList<String>,
            cardBody: CardBodyImage
    ) {
        // Inline-style URLs come before named-style URLs. An inline src "a" and a named style with
        // src "b" give ["a", "b"].
        addStyleImages(urls, cardBody.inlineStyle)
        // Without a style name, only the inline style contributes. addStyleImages also accepts
        // null, so a lookup that finds no style adds nothing.
        cardBody.styleName?.let { styleName ->
            val style = RenderStyleUtils.findStyle(styles, styleName)
            addStyleImages(urls, style)
        }
    }

    private fun addCardBodyButtonImages(
            styles: CardBodyStyleSet,
            urls: MutableList<String>,
            cardBody: CardBodyButton
    ) {
        // Buttons follow the same order as images: the inline style first, then the named style.
        addStyleImages(urls, cardBody.inlineStyle)
        cardBody.styleName?.let { styleName ->
            val style = RenderStyleUtils.findStyle(styles, styleName)
            addStyleImages(urls, style)
        }
    }
}
