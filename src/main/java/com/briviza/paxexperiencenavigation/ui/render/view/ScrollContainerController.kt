/*
 * Builds a scrollable card body from a vertical or horizontal scroll view. The scroll view holds a
 * constraint layout inset container, and that container holds a linear layout of child views made
 * by controllers from the factory provider. createView takes the axis, relative item size and
 * spacing from the inline style or the style set. It fills the scroll view at once, or, when a
 * relative item size is set, inside a post so the scroll view's measured width and height are
 * known. Child views are created immediately, but they are attached through jobs on the shared
 * delayed job queue. A touch listener switches parent interception by drag direction, and
 * destroyView tears down every child controller this instance created.
 */
package com.briviza.paxexperiencenavigation.ui.render.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briviza.core.network.listoapi.dto.Anchor
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyScrollContainer
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.network.listoapi.dto.style.StyleAxis
import com.briviza.paxexperiencenavigation.ui.render.LayoutConfig
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.RenderViewUtils
import com.briviza.paxexperiencenavigation.ui.render.jobexecutor.UIChunkJobExecutor
import com.briviza.paxexperiencenavigation.ui.render.background.StyledBackgroundUtils
import com.briviza.paxexperiencenavigation.utils.dpToPx
import kotlin.math.abs
import kotlin.math.roundToInt

