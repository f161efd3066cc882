/*
 * Describes the styling of a card body's container, text, separator, layout, image and video, and
 * combines two such descriptions. Each property except itemSpacing is nullable and defaults to
 * null, which stands for "not set". The companion's merge builds a new style that takes each value
 * from the first style when it is set and otherwise from the second. itemSpacing is a plain Float
 * that defaults to 0f, so merge treats zero as unset for it.
 */
package com.briviza.core.network.listoapi.dto.style

/**
 * Any property can be left null, so a partial style (for example only color and font) is valid.
 * Being a data class, two styles with equal values compare equal.
 */
data class CardBodyStyle(
    // Container
    val gradient: StyleGradient? = null,
    val backgroundColor: String? = null,
    val roundedCorners: Float? = null,
    val shadowColor: String? = null,
    val shadowRadius: Float? = null,
    val disabled: Boolean? = null,
    val borderColor: String? = null,
    val borderWidth: Float? = null,
    val blurColor: String? = null,
    val blurRadius: Float? = null,
    val blendMode: StyleBlendMode? = null,

    // Text
    val color: String? = null,
    val font: StyleFont? = null,
    val textAlign: StyleTextAlignment? = null,
    val lineSpacing: Float? = null,
    val letterSpacing: Float? = null,
    val transform: StyleTextTransform? = null,
    val textDecoration: StyleTextDecoration? = null,
    val numberOfLines: Int? = null,

    // Separator
    val separatorColor: String? = null,

    val distribution: StyleDistribution? = null,
    val alignment: StyleAlignment? = null,
    val spacing: Float? = null,
    val itemRelativeWidth: Float? = null,

    val itemSpacing: Float = 0f,

    val tintColor: String? = null,

    // Image
    val imageEdgeInsets: Int? = null,
    val axis: StyleAxis? = null,
    val contentMode: StyleContentMode? = null,
    val imageAlignment: StyleImageAlignment? = null,
    val src: String? = null,
    val fallbackSrc: String? = null,

    // Video
    val videoContentMode: StyleVideoContentMode? = null,
    val fullscreenVideoMode: StyleFullscreenVideoMode? = null,
) {
    /**
     * Holds merge so it can be called on the class without an instance.
     */
    companion object {
        /**
         * The first style wins per field; the second only fills gaps. Only null falls through, so
         * disabled = false in the first beats true in the second. Example: the first has
         * backgroundColor null and itemSpacing 0f, the second has "#FFF" and 8f, giving "#FFF" and
         * 8f. A first itemSpacing of 4f would give 4f. A first style cannot force itemSpacing to 0
         * when the second is non-zero. Nesting merge(a, merge(b, c)) gives a over b over c.
         */
        fun merge(firstStyle: CardBodyStyle, secondStyle: CardBodyStyle): CardBodyStyle {
            // Builds a fresh instance rather than changing either input. Every field is passed by
            // name, so a property added to the class later takes its default here until it is
            // listed in this call.
            return CardBodyStyle(
                // Container
                gradient = firstStyle.gradient ?: secondStyle.gradient,
                backgroundColor = firstStyle.backgroundColor ?: secondStyle.backgroundColor,
                roundedCorners = firstStyle.roundedCorners ?: secondStyle.roundedCorners,
                shadowColor = firstStyle.shadowColor ?: secondStyle.shadowColor,
                shadowRadius = firstStyle.shadowRadius ?: secondStyle.shadowRadius,
                disabled = firstStyle.disabled ?: secondStyle.disabled,
                borderColor = firstStyle.borderColor ?: secondStyle.borderColor,
                borderWidth = firstStyle.borderWidth ?: secondStyle.borderWidth,
                blurColor = firstStyle.blurColor ?: secondStyle.blurColor,
                blurRadius = firstStyle.blurRadius ?: secondStyle.blurRadius,
                blendMode = firstStyle.blendMode ?: secondStyle.blendMode,

                // Text
                color = firstStyle.color ?: secondStyle.color,
                font = firstStyle.font ?: secondStyle.font,
                textAlign = firstStyle.textAlign ?: secondStyle.textAlign,
                lineSpacing = firstStyle.lineSpacing ?: secondStyle.lineSpacing,
                letterSpacing = firstStyle.letterSpacing ?: secondStyle.letterSpacing,
                transform = firstStyle.transform ?: secondStyle.transform,
                textDecoration = firstStyle.textDecoration ?: secondStyle.textDecoration,
                numberOfLines = firstStyle.numberOfLines ?: secondStyle.numberOfLines,

                // Separator
                separatorColor = firstStyle.separatorColor ?: secondStyle.separatorColor,

                distribution = firstStyle.distribution ?: secondStyle.distribution,
                alignment = firstStyle.alignment ?: secondStyle.alignment,
                spacing = firstStyle.spacing ?: secondStyle.spacing,
                itemRelativeWidth = firstStyle.itemRelativeWidth ?: secondStyle.itemRelativeWidth,

                // A zero item spacing counts as unset
                itemSpacing = if (firstStyle.itemSpacing != 0f) firstStyle.itemSpacing else secondStyle.itemSpacing,

                tintColor = firstStyle.tintColor ?: secondStyle.tintColor,

                // Image
                imageEdgeInsets = firstStyle.imageEdgeInsets ?: secondStyle.imageEdgeInsets,
                axis = firstStyle.axis ?: secondStyle.axis,
                contentMode = firstStyle.contentMode ?: secondStyle.contentMode,
                imageAlignment = firstStyle.imageAlignment ?: secondStyle.imageAlignment,
                src = firstStyle.src ?: secondStyle.src,
                fallbackSrc = firstStyle.fallbackSrc ?: secondStyle.fallbackSrc,

                // Video
                videoContentMode = firstStyle.videoContentMode ?: secondStyle.videoContentMode,
                fullscreenVideoMode = firstStyle.fullscreenVideoMode ?: secondStyle.fullscreenVideoMode,
            )
        }
    }
}
