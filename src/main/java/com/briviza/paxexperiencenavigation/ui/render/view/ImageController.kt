/*
 * Builds a FrameLayout that wraps an ImageView for an image card body, styles it from the card's
 * style set, and loads its picture with Glide. createView makes both views and passes applyStyle
 * to RenderStyleUtils.applyAllStyles, which calls it with styles for this card body. Each call
 * sets the background, replaces the layout params based on the content mode and alignment, and,
 * when the style has a source URL, starts a Glide load. The content mode also picks that load's
 * bitmap transformation. Factory lets callers build this controller through the generic
 * ViewController.Factory interface.
 */
package com.briviza.paxexperiencenavigation.ui.render.view

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.briviza.core.glide.GlideApp
import com.briviza.core.glide.GlideUtils
import com.briviza.core.glide.transformation.FitXYTransformation
import com.briviza.core.glide.transformation.NoneTransformation
import com.briviza.core.glide.transformation.PositionedCropTransformation
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyImage
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.network.listoapi.dto.style.StyleContentMode
import com.briviza.core.network.listoapi.dto.style.StyleImageAlignment
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.background.StyledBackgroundUtils
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.Target

class ImageController(
    context: Context,
    renderContext: RenderContext,
    private val styles: CardBodyStyleSet,
    private val cardBody: CardBodyImage
) : ViewController(context, renderContext) {

    override fun createView(): View {
        val wrapperLayout = FrameLayout(context)
        val imageView = ImageView(wrapperLayout.context).apply {
            // Lets the ImageView resize to keep the drawable's aspect ratio, which matters for the
            // wrap_content size used in SCALE_ASPECT_FIT mode.
            adjustViewBounds = true
        }
        // Styles are applied before addView. The FrameLayout.LayoutParams set in applyStyle are
        // therefore already on the view when the wrapper adds it, and the wrapper keeps them.
        RenderStyleUtils.applyAllStyles(styles, cardBody) { styleName ->
            applyStyle(context, imageView, styleName)
        }
        wrapperLayout.addView(imageView)
        return wrapperLayout
    }

    /**
     * Creates a new ImageController on every call, passing its arguments through unchanged.
     */
    class Factory : ViewController.Factory<CardBodyImage> {
        override fun create(
            context: Context,
            renderContext: RenderContext,
            styles: CardBodyStyleSet,
            cardBody: CardBodyImage
        ): ViewController {
            return ImageController(context, renderContext, styles, cardBody)
        }
    }

    companion object {
        private const val LOG_TAG = "ImageViewFactory"

        /**
         * mapOf keeps insertion order, so CENTER's CenterCrop comes first and is the default for a
         * missing or unmapped mode. SCALE_ASPECT_FIT uses NoneTransformation because its size and
         * placement come from getImageViewParams and the override in loadImage.
         */
        private val CONTENT_MODE_TO_TRANSFORMATION_MAPPING: Map<StyleContentMode, BitmapTransformation> =
            mapOf(
                StyleContentMode.CENTER to CenterCrop(),
                StyleContentMode.LEFT to PositionedCropTransformation(0f, 0f),
                StyleContentMode.RIGHT to PositionedCropTransformation(1f, 1f),
                StyleContentMode.SCALE_TO_FILL to FitXYTransformation(),
                StyleContentMode.SCALE_ASPECT_FIT to NoneTransformation(),
                StyleContentMode.SCALE_ASPECT_FILL to CenterCrop()
            )

        /**
         * Gravity is only used for SCALE_ASPECT_FIT. Gravity.CENTER is the first entry, so it is
         * the default alignment.
         */
        private val IMAGE_ALIGNMENT_TO_GRAVITY_MAPPING: Map<StyleImageAlignment, Int> =
            mapOf(
                StyleImageAlignment.CENTER to Gravity.CENTER,
                StyleImageAlignment.LEFT to (Gravity.START or Gravity.CENTER_VERTICAL),
                StyleImageAlignment.RIGHT to (Gravity.END or Gravity.CENTER_VERTICAL),
                StyleImageAlignment.TOP to (Gravity.CENTER_HORIZONTAL or Gravity.TOP),
                StyleImageAlignment.BOTTOM to (Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
            )

        private fun getContentModeTransformation(
            contentMode: StyleContentMode?
        ): BitmapTransformation {
            // A null mode falls through silently to the default CenterCrop. A mode that has no
            // entry in the map also returns CenterCrop, but logs an error first.
            var transformation = CONTENT_MODE_TO_TRANSFORMATION_MAPPING.values.first()
            if (contentMode != null) {
                val mappedTransformation =
                    CONTENT_MODE_TO_TRANSFORMATION_MAPPING[contentMode]

                if (mappedTransformation != null) {
                    transformation = mappedTransformation
                } else {
                    Log.e(
                        LOG_TAG,
                        "Bitmap transformation for content mode '$contentMode' not found! " +
                            "Check mapping!"
                    )
                }
            }
            return transformation
        }

        private fun getLayoutGravity(
            imageAlignment: StyleImageAlignment?
        ): Int {
            // As with content mode, a null alignment quietly gives Gravity.CENTER. A missing entry
            // logs an error and also gives Gravity.CENTER.
            var layoutGravity = IMAGE_ALIGNMENT_TO_GRAVITY_MAPPING.values.first()
            if (imageAlignment != null) {
                val mappedGravity =
                    IMAGE_ALIGNMENT_TO_GRAVITY_MAPPING[imageAlignment]

                if (mappedGravity != null) {
                    layoutGravity = mappedGravity
                } else {
                    Log.e(
                        LOG_TAG,
                        "Layout gravity for image alignment '$imageAlignment' not found! " +
                            "Check mapping!"
                    )
                }
            }
            return layoutGravity
        }

        fun applyStyle(context: Context, imageView: ImageView, imageStyle: CardBodyStyle) {
            StyledBackgroundUtils.setFullStyledBackground(imageView, imageStyle)
            // The params are replaced rather than merged. If this runs more than once on the same
            // view, the last style's content mode and alignment win.
            imageView.layoutParams = getImageViewParams(imageStyle.contentMode, imageStyle.imageAlignment)
            // A style without src changes only the background and params. It leaves any image
            // already requested for this view in place.
            imageStyle.src?.let { imageUrl ->
                loadImage(context, imageView, imageUrl, imageStyle.fallbackSrc, imageStyle.contentMode)
            }
        }

        private fun getImageViewParams(
            imageContentMode: StyleContentMode?,
            styleImageAlignment: StyleImageAlignment?
        ): ViewGroup.MarginLayoutParams {
            val params: FrameLayout.LayoutParams

            // Example: SCALE_ASPECT_FIT with LEFT alignment gives wrap_content params with START
            // or CENTER_VERTICAL gravity. Any other mode, including null, fills the parent and
            // ignores the alignment.
            if (imageContentMode == StyleContentMode.SCALE_ASPECT_FIT) {
                params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.gravity = getLayoutGravity(styleImageAlignment)
            } else {
                params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            return params
        }

        private fun loadImage(
            context: Context,
            imageView: ImageView,
            url: String,
            fallbackUrl: String?,
            imageContentMode: StyleContentMode?
        ) {
            var glideRequest = GlideApp
                .with(context)
                .load(url)
                .transform(getContentModeTransformation(imageContentMode))
            if (imageContentMode == StyleContentMode.SCALE_ASPECT_FIT) {
                // SIZE_ORIGINAL makes Glide decode at the image's own pixel size instead of the
                // view's size. The wrap_content view then measures to the image.
                glideRequest = glideRequest.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            }
            // The fallback URL is set only when the style provides one.
            fallbackUrl?.let { GlideUtils.setFallbackUrl(glideRequest, fallbackUrl) }
            // into binds the request to this ImageView. Glide clears any earlier request targeting
            // the same view.
            glideRequest.into(imageView)
        }
    }
}
