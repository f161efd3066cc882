/*
 * Builds view controllers and places views inside parents using ConstraintLayout rules taken from
 * lists of LayoutConstraint anchors. getMeasureChildLayoutConfig works out a child's fill flags
 * from its parent's config and its own anchors. The ViewGroup overload of addViewWithConstraints
 * wraps a constrained view in a new ConstraintLayout. The ConstraintLayout overload adds the view,
 * makes sure it has an id, then applies constraints through one ConstraintSet. That set is cloned
 * from the container, given default sizes and per-anchor rules, and written back with applyTo.
 */
package com.briviza.paxexperiencenavigation.ui.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.briviza.core.network.listoapi.dto.Anchor
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.paxexperiencenavigation.ui.render.view.ViewController
import com.briviza.paxexperiencenavigation.ui.render.view.ViewControllerFactoryProvider
import com.briviza.paxexperiencenavigation.utils.dpToPx

/**
 * Holds no state; every function works only from its arguments.
 */
object RenderViewUtils {

    /**
     * Asks the provider for the factory that matches the card body, then lets that factory create
     * the controller; no other logic runs here.
     */
    fun createViewController(
        context: Context,
        renderContext: RenderContext,
        controllerFactoryProvider: ViewControllerFactoryProvider,
        styleSet: CardBodyStyleSet,
        viewCardBody: CardBody
    ): ViewController {
        return controllerFactoryProvider
            .getFactory(viewCardBody)
            .create(context, renderContext, styleSet, viewCardBody)
    }

    /**
     * A child fills along an axis when its size there depends on the parent and the parent also
     * fills along it, or when a WIDTH or HEIGHT anchor fixes that size. Example: LEFT and RIGHT
     * anchors with a parent that does not fill horizontally give false, and adding a WIDTH anchor
     * turns it true.
     */
    fun getMeasureChildLayoutConfig(
        layoutConfig: LayoutConfig,
        childViewConstraints: List<LayoutConstraint>
    ): LayoutConfig {
        val doesFillParentHorizontally = (doesHorizontalSizeDependOnParent(childViewConstraints) &&
            layoutConfig.isFillParentHorizontally)
                || isHorizontalSizeFixed(childViewConstraints)
        val doesFillParentVertically = (doesVerticalSizeDependOnParent(childViewConstraints) &&
            layoutConfig.isFillParentVertically)
                || isVerticalSizeFixed(childViewConstraints)

        return LayoutConfig(
            isFillParentHorizontally = doesFillParentHorizontally,
            isFillParentVertically = doesFillParentVertically
        )
    }

    fun addViewWithConstraints(
        container: ConstraintLayout,
        view: View,
        viewLayoutConfig: LayoutConfig,
        viewConstraints: List<LayoutConstraint>
    ) {
        // The view is added before its constraints are built, so the ConstraintSet cloned from
        // this container already includes it.
        container.addView(view)

        // ConstraintSet addresses views by id, so a view without one gets a generated id; an
        // existing id is kept.
        val viewId = if (view.id != View.NO_ID) {
            view.id
        } else View.generateViewId().also {
            view.id = it
        }

        applyViewsConstraints(
            container,
            viewId,
            viewLayoutConfig,
            viewConstraints
        )
    }

    /**
     * When constraints are given, the view is wrapped in a new ConstraintLayout holding it as
     * its single child, and that wrapper is added to the container.
     * Constraints are applied on the view and not on the wrapper, so that the wrapper keeps
     * the supplied layout params when added to the container.
     * Without constraints, the view is added to the container directly.
     */
    fun addViewWithConstraints(
        container: ViewGroup,
        view: View,
        viewLayoutConfig: LayoutConfig,
        viewConstraints: List<LayoutConstraint>,
        constraintWrapperLayoutParams: ViewGroup.LayoutParams = view.layoutParams
    ) {
        // An empty list skips the wrapper, and the view goes into the container directly with
        // constraintWrapperLayoutParams, which default to the view's own layout params.
        if (viewConstraints.isNotEmpty()) {
            // The wrapper has only this one child, so PARENT_ID in every constraint refers to the
            // wrapper and not to the outer container.
            val constraintWrapper = ConstraintLayout(container.context)

            addViewWithConstraints(
                constraintWrapper,
                view,
                viewLayoutConfig,
                viewConstraints
            )

            container.addView(
                constraintWrapper,
                constraintWrapperLayoutParams
            )
        } else {
            container.addView(
                view,
                constraintWrapperLayoutParams
            )
        }
    }

