/*
 * Renders a spacer card body as an empty FrameLayout whose only visible content is the styled
 * background applied for each style that RenderStyleUtils.applyAllStyles reports for this spacer.
 * The nested Factory builds the controller, and the base ViewController's createView is what
 * produces the layout.
 */
package com.briviza.paxexperiencenavigation.ui.render.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.briviza.core.network.listoapi.dto.cardbody.CardBodySpacer
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.background.StyledBackgroundUtils

internal class SpacerController(
    context: Context,
    renderContext: RenderContext,
    private val styles: CardBodyStyleSet,
    private val cardBody: CardBodySpacer
): ViewController(context, renderContext) {

    /**
     * The layout has no children, so its size comes only from the layout params the parent
     * container assigns.
     */
    override fun createView(): View =
        FrameLayout(context).also { layout ->
            RenderStyleUtils.applyAllStyles(styles, cardBody, applyStyleCallback = { style ->
                applyStyle(layout, style)
            })
        }

    /**
     * Called once per matching style, so each later style's background is set over the one set
     * before it.
     */
    private fun applyStyle(view: View, style: CardBodyStyle) {
        StyledBackgroundUtils.setFullStyledBackground(view, style)
    }

    /**
     * Needs no extra dependencies, unlike container factories that must build child controllers.
     */
    class Factory : ViewController.Factory<CardBodySpacer> {
        override fun create(context: Context, renderContext: RenderContext, styles: CardBodyStyleSet, cardBody: CardBodySpacer): ViewController {
            return SpacerController(context, renderContext, styles, cardBody)
        }
    }
}
