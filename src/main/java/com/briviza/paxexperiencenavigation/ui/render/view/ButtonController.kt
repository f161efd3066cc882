/*
 * Builds a button view for a rendered card. The view is a FrameLayout styled from the style set,
 * with an optional label view built by another controller, an optional icon image and an optional
 * blur layer. Clicking hands an ActionMeta to the action resolver only when the card body carries
 * an action. The label's controller is kept so that destroyView can tear it down before the base
 * teardown. Factory creates the controller with the provider needed to build the label.
 */
package com.briviza.paxexperiencenavigation.ui.render.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyButton
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.ui.StringExtensions.toHexColor
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.model.ButtonType
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.RenderViewUtils
import com.briviza.paxexperiencenavigation.ui.render.background.StyledBackgroundUtils.setFullStyledBackground
import com.briviza.paxexperiencenavigation.utils.dpToPx
import com.github.mmin18.widget.RealtimeBlurView

internal class ButtonController(
    context: Context,
    renderContext: RenderContext,
    private val styles: CardBodyStyleSet,
    private val cardBody: CardBodyButton,
    private val controllerFactoryProvider: ViewControllerFactoryProvider,
): ViewController(context, renderContext) {

    /**
     * Set only when the card body has a label; it stays null otherwise, and destroyView skips it
     * then.
     */
    private var labelViewController: ViewController? = null

    override fun createView(): View {
        val view = FrameLayout(context)
        // Styles are applied before any children are added, so a blur view added by applyStyle is
        // drawn beneath the label and icon.
        RenderStyleUtils.applyAllStyles(styles, cardBody) { view.applyStyle(it) }
        cardBody.label?.let { view.addView(createLabelView(it), CHILD_VIEW_LAYOUT_PARAMS) }
        cardBody.action?.let {
            // The label text may be null; it is carried in the meta along with the button type and
            // the action.
            val labelValue = cardBody.label?.text
            val meta = ActionMeta(ButtonType.BUTTON, labelValue, it)
            view.setOnClickListener { actionResolver.resolve(meta, renderContext.controllerRegister) }
        }
        // The icon is added only when findStyle resolves the referenced style; otherwise no icon
        // view is created.
        cardBody.iconStyle?.let { iconStyle ->
            RenderStyleUtils.findStyle(styles, iconStyle)?.let { style ->
                view.addView(createIconView(style), CHILD_VIEW_LAYOUT_PARAMS)
            }
        }

        return view
    }

    private fun FrameLayout.applyStyle(style: CardBodyStyle) {
        setFullStyledBackground(this, style)
        // true disables the view, false enables it, and null leaves the enabled state unchanged.
        style.disabled?.let { value -> setEnabled(!value) }
        applyBlur(style)
    }

    private fun createLabelView(label: CardBody): View {
        // Label rendering is delegated to a controller built through RenderViewUtils with the same
        // styles, render context and provider.
        val labelViewController = RenderViewUtils.createViewController(
            context,
            renderContext,
            controllerFactoryProvider,
            styles,
            label
        )
        this.labelViewController = labelViewController
        // Debug tint showing the label's bounds, switched off by the constant in the companion
        // object.
        if (IS_DEBUG_RENDER_ENABLED) {
            labelViewController.view.setBackgroundColor(DEBUG_RENDER_TEXT_BACKGROUND)
        }
        return labelViewController.view
    }

    private fun createIconView(imageStyle: CardBodyStyle): ImageView {
        val iconImageView = ImageView(context)
        // Lets the image view resize to keep the drawable's aspect ratio within the wrap-content
        // params.
        iconImageView.adjustViewBounds = true
        ImageController.applyStyle(context, iconImageView, imageStyle)
        return iconImageView
    }

    private fun FrameLayout.applyBlur(style: CardBodyStyle) {
        // Without a blur radius no blur layer is created, so blurColor and roundedCorners take
        // effect only when a radius is set.
        val blurRadius = style.blurRadius ?: return
        val realtimeBlurView = RealtimeBlurView(this@ButtonController.context, null).also {
            it.setBlurRadius(blurRadius.dpToPx())
            style.blurColor?.let { blurColor ->
                val colorHex = blurColor.toHexColor()
                it.setOverlayColor(Color.parseColor(colorHex))
            }
            style.roundedCorners?.let { value ->
                it.background = GradientDrawable().apply { cornerRadius = value.dpToPx() }
                it.outlineProvider = ViewOutlineProvider.BACKGROUND
                it.clipToOutline = true
            }
        }
        // Added with the same centered wrap-content params used for the label and icon.
        addView(realtimeBlurView, CHILD_VIEW_LAYOUT_PARAMS)
    }

    /**
     * The label's controller is torn down first, then this controller's own view.
     */
    override fun destroyView() {
        labelViewController?.destroyView()
        super.destroyView()
    }

    class Factory(
        private val controllerFactoryProvider: ViewControllerFactoryProvider
    ): ViewController.Factory<CardBodyButton> {
        override fun create(
            context: Context,
            renderContext: RenderContext,
            styles: CardBodyStyleSet,
            cardBody: CardBodyButton
        ): ViewController {
            return ButtonController(context, renderContext, styles, cardBody, controllerFactoryProvider)
        }
    }

    companion object {
        private const val LOG_TAG = "ButtonViewFactory"
        /**
         * A single LayoutParams instance is shared by every child that any ButtonController adds.
         */
        private val CHILD_VIEW_LAYOUT_PARAMS = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
        private val IS_DEBUG_RENDER_ENABLED = false
        private val DEBUG_RENDER_TEXT_BACKGROUND = Color.parseColor("#47cc59")
    }
}
