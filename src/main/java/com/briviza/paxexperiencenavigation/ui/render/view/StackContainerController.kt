/*
 * Renders a stack container card body as a LinearLayout that lays out one child view per content
 * entry, built through the controller factory provider. Axis, spacing, alignment and distribution
 * each come from the inline style first, then the matched style, then a default. These values
 * decide the container's orientation, divider, gravity and each child's layout params and weight.
 * Child controllers are kept so destroyView can tear them down, and children with an id are also
 * registered in the shared controller register.
 */
package com.briviza.paxexperiencenavigation.ui.render.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Space

import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyStackContainer
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.network.listoapi.dto.style.StyleAlignment
import com.briviza.core.network.listoapi.dto.style.StyleAxis
import com.briviza.core.network.listoapi.dto.style.StyleDistribution
import com.briviza.paxexperiencenavigation.ui.render.LayoutConfig
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.RenderViewUtils
import com.briviza.paxexperiencenavigation.ui.render.background.StyledBackgroundUtils
import com.briviza.paxexperiencenavigation.utils.dpToPx

import kotlin.math.roundToInt

internal class StackContainerController(
    context: Context,
    renderContext: RenderContext,
    private val styles: CardBodyStyleSet,
    private val cardBody: CardBodyStackContainer,
    private val controllerFactoryProvider: ViewControllerFactoryProvider
): ViewController(context, renderContext) {

    companion object {
        /**
         * When set, tints the container, spacing dividers and equal-spacing gaps so their bounds
         * are visible on screen.
         */
        private val IS_DEBUG_RENDER_ENABLED = false
        private val DEBUG_RENDER_ITEMS_CONTAINER_BACKGROUND = Color.parseColor("#00fbff")
        private val DEBUG_RENDER_SPACING_BACKGROUND = Color.parseColor("#FFE79F")
        private val DEBUG_RENDER_SPACE_VIEW_BACKGROUND = Color.parseColor("#9AE0FF")

        /**
         * Defaults used when neither the inline style nor the matched style provides a value.
         */
        private val DEFAULT_AXIS = StyleAxis.HORIZONTAL
        private val DEFAULT_ALIGNMENT = StyleAlignment.FILL
        private val DEFAULT_DISTRIBUTION = StyleDistribution.FILL

        private val AXIS_TO_LINEAR_ORIENTATION = mapOf(
            StyleAxis.VERTICAL to LinearLayout.VERTICAL,
            StyleAxis.HORIZONTAL to LinearLayout.HORIZONTAL
        )

        /**
         * CENTER maps to CENTER_HORIZONTAL here, and createItemsContainer swaps it for horizontal
         * stacks.
         */
        private val ALIGNMENT_TO_GRAVITY = mapOf(
            StyleAlignment.TOP to Gravity.TOP,
            StyleAlignment.CENTER to Gravity.CENTER_HORIZONTAL,
            StyleAlignment.BOTTOM to Gravity.BOTTOM,
            StyleAlignment.FILL to Gravity.FILL,
            StyleAlignment.LEADING to Gravity.START,
            StyleAlignment.TRAILING to Gravity.END
        )
    }

    /**
     * Holds every child controller created in createView so destroyView can reach children that
     * have no id.
     */
    private val childControllerList = mutableListOf<ViewController>()

    override fun createView(): View {

        val axis = getAxis()
        val spacing = getSpacing()
        val alignment = getAlignment()
        val distribution = getDistribution()

        val layout = createItemsContainer(axis, spacing, alignment)
        // Child layout configs are derived from this one, so each child's fill flags depend on
        // whether this container itself fills its parent.
        val parentLayoutConfig = LayoutConfig(renderContext.layoutConfig)

        cardBody.content.forEachIndexed { index, childCardBody ->
            val childLayoutConfig = getChildLayoutConfig(parentLayoutConfig, axis, distribution)
            val childLayoutParams = createChildLayoutParams(childLayoutConfig, axis, alignment, distribution)

            layout.addView(createChildView(childCardBody, childLayoutConfig), childLayoutParams)

            // Gaps go only between children: with 3 children, 2 Space views are added, and because
            // the children get weight 0, the weighted gaps share the leftover room.
            if ((distribution == StyleDistribution.EQUAL_SPACING || distribution == StyleDistribution.EQUAL_CENTERING)
                && index < cardBody.content.size - 1
            ) {
                layout.addView(createSpaceView(axis))
            }
        }

        return layout
    }

    private fun getAxis(): StyleAxis {
        return cardBody.inlineStyle?.axis
            ?: RenderStyleUtils.findStyle(styles, cardBody)?.axis
            ?: DEFAULT_AXIS
    }

    /**
     * Has no default; null means no divider is added at all.
     */
    private fun getSpacing(): Float? {
        return cardBody.inlineStyle?.spacing
            ?: RenderStyleUtils.findStyle(styles, cardBody)?.spacing
    }

    private fun getAlignment(): StyleAlignment {
        return cardBody.inlineStyle?.alignment
            ?: RenderStyleUtils.findStyle(styles, cardBody)?.alignment
            ?: DEFAULT_ALIGNMENT
    }

    private fun getDistribution(): StyleDistribution {
        return cardBody.inlineStyle?.distribution
            ?: RenderStyleUtils.findStyle(styles, cardBody)?.distribution
            ?: DEFAULT_DISTRIBUTION
    }

    private fun createItemsContainer(orientation: StyleAxis, spacing: Float?, alignment: StyleAlignment): LinearLayout {
        // Throws IllegalStateException if an axis value has no orientation entry in the map.
        val linearLayoutOrientation = AXIS_TO_LINEAR_ORIENTATION[orientation]
            ?: error("Linear layout orientation not found for '${orientation}'. Check mapping!")

        return LinearLayout(context).apply {
            this.orientation = linearLayoutOrientation

            // SHOW_DIVIDER_MIDDLE draws the divider only between children, so spacing never adds a
            // margin before the first child or after the last one.
            spacing?.also {
                dividerDrawable = createDividerDrawable(orientation, it)
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            }

            // An alignment missing from the map leaves the LinearLayout's default gravity
            // unchanged.
            ALIGNMENT_TO_GRAVITY[alignment]?.also {
                // For a horizontal stack the cross axis is vertical, so centering must use
                // CENTER_VERTICAL rather than the mapped CENTER_HORIZONTAL.
                gravity = if (alignment == StyleAlignment.CENTER && orientation == StyleAxis.HORIZONTAL) Gravity.CENTER_VERTICAL else it
            }

            RenderStyleUtils.applyAllStyles(styles, cardBody, applyStyleCallback = { style ->
                StyledBackgroundUtils.setFullStyledBackground(view = this, style)
            })

            if (IS_DEBUG_RENDER_ENABLED) {
                setBackgroundColor(DEBUG_RENDER_ITEMS_CONTAINER_BACKGROUND)
            }
        }
    }

    private fun createDividerDrawable(orientation: StyleAxis, spacing: Float) =
        GradientDrawable().apply {
            // The spacing is in dp and is converted and rounded to pixels, then applied only along
            // the main axis: the width for horizontal stacks and the height for vertical ones.
            val sizePx = spacing.dpToPx().roundToInt()
            when (orientation) {
                StyleAxis.HORIZONTAL -> setSize(sizePx, 0)
                StyleAxis.VERTICAL -> setSize(0, sizePx)
            }

            if (IS_DEBUG_RENDER_ENABLED) {
                setColor(DEBUG_RENDER_SPACING_BACKGROUND)
            }
        }

    private fun createChildView(
        childCardBody: CardBody,
        layoutConfig: LayoutConfig
     ): View {
        // The child shares the action resolver, register, event bus and job queue, but gets its
        // own layout config so fill behaviour can differ per level.
        val componentRenderContext = RenderContext(
            layoutConfig = layoutConfig,
            actionResolver = renderContext.actionResolver,
            controllerRegister = renderContext.controllerRegister,
            viewStateEventBus = renderContext.viewStateEventBus,
            delayedJobQueue = renderContext.delayedJobQueue
        )
        val childController = RenderViewUtils.createViewController(
            context = context,
            renderContext = componentRenderContext,
            controllerFactoryProvider = controllerFactoryProvider,
            styleSet = styles,
            viewCardBody = childCardBody
        )
        // Children without an id are still tracked in childControllerList, but other code cannot
        // look them up through the register.
        childCardBody.id?.also {
            renderContext.controllerRegister.addViewController(it, childController)
        }
        childControllerList.add(childController)
        return childController.view
    }

    private fun createChildLayoutParams(
        childLayoutConfig: LayoutConfig,
        axis: StyleAxis,
        alignment: StyleAlignment,
        distribution: StyleDistribution
    ): LinearLayout.LayoutParams =
        when (axis) {
            StyleAxis.HORIZONTAL -> getHorizontalChildLayoutParams(childLayoutConfig.isFillParentHorizontally, alignment, distribution)
            StyleAxis.VERTICAL -> getVerticalChildLayoutParams(childLayoutConfig.isFillParentVertically, alignment, distribution)
        }

    /**
     * FILL stretches the child across the cross axis with MATCH_PARENT; other alignments wrap the
     * child and rely on the container's gravity to place it.
     */
    private fun getHorizontalChildLayoutParams(isFillingParent: Boolean, alignment: StyleAlignment, distribution: StyleDistribution) =
        when(alignment) {
            StyleAlignment.FILL -> LinearLayout.LayoutParams(
                getChildSize(distribution),
                LinearLayout.LayoutParams.MATCH_PARENT,
                getChildWeight(isFillingParent, distribution))
            else -> LinearLayout.LayoutParams(
                getChildSize(distribution),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                getChildWeight(isFillingParent, distribution))
        }

    private fun getVerticalChildLayoutParams(isFillingParent: Boolean, alignment: StyleAlignment, distribution: StyleDistribution) =
        when(alignment) {
            StyleAlignment.FILL -> LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getChildSize(distribution),
                getChildWeight(isFillingParent, distribution))
            else -> LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                getChildSize(distribution),
                getChildWeight(isFillingParent, distribution))
        }

    /**
     * Only FILL_EQUALLY sizes the child with MATCH_PARENT along the main axis; every other
     * distribution wraps the content.
     */
    private fun getChildSize(distribution: StyleDistribution) =
        when (distribution) {
            StyleDistribution.FILL_EQUALLY -> LinearLayout.LayoutParams.MATCH_PARENT
            else -> LinearLayout.LayoutParams.WRAP_CONTENT
        }

    /**
     * For example, a filling parent with FILL or FILL_EQUALLY gives weight 1, so children split
     * the extra space. EQUAL_SPACING and EQUAL_CENTERING give weight 0, because the Space views
     * take that room instead.
     */
    private fun getChildWeight(isFillingParent: Boolean, distribution: StyleDistribution) =
        if (isFillingParent) {
            when (distribution) {
                StyleDistribution.EQUAL_SPACING,
                StyleDistribution.EQUAL_CENTERING -> 0.0f
                else -> 1.0f
            }
        } else {
            0.0f // We want the child to wrap it's content by default.
        }.toFloat()

    /**
     * Only the main-axis fill flag is narrowed, and the cross-axis flag is passed through. For
     * example, a horizontal EQUAL_SPACING stack inside a parent that fills both ways gives
     * children horizontal false and vertical true.
     */
    private fun getChildLayoutConfig(parentLayoutConfig: LayoutConfig, axis: StyleAxis, distribution: StyleDistribution) : LayoutConfig {
        val shouldFillChildren =
            distribution == StyleDistribution.FILL_EQUALLY
            || distribution == StyleDistribution.FILL_PROPORTIONALLY
            || distribution == StyleDistribution.FILL

        return when (axis) {
            StyleAxis.HORIZONTAL -> LayoutConfig(
                isFillParentHorizontally = shouldFillChildren && parentLayoutConfig.isFillParentHorizontally,
                isFillParentVertically = parentLayoutConfig.isFillParentVertically
            )
            StyleAxis.VERTICAL -> LayoutConfig(
                isFillParentHorizontally = parentLayoutConfig.isFillParentHorizontally,
                isFillParentVertically = shouldFillChildren && parentLayoutConfig.isFillParentVertically
            )
        }
    }

    /**
     * A zero main-axis size with weight 1 makes every gap the same size, each taking an equal
     * share of the remaining space.
     */
    private fun createSpaceView(orientation: StyleAxis): View {
        return Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                if (orientation == StyleAxis.HORIZONTAL) 0 else LinearLayout.LayoutParams.MATCH_PARENT,
                if (orientation == StyleAxis.VERTICAL) 0 else LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
            )

            if (IS_DEBUG_RENDER_ENABLED) {
                setBackgroundColor(DEBUG_RENDER_SPACE_VIEW_BACKGROUND)
            }
        }
    }

    /**
     * Children are destroyed before the base teardown, so each child controller releases its own
     * view first.
     */
    override fun destroyView() {
        childControllerList.forEach { it.destroyView() }
        super.destroyView()
    }

    /**
     * Keeps the provider so each created container can resolve factories for its nested card
     * bodies.
     */
    class Factory(private val controllerFactoryProvider: ViewControllerFactoryProvider) : ViewController.Factory<CardBodyStackContainer> {

        override fun create(context: Context, renderContext: RenderContext, styles: CardBodyStyleSet, cardBody: CardBodyStackContainer): ViewController {
            return StackContainerController(context, renderContext, styles, cardBody, controllerFactoryProvider)
        }
    }
}