class ScrollContainerController(
    context: Context,
    renderContext: RenderContext,
    private val styles: CardBodyStyleSet,
    private val cardBody: CardBodyScrollContainer,
    private val controllerFactoryProvider: ViewControllerFactoryProvider
) : ViewController(context, renderContext) {

    /**
     * Holds each controller made by createChildView so that destroyView can forward the teardown;
     * entries are only ever appended.
     */
    private val childControllerList: MutableList<ViewController> = mutableListOf()

    override fun createView(): View {
        // For each property the inline style wins over the looked-up style, and the axis falls
        // back to vertical when neither gives one.
        val axis = cardBody.inlineStyle?.axis ?: RenderStyleUtils.findStyle(styles, cardBody)?.axis ?: DEFAULT_AXIS
        val itemRelativeWidth = cardBody.inlineStyle?.itemRelativeWidth ?: RenderStyleUtils.findStyle(styles, cardBody)?.itemRelativeWidth
        // Unlike the two lines above, itemSpacing has no per-property fallback: if an inline style
        // exists, its itemSpacing is used even when null, and the style set is not consulted.
        val itemSpacing = (cardBody.inlineStyle ?: RenderStyleUtils.findStyle(styles, cardBody))?.itemSpacing

        val rootView = FrameLayout(context)
        // Its fill flags decide whether the scroll view matches or wraps the root frame on each
        // side.
        val layoutConfig = LayoutConfig(renderContext.layoutConfig)
        val scrollView = createScrollView(axis)

        val scrollViewRootConfig = LayoutConfig(layoutConfig)

        // Relative item sizes need the measured scroll view size, so content is added after layout
        if (itemRelativeWidth != null) {
            // Inside the post the scroll view already has its width and height. runAll then
            // flushes the add jobs that addScrollableContent just queued, so the children are
            // attached in the same posted pass.
            scrollView.post {
                addScrollableContent(scrollView, scrollViewRootConfig, axis, itemRelativeWidth, itemSpacing)
                UIChunkJobExecutor(renderContext.delayedJobQueue).runAll()
            }
        } else {
            // Without a relative size the scroll size is not needed, so content is built now and
            // its add jobs stay in the delayed job queue.
            addScrollableContent(scrollView, scrollViewRootConfig, axis, itemRelativeWidth, itemSpacing)
        }

        rootView.addView(
            scrollView,
            FrameLayout.LayoutParams(
                if (layoutConfig.isFillParentHorizontally) MATCH_PARENT else WRAP_CONTENT,
                if (layoutConfig.isFillParentVertically) MATCH_PARENT else WRAP_CONTENT
            )
        )

        return rootView
    }

    /**
     * Creates new scrollable container based on axis and applies nested scroll feature
     */
    private fun createScrollView(axis: StyleAxis): ViewGroup {
        // The when is exhaustive over both axes, and the scroll bar of the chosen direction is
        // hidden.
        val scrollView = when (axis) {
            StyleAxis.VERTICAL -> ScrollView(context).apply { isVerticalScrollBarEnabled = false }
            StyleAxis.HORIZONTAL -> HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
        }
        // The listener always returns false, so the scroll view still handles every event itself;
        // the listener only toggles the parent's interception.
        scrollView.setOnTouchListener(NestedScrollTouchListener(axis))

        // Each style this card body gets from the style set is drawn as a clipping background on
        // the scroll view.
        RenderStyleUtils.applyAllStyles(styles, cardBody) { style ->
            StyledBackgroundUtils.setFullStyledBackground(scrollView, style = style, isClipView = true)
        }

        if (IS_DEBUG_RENDER_ENABLED) {
            scrollView.setBackgroundColor(DEBUG_RENDER_SCROLL_VIEW_BACKGROUND)
        }
        return scrollView
    }

    /**
     * Chains scroll view, inset container and items container. The child layout params are
     * computed once, from scrollView.width and height, which are 0 before layout; that is why
     * createView posts when a relative size is set. Example: horizontal axis, scroll width 1000 px
     * and factor 0.8 give each child a width of 800 px.
     */
    private fun addScrollableContent(
        scrollView: ViewGroup,
        scrollViewConfig: LayoutConfig,
        axis: StyleAxis,
        itemRelativeSize: Float?,
        itemSpacing: Float?
    ) {
        val insetContainer = createContentInsetContainer()
        val insetContainerConfig = getContentInsetContainerConfig(scrollViewConfig, axis)

        val itemsContainer =  createItemsContainer(axis, itemSpacing)
        val itemContainerLayoutConfig = LayoutConfig(insetContainerConfig)
        val itemLayoutConfig = getChildConfig(itemContainerLayoutConfig, axis, itemRelativeSize != null)
        val childLayoutParams = getChildLayoutParams(itemLayoutConfig, axis, itemRelativeSize, scrollView.width, scrollView.height)

        // Each child view is created now, but attaching it is deferred as a job, and every child
        // shares the same childLayoutParams instance.
        cardBody.content.forEach { childCardBody ->
            val childView = createChildView(childCardBody, itemLayoutConfig)
            renderContext.delayedJobQueue.add {
                itemsContainer.addView(childView, childLayoutParams)
            }
        }

        // An empty contentInset falls back to width- and height-to-root constraints.
        val contentInset = if (cardBody.contentInset.isNotEmpty()) cardBody.contentInset else FILL_PARENT_INSET
        RenderViewUtils.addViewWithConstraints(insetContainer, itemsContainer, itemContainerLayoutConfig, contentInset)
        // Along the scroll axis the inset container always wraps its content, so the content can
        // grow past the viewport; across the axis it follows the parent config.
        scrollView.addView(
            insetContainer,
            ViewGroup.LayoutParams(
                if (insetContainerConfig.isFillParentHorizontally) MATCH_PARENT else WRAP_CONTENT,
                if (insetContainerConfig.isFillParentVertically) MATCH_PARENT else WRAP_CONTENT
            )
        )
    }

    private fun createContentInsetContainer(): ConstraintLayout {
        return ConstraintLayout(context).apply {
            if (IS_DEBUG_RENDER_ENABLED) {
                setBackgroundColor(DEBUG_RENDER_INSET_CONTAINER_BACKGROUND)
            }
        }
    }

    /**
     * Disable axis relative to parent
     */
    private fun getContentInsetContainerConfig(parentConfig: LayoutConfig, axis: StyleAxis): LayoutConfig {
        // For a vertical axis the width keeps the parent's flag and the height is forced to false;
        // a horizontal axis does the mirror.
        val isFillParentHorizontally = if (axis != StyleAxis.HORIZONTAL) parentConfig.isFillParentHorizontally else false
        val isFillParentVertically = if (axis != StyleAxis.VERTICAL) parentConfig.isFillParentVertically else false

        return LayoutConfig(isFillParentHorizontally, isFillParentVertically)
    }

    /**
     * Creates the linear layout holding all children views, oriented along the scroll axis
     */
    private fun createItemsContainer(axis: StyleAxis, itemSpacing: Float?): LinearLayout {
        return LinearLayout(context).apply {
            // The map covers both axes, so the error is reached only if the map lacks an entry for
            // an axis.
            orientation = AXIS_TO_LINEAR_ORIENTATION[axis] ?: error("Linear layout orientation not found for '$axis'. Check mapping!")

            if (IS_DEBUG_RENDER_ENABLED) {
                setBackgroundColor(DEBUG_RENDER_ITEMS_CONTAINER_BACKGROUND)
            }

            if (itemSpacing != null) {
                dividerDrawable = createDividerDrawable(axis, itemSpacing)
                // SHOW_DIVIDER_MIDDLE puts the spacing only between items, not before the first or
                // after the last.
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            }
        }
    }

    /**
     * Create horizontal or vertical divider depend on axis
     */
    private fun createDividerDrawable(axis: StyleAxis, size: Float): Drawable {
        return GradientDrawable().apply {
            // Only the size along the axis is set to the converted, rounded spacing, and the cross
            // size stays 0, so the divider adds a gap without widening the layout.
            val value = size.dpToPx().roundToInt()
            when (axis) {
                StyleAxis.VERTICAL -> setSize(0, value)
                StyleAxis.HORIZONTAL -> setSize(value, 0)
            }
        }
    }

    /**
     * The cross axis keeps the parent's fill flag. Along the scroll axis the child counts as
     * filling only when a relative size is set, and getChildSize then turns that into a fixed
     * pixel size.
     */
    private fun getChildConfig(parentLayoutConfig: LayoutConfig, axis: StyleAxis, isRelativeSizeSet: Boolean): LayoutConfig {
        return when (axis) {
            StyleAxis.VERTICAL -> LayoutConfig(
                parentLayoutConfig.isFillParentHorizontally,
                isRelativeSizeSet
            )
            StyleAxis.HORIZONTAL -> LayoutConfig(
                isRelativeSizeSet,
                parentLayoutConfig.isFillParentVertically
            )
        }
    }

    private fun getChildLayoutParams(
        childLayoutConfig: LayoutConfig,
        axis: StyleAxis,
        itemRelativeSizeFactor: Float?,
        scrollWidth: Int,
        scrollHeight: Int
    ): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(
            getChildSize(axis == StyleAxis.HORIZONTAL, childLayoutConfig.isFillParentHorizontally, itemRelativeSizeFactor, scrollWidth),
            getChildSize(axis == StyleAxis.VERTICAL, childLayoutConfig.isFillParentVertically, itemRelativeSizeFactor, scrollHeight)
        )
    }

    /**
     * ~!Important!~
     * If child is axis in same orientation and axis borders are fixed in parent container then children view are
     * sized by value itemRelativeSizeFactor multiply in parent scrollable container size
     */
    private fun getChildSize(
        isAxisInSameOrientation: Boolean,
        isContainerBordersFixed: Boolean,
        itemRelativeSizeFactor: Float?,
        scrollSize: Int
    ): Int {
        // Along the scroll axis, a child gets factor × scroll size only when both the fill flag
        // and the factor are set, and otherwise MATCH_PARENT. Across it, the fill flag picks
        // MATCH_PARENT or WRAP_CONTENT. Example: vertical axis, scroll height 600 px and factor
        // 0.5 give 300 px tall children.
        return if (isAxisInSameOrientation) {
            if (isContainerBordersFixed && itemRelativeSizeFactor != null) {
                (scrollSize * itemRelativeSizeFactor).roundToInt()
            } else {
                MATCH_PARENT
            }
        } else {
            if (isContainerBordersFixed) MATCH_PARENT else WRAP_CONTENT
        }
    }

    private fun createChildView(childCardBody: CardBody, layoutConfig: LayoutConfig): View {
        val actionResolver = renderContext.actionResolver
        val viewStateEventBus = renderContext.viewStateEventBus
        val controllerRegister = renderContext.controllerRegister
        val delayedJobQueue = renderContext.delayedJobQueue
        // The child context shares this controller's resolver, register, event bus and job queue,
        // and changes only the layout config.
        val childRenderContext = RenderContext(layoutConfig, actionResolver, controllerRegister, viewStateEventBus, delayedJobQueue)

        val viewController = RenderViewUtils.createViewController(context, childRenderContext, controllerFactoryProvider, styles, childCardBody)
        // Children with an id are also put into the shared controller register under that id;
        // every child, with or without an id, is kept in childControllerList.
        childCardBody.id?.let { renderContext.controllerRegister.addViewController(it, viewController) }
        childControllerList.add(viewController)
        return viewController.view
    }

    override fun destroyView() {
        // Children are torn down before this controller's own view.
        childControllerList.forEach { it.destroyView() }
        super.destroyView()
    }

    /**
     * Lets the parent intercept touches only when the movement does not follow this container's axis
     */
    private class NestedScrollTouchListener(private val axis: StyleAxis) : View.OnTouchListener {

        /**
         * Last touch position: set on DOWN and updated on each MOVE, so each move is compared with
         * the previous event, not with the gesture start.
         */
        private var previewX = 0f
        private var previewY = 0f

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return when (event.action) {
                ACTION_DOWN -> {
                    previewX = event.x
                    previewY = event.y
                    false
                }
                ACTION_UP,
                ACTION_CANCEL -> {
                    // At the end of a gesture the lock is released, so the parent can intercept
                    // the next one. UP and CANCEL are passed on to the scroll view.
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    false
                }
                ACTION_MOVE -> {
                    onMoveAction(event, v)
                    false
                }
                else -> false
            }
        }

        private fun onMoveAction(event: MotionEvent, v: View) {
            val diffX = abs(previewX - event.x)
            val diffY = abs(previewY - event.y)

            // Example: a horizontal container moving from (10,10) to (30,15) gives diffX 20 >
            // diffY 5, so the parent is told not to intercept. A tie counts as vertical. Once
            // made, a disallow request holds until UP or CANCEL releases it.
            if (diffX > diffY) {
                if (axis == StyleAxis.HORIZONTAL) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
            } else if (axis == StyleAxis.VERTICAL) {
                v.parent.requestDisallowInterceptTouchEvent(true)
            }

            // The last position is reset on down events and updated on move events.
            previewY = event.y
            previewX = event.x
        }
    }

    /**
     * Hands the provider to each new controller so it can build controllers for its nested card
     * bodies.
     */
    class Factory(private val controllerFactoryProvider: ViewControllerFactoryProvider) : ViewController.Factory<CardBodyScrollContainer> {

        override fun create(
            context: Context,
            renderContext: RenderContext,
            styles: CardBodyStyleSet,
            cardBody: CardBodyScrollContainer
        ): ViewController {
            return ScrollContainerController(context, renderContext, styles, cardBody, controllerFactoryProvider)
        }
    }

    companion object {
        /**
         * When true, the three colours below tint the scroll view, inset container and items
         * container so their bounds can be seen.
         */
        private val IS_DEBUG_RENDER_ENABLED = false
        private val DEBUG_RENDER_SCROLL_VIEW_BACKGROUND = Color.parseColor("#12ff00")
        private val DEBUG_RENDER_INSET_CONTAINER_BACKGROUND = Color.parseColor("#ffb300")
        private val DEBUG_RENDER_ITEMS_CONTAINER_BACKGROUND = Color.parseColor("#00fbff")

        private val DEFAULT_AXIS = StyleAxis.VERTICAL
        private val AXIS_TO_LINEAR_ORIENTATION = mapOf(
            StyleAxis.VERTICAL to LinearLayout.VERTICAL,
            StyleAxis.HORIZONTAL to LinearLayout.HORIZONTAL,
        )

        /**
         * Used by addScrollableContent when the card body gives no contentInset, pinning the items
         * container's width and height to the inset container.
         */
        private val FILL_PARENT_INSET = listOf(
            LayoutConstraint(Anchor.WIDTH_TO_ROOT),
            LayoutConstraint(Anchor.HEIGHT_TO_ROOT)
        )
    }
}
