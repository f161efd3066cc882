package com.briviza.paxexperiencenavigation.ui.render.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import com.briviza.core.network.listoapi.dto.Anchor
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyViewContainer
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.ui.StringExtensions
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.RenderViewUtils
import com.briviza.paxexperiencenavigation.ui.render.background.StyledBackgroundUtils
import com.briviza.paxexperiencenavigation.utils.dpToPx
import com.github.mmin18.widget.RealtimeBlurView

/**
 * Layout cards use this to add the different views of a screen in an abstract container.
 *
 * The container allows us to:
 *  - apply style on the whole container
 *  - defer the adding of the child views through the delayed job queue
 */
internal class ViewContainerController(
    context: Context,
    renderContext: RenderContext,
    private val styles: CardBodyStyleSet,
    private val cardBody: CardBodyViewContainer,
    private val controllerFactoryProvider: ViewControllerFactoryProvider
) : ViewController(context, renderContext) {
    /**
     * Filled only in createView, so it stays empty, and destroyView reaches no children, until
     * view is first read.
     */
    private val childControllerList: MutableList<ViewController> = mutableListOf()

    /**
     * Each child gets its own layout config from its constraints but shares the resolver,
     * register, event bus and job queue with this container, so every nesting level feeds the same
     * queue. Child controllers are built and registered at once; only attaching their views is
     * deferred.
     */
    override fun createView(): View {
        // the children views are added to this layout by the delayed job queue
        val view = ConstraintLayout(context)

        // set background color, outline and blur effect
        RenderStyleUtils.applyAllStyles(styles, cardBody) { cardBodyStyle ->
            applyStyle(view, cardBodyStyle)
        }

        // create views for the children
        cardBody.content.forEach { childCardBody ->
            // get the layout config for the child view from its constraints
            val childLayoutConfig = RenderViewUtils.getMeasureChildLayoutConfig(
                renderContext.layoutConfig,
                childCardBody.constraints
            )
            // create new render context for the child view
            val childRenderContext = RenderContext(
                childLayoutConfig,
                renderContext.actionResolver,
                renderContext.controllerRegister,
                renderContext.viewStateEventBus,
                renderContext.delayedJobQueue
            )
            // create child based on card body class
            val childController = RenderViewUtils.createViewController(
                context,
                childRenderContext,
                controllerFactoryProvider,
                styles,
                childCardBody
            )
            // if the card body model contains an id, add the view controller to the register
            childCardBody.id?.let { childId ->
                renderContext.controllerRegister
                    .addViewController(
                        childId,
                        childController
                    )
            }
            // add the child to the internal list so we can destroy all children later
            childControllerList.add(childController)
            // Reading childController.view inside the job runs the child's lazy createView only
            // when the job runs, so the child's own queued jobs are added then, not now.
            renderContext.delayedJobQueue.add {
                // add the child when instantiating the view
                RenderViewUtils.addViewWithConstraints(
                    view,
                    childController.view,
                    childLayoutConfig,
                    childCardBody.constraints
                )
            }
        }

        // The returned layout holds at most the blur view; the children appear only once the queue
        // runs the jobs added above.
        return view
    }

    /**
     * Apply custom styles on the view:
     * - styled background
     * - blur
     */
    private fun applyStyle(view: ConstraintLayout, style: CardBodyStyle) {
        // The background is set on the container itself, while blur is a separate child view.
        StyledBackgroundUtils.setFullStyledBackground(view, style)
        // The blur view is added now, before any queued child, so it comes first in the child
        // order.
        applyBlur(view, style)
    }

    /**
     * Add blur effect on a layout with blur rules existence
     */
    private fun applyBlur(view: ConstraintLayout, style: CardBodyStyle) {
        // Without a blur radius no blur view is made, and blurColor and roundedCorners are not
        // used here.
        style.blurRadius?.let { blurRadiusDp ->
            val blurView = RealtimeBlurView(context, null)
            // The radius comes in dp and is converted to pixels.
            blurView.setBlurRadius(blurRadiusDp.dpToPx())
            // Color.parseColor throws IllegalArgumentException if the converted string is not a
            // parseable color.
            style.blurColor?.let { blurColor ->
                blurView.setOverlayColor(Color.parseColor(StringExtensions.run { blurColor.toHexColor() }))
            }
            // The drawable carries only the corner radius. With the BACKGROUND outline provider
            // and clipToOutline, the blur is clipped to the rounded shape instead of drawing
            // square corners.
            style.roundedCorners?.let { cornerRadius ->
                val drawable = GradientDrawable()
                drawable.cornerRadius = cornerRadius.dpToPx()
                blurView.background = drawable
                blurView.outlineProvider = ViewOutlineProvider.BACKGROUND
                blurView.clipToOutline = true
            }
            // fill parent
            RenderViewUtils.addViewWithConstraints(
                view,
                blurView,
                renderContext.layoutConfig,
                FILL_PARENT_CONSTRAINTS
            )
        }
    }

    /**
     * Children are destroyed before this container, which recurses through nested containers.
     */
    override fun destroyView() {
        // destroy each child controller
        childControllerList.forEach { childController ->
            childController.destroyView()
        }
        super.destroyView()
    }

    /**
     * Class responsible for creating instances of [ViewContainerController] objects,
     * for the given [cardBody] type class.
     */
    class Factory(private val controllerFactoryProvider: ViewControllerFactoryProvider) :
        ViewController.Factory<CardBodyViewContainer> {
        override fun create(
            context: Context,
            renderContext: RenderContext,
            styles: CardBodyStyleSet,
            cardBody: CardBodyViewContainer
        ): ViewController {
            return ViewContainerController(
                context,
                renderContext,
                styles,
                cardBody,
                controllerFactoryProvider
            )
        }
    }

    /**
     * Sizes the blur view to the container's full width and height.
     */
    companion object {
        // Fill parent constraints
        private val FILL_PARENT_CONSTRAINTS = listOf(
            LayoutConstraint(anchor = Anchor.WIDTH_TO_ROOT),
            LayoutConstraint(anchor = Anchor.HEIGHT_TO_ROOT)
        )
    }
}