    private fun applyViewsConstraints(
        container: ConstraintLayout,
        view: Int,
        viewLayoutConfig: LayoutConfig,
        viewConstraints: List<LayoutConstraint>
    ) {
        // Cloning starts from the container's current constraints, so children already placed keep
        // theirs when the set is applied.
        val constraintSet = ConstraintSet()
        constraintSet.clone(container)

        // Default size strategies and base sizes are set first. The anchor loop runs last, so a
        // WIDTH or HEIGHT anchor overrides the size chosen here.
        defineVerticalViewSizeStrategy(
            constraintSet,
            view,
            viewLayoutConfig.isFillParentVertically,
            viewConstraints
        )
        defineHorizontalViewSizeStrategy(
            constraintSet,
            view,
            viewLayoutConfig.isFillParentHorizontally,
            viewConstraints
        )

        // A filling view gets MATCH_CONSTRAINT, so its connected edges or percentage decide its
        // size; otherwise it wraps its content.
        constraintSet.constrainHeight(
            view,
            getConstraintSetSize(viewLayoutConfig.isFillParentVertically)
        )
        constraintSet.constrainWidth(
            view,
            getConstraintSetSize(viewLayoutConfig.isFillParentHorizontally)
        )

        // Constraints apply in list order. A later entry that connects the same side or sets the
        // same translation replaces the earlier one.
        for (constraint in viewConstraints) {
            applyLayoutConstraint(constraintSet, view, constraint)
        }

        // Writes the accumulated constraints back to the container's children.
        constraintSet.applyTo(container)
    }

    /**
     * A view that does not fill its parent wraps its content.
     * A view filling its parent takes the size computed from its constraints when its height
     * depends on the parent or is set explicitly; otherwise it wraps its content.
     */
    private fun defineVerticalViewSizeStrategy(
        constraintSet: ConstraintSet,
        view: Int,
        isViewFillingParent: Boolean,
        viewConstraints: List<LayoutConstraint>
    ) {
        // Without a parent fill the height is WRAP_CONTENT, and the default is set to wrap as
        // well.
        if (!isViewFillingParent) {
            constraintSet.constrainDefaultHeight(
                view,
                ConstraintSet.MATCH_CONSTRAINT_WRAP
            )
            return
        }

        // Example: a filling view with only a TOP anchor wraps its content. With both TOP and
        // BOTTOM anchors it spreads over the space between them.
        if (doesVerticalSizeDependOnParent(viewConstraints)
            || isVerticalSizeFixed(viewConstraints)) {
            constraintSet.constrainDefaultHeight(
                view,
                ConstraintSet.MATCH_CONSTRAINT_SPREAD
            )
        } else {
            constraintSet.constrainDefaultHeight(
                view,
                ConstraintSet.MATCH_CONSTRAINT_WRAP
            )
        }
    }

    /**
     * True when both TOP and BOTTOM anchors exist or a HEIGHT_TO_ROOT anchor exists. Because of
     * the lazy delegates and the short-circuit or, the HEIGHT_TO_ROOT scan runs only when the
     * TOP/BOTTOM check is false.
     */
    private fun doesVerticalSizeDependOnParent(viewConstraints: List<LayoutConstraint>): Boolean {
        val topBottomAnchorsPresent
            by lazy {
                hasAnchor(viewConstraints, Anchor.TOP)
                    && hasAnchor(viewConstraints, Anchor.BOTTOM)
            }
        val heightToRootAnchorPresent
            by lazy { hasAnchor(viewConstraints, Anchor.HEIGHT_TO_ROOT) }

        return topBottomAnchorsPresent || heightToRootAnchorPresent
    }

    /**
     * Any HEIGHT anchor counts, whatever its constant.
     */
    private fun isVerticalSizeFixed(viewConstraints: List<LayoutConstraint>): Boolean {
        val heightAnchorPresent: Boolean by lazy { hasAnchor(viewConstraints, Anchor.HEIGHT) }

        return heightAnchorPresent
    }

    /**
     * Mirrors the vertical strategy, using LEFT/RIGHT, WIDTH_TO_ROOT and WIDTH anchors.
     */
    private fun defineHorizontalViewSizeStrategy(
        constraintSet: ConstraintSet,
        view: Int,
        isViewFillingParent: Boolean,
        viewConstraints: List<LayoutConstraint>
    ) {
        if (!isViewFillingParent) {
            constraintSet.constrainDefaultWidth(
                view,
                ConstraintSet.MATCH_CONSTRAINT_WRAP
            )
            return
        }

        if (doesHorizontalSizeDependOnParent(viewConstraints)
            || isHorizontalSizeFixed(viewConstraints)) {
            constraintSet.constrainDefaultWidth(
                view,
                ConstraintSet.MATCH_CONSTRAINT_SPREAD
            )
        } else {
            constraintSet.constrainDefaultWidth(
                view,
                ConstraintSet.MATCH_CONSTRAINT_WRAP
            )
        }
    }

    /**
     * True when both LEFT and RIGHT anchors exist or a WIDTH_TO_ROOT anchor exists; the second
     * scan runs only if the first is false.
     */
    private fun doesHorizontalSizeDependOnParent(viewConstraints: List<LayoutConstraint>): Boolean {
        val leftRightAnchorsPresent
            by lazy {
                hasAnchor(viewConstraints, Anchor.LEFT)
                    && hasAnchor(viewConstraints, Anchor.RIGHT)
            }
        val widthToRootAnchorPresent
            by lazy { hasAnchor(viewConstraints, Anchor.WIDTH_TO_ROOT) }

        return leftRightAnchorsPresent || widthToRootAnchorPresent
    }

    /**
     * Any WIDTH anchor counts, whatever its constant.
     */
    private fun isHorizontalSizeFixed(viewConstraints: List<LayoutConstraint>): Boolean {
        val widthAnchorPresent: Boolean
            by lazy { hasAnchor(viewConstraints, Anchor.WIDTH) }

        return widthAnchorPresent
    }

    private fun applyLayoutConstraint(
        constraintSet: ConstraintSet,
        view: Int,
        layoutConstraint: LayoutConstraint
    ) {
        // Every constant is in dp and is converted to pixels with dpToPx before use.
        when (layoutConstraint.anchor) {
            Anchor.LEFT -> {
                val constant = layoutConstraint.constant.dpToPx()
                constraintSet.connect(
                    view,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT,
                    constant
                )
                // A negative left constant is used as the margin and also as translationX,
                // shifting the view further left by the same pixel amount.
                if (constant < 0) {
                    constraintSet.setTranslationX(view, constant.toFloat())
                }
            }

            Anchor.RIGHT -> {
                val constant = layoutConstraint.constant.dpToPx()
                constraintSet.connect(
                    view,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT,
                    constant
                )
                if (constant < 0) {
                    // The sign is flipped so a negative right constant shifts the view right.
                    // Example: a right constant that converts to -8 px gives translationX +8.
                    constraintSet.setTranslationX(view, -constant.toFloat())
                }
            }

            Anchor.TOP -> {
                val constant = layoutConstraint.constant.dpToPx()
                constraintSet.connect(
                    view,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    constant
                )
                // A negative top constant also becomes translationY, moving the view upward.
                if (constant < 0) {
                    constraintSet.setTranslationY(view, constant.toFloat())
                }
            }

            Anchor.BOTTOM -> {
                val constant = layoutConstraint.constant.dpToPx()
                constraintSet.connect(
                    view,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    constant
                )
                // Flipped like RIGHT: a negative bottom constant moves the view downward.
                if (constant < 0) {
                    constraintSet.setTranslationY(view, -constant.toFloat())
                }
            }

            // Fixes the width in pixels, replacing the MATCH_CONSTRAINT or WRAP_CONTENT width set
            // before the loop.
            Anchor.WIDTH -> {
                constraintSet
                    .constrainWidth(view, layoutConstraint.constant.dpToPx())
            }

            // Fixes the height in pixels, replacing the base height set before the loop.
            Anchor.HEIGHT -> {
                constraintSet
                    .constrainHeight(view, layoutConstraint.constant.dpToPx())
            }

            // Centers the view between the parent's sides, then offsets it by the constant;
            // positive moves right. This translation replaces any translationX set by a LEFT or
            // RIGHT anchor earlier in the list.
            Anchor.CENTER_X -> {
                constraintSet
                    .centerHorizontally(view, ConstraintSet.PARENT_ID)

                constraintSet
                    .setTranslationX(view, layoutConstraint.constant.dpToPx().toFloat())
            }

            // Centers vertically, then offsets by the constant; positive moves down. It replaces
            // any earlier translationY.
            Anchor.CENTER_Y -> {
                constraintSet
                    .centerVertically(view, ConstraintSet.PARENT_ID)

                constraintSet
                    .setTranslationY(view, layoutConstraint.constant.dpToPx().toFloat())
            }

            Anchor.HEIGHT_TO_ROOT -> {
                // At a multiplier of 1 or more, both vertical edges are tied to the parent. Below
                // 1, only the percentage is set, and placement relies on other anchors. Example:
                // 0.5 gives half the parent's height.
                if (layoutConstraint.multiplier >= 1f) {
                    constraintSet
                        .connect(view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet
                        .connect(view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }
                constraintSet
                    .constrainPercentHeight(view, layoutConstraint.multiplier)
            }

            // Same rule as HEIGHT_TO_ROOT for width. Below 1, only the percentage is set, and the
            // horizontal edges stay as other anchors left them.
            Anchor.WIDTH_TO_ROOT -> {
                if (layoutConstraint.multiplier >= 1f) {
                    constraintSet
                        .connect(view, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    constraintSet
                        .connect(view, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                }
                constraintSet
                    .constrainPercentWidth(view, layoutConstraint.multiplier)
            }

            // Switch case is exhausted for now
            null -> { /* Do nothing */ }
        }
    }

    /**
     * Returns false for an empty list, and extra entries with the same anchor change nothing.
     */
    internal fun hasAnchor(viewConstraints: List<LayoutConstraint>, anchor: Anchor): Boolean {
        return viewConstraints.any { it.anchor == anchor }
    }

    /**
     * Translate the "layout" config info "fill parent" to ConstraintSet constant.
     */
    private fun getConstraintSetSize(isViewFillingParent: Boolean) =
        if (isViewFillingParent) ConstraintSet.MATCH_CONSTRAINT else ConstraintSet.WRAP_CONTENT

}
