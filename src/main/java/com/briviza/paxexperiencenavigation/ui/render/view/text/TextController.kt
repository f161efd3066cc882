/*
 * Renders a card body's text into a TextView inside a FrameLayout, styling both the whole text and
 * the spans marked by inline tags such as "<name>...</name>". createView drives the flow. It
 * builds the text, optionally replaced by a relative date, and applies each style RenderStyleUtils
 * passes back to the container, the TextView and the full text. It then scans the raw text for tag
 * pairs and maps each pair to modifiers built from the tag name's style and action. Modifiers are
 * applied while the tags are still in the builder, so raw-text indices stay valid; only afterwards
 * are the tags of pairs that produced modifiers deleted, and tags with neither a style nor an
 * action stay visible.
 */
package com.briviza.paxexperiencenavigation.ui.render.view.text

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.briviza.core.network.listoapi.dto.ActionDescription
import com.briviza.core.network.listoapi.dto.TextFormat
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyText
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.network.listoapi.dto.style.StyleTextAlignment
import com.briviza.core.ui.StringExtensions.toHexColor
import com.briviza.core.utils.UiUtils.dpiToPixels
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.model.ButtonType
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.background.StyledBackgroundUtils
import com.briviza.paxexperiencenavigation.ui.render.view.ViewController
import com.briviza.paxexperiencenavigation.ui.render.view.text.modifier.SpanTextModifierAdapter
import com.briviza.paxexperiencenavigation.ui.render.view.text.modifier.TextModifier
import com.briviza.paxexperiencenavigation.ui.render.view.text.modifier.TransformTextModifier
import com.briviza.paxexperiencenavigation.ui.render.view.text.span.NoStyledClickableSpan
import com.briviza.paxexperiencenavigation.ui.render.view.text.span.TextStyleDecorationSpan
import com.briviza.paxexperiencenavigation.ui.render.view.text.span.TextStyleFontSpan

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * Holds one card body and the style set used to resolve both the body's own styles and the style
 * names its inline tags point to.
 */
class TextController(
    context: Context,
    renderContext: RenderContext,
    private val styles: CardBodyStyleSet,
    private val cardBody: CardBodyText
) : ViewController(context, renderContext) {
    override fun createView(): View {
        val container = FrameLayout(context).apply {}
        val textView = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }
        // When a date format is set and the text parses, the builder holds the relative date;
        // otherwise it holds the raw text with its tags still in it.
        val str = getStringBuilder(cardBody)
        // Each style passed to this callback styles the container background, the TextView
        // properties, and the whole text through the same modifiers used for tags, but without a
        // click action.
        RenderStyleUtils.applyAllStyles(styles, cardBody) { style ->
            applyContainerViewStyling(container, style)
            applyTextViewStyling(textView, style)
            applyTextStyling(cardBody.text, str, style)
        }
        // Clickable spans only react to taps when the TextView has a link movement method, so it
        // is set only when some tag carries an action.
        if (cardBody.attrActions.isNotEmpty()) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        val modifiersMap = getTextModifiersMap(
            attrStyleNames = cardBody.attrStyleNames,
            attrActionDescription = cardBody.attrActions,
            rawText = cardBody.text
        )
        // The range runs from the open tag's closing '>' to the close tag's '<' in raw-text
        // indices, which still line up with str because no tag has been removed yet; for
        // "<a>hi</a>" the entry (0..2, 5..8) gives 2..5.
        modifiersMap.forEach { (tagsRange, modifiers) ->
            val contentRage = IntRange(tagsRange.first.last, tagsRange.second.first)
            applyModifiers(
                modifierList = modifiers,
                originText = cardBody.text,
                styledText = str,
                applyRange = contentRage
            )
        }

        // Remove empty modifiers so tags still not completely wiped out
        return modifiersMap
            .filterValues { it.isNotEmpty() }
            .keys
            .flatMap { openCloseTagsRage ->
                listOf(openCloseTagsRage.first, openCloseTagsRage.second)
            }
            .sortedByDescending { it.last }
            .forEach { range ->
                deleteRange(stringBuilder = str, range = range)
            }.let {
                // By here each tag pair with at least one modifier has been removed from str in
                // descending order of end index, so removing a later tag never shifts an earlier
                // one; "<a>hi</a>" loses 5..8 and then 0..2, leaving "hi". The forEach yields
                // Unit, so let only finishes the view and returns the container.
                textView.text = str
                container.addView(textView)
                return@let container
            }
    }

    /**
     * Relative-date text is tried only when format is non-null, and getDateFromNow falls back to
     * the raw text when parsing fails.
     */
    private fun getStringBuilder(cardBody: CardBodyText): SpannableStringBuilder {
        return cardBody.format
            ?.let { getRelativeDate(it, cardBody.text) }
            ?.let { start -> SpannableStringBuilder(start) }
            ?: SpannableStringBuilder(cardBody.text)
    }

    private fun applyContainerViewStyling(view: View, style: CardBodyStyle) {
        StyledBackgroundUtils.setFullStyledBackground(view, style)
    }

    /**
     * Available fields
     *     color?: string;
     *     font?: {
     *         size?: number;
     *     };
     *     textAlign?: StyleTextAlignment;
     *     lineSpacing?: number;
     *     textDecoration?: StyleTextDecoration;
     *     transform?: StyleTextTransform;
     *     numberOfLines?: number;
     *     letterSpacing?: number;
     */
    private fun applyTextViewStyling(textView: TextView, style: CardBodyStyle) {
        // Color.parseColor throws IllegalArgumentException when the converted value is not a color
        // it understands.
        style.color?.also {
            textView.setTextColor(Color.parseColor(it.toHexColor()))
        }
        // Caps the line count and ends the last visible line with an ellipsis when the text
        // overflows.
        style.numberOfLines?.also {
            textView.maxLines = it.toInt()
            textView.ellipsize = TextUtils.TruncateAt.END
        }
        // TextView.letterSpacing is in ems, so the absolute spacing is divided by the font size,
        // for example 2 over size 16 gives 0.125 em; without a font size in the same style the
        // spacing is not applied.
        style.letterSpacing?.also { letterSpacing ->
            val letterSpacingPx = letterSpacing.toFloat()
            style.font?.size?.also { textSizeDp ->
                val letterSpacingFinal = letterSpacingPx / textSizeDp
                textView.letterSpacing = letterSpacingFinal
            }
        }
        // The dp value is converted to pixels and added as extra space between lines, with the
        // multiplier left at 1.
        style.lineSpacing?.also {
            textView.setLineSpacing(context.dpiToPixels(it.toFloat()), 1f)
        }
        // LEFT and RIGHT map to text start and end, so they flip in right-to-left layouts; an
        // alignment missing from the map leaves the current one untouched.
        style.textAlign?.also {
            textView.textAlignment = textAlignmentToViewAlignmentMapping[it] ?: return@also
        }
    }

    /**
     * Styles the whole text with one style; actionDescription is null, so this never adds a
     * clickable span.
     */
    private fun applyTextStyling(
        originString: String,
        stringBuilder: SpannableStringBuilder,
        style: CardBodyStyle
    ) {
        val modifier = createTextModifiers(
            textForStyling = originString,
            style = style,
            actionDescription = null
        )
        applyModifiers(
            modifierList = modifier,
            originText = originString,
            styledText = stringBuilder,
            applyRange = IntRange(0, stringBuilder.length)
        )
    }

    /**
     * Walks open tags left to right, pairs each with its matching close tag and keys the modifiers
     * for the enclosed text by both tag ranges. An open tag without a close tag adds nothing, and
     * a nested tag gets its own entry alongside its parent's.
     */
    private fun getTextModifiersMap(
        attrStyleNames: Map<String, String>,
        attrActionDescription: Map<String, ActionDescription>,
        rawText: String
    ): Map<Pair<IntRange, IntRange>, List<TextModifier>> {
        val resultRangeToStyle: MutableMap<Pair<IntRange, IntRange>, List<TextModifier>> =
            mutableMapOf()

        val openTagRegex = Regex(ATTRIBUTE_OPEN_TAG_REGEX)
        var openTagMatcher: MatchResult? = openTagRegex.find(rawText)
        while (openTagMatcher != null) {
            val openTagResult = openTagMatcher
            val openTagRange = openTagResult.range
            // The next search is computed before the continue below, so skipping an open tag still
            // moves on instead of looping on the same match.
            openTagMatcher = openTagRegex.find(rawText, openTagRange.last)

            val attributeName: String = getAttributeName(
                openAttributeTag = rawText.substring(openTagRange)
            ) ?: continue

            // Only the text between the tags is passed on, for example "hi" for "<a>hi</a>";
            // nested tags inside it remain part of that text.
            findCloseTagRange(
                attributeName = attributeName,
                openTagRange = openTagRange,
                rawText = rawText
            )?.also { closeTagRange ->
                val attributeModifiers = getTextModifiersByAttribute(
                    textForStyling = rawText.subSequence(
                        IntRange(openTagRange.last + 1, closeTagRange.first - 1)
                    ).toString(),
                    attrStyleNames = attrStyleNames,
                    attrActionDescription = attrActionDescription,
                    attributeName = attributeName
                )

                // A pair whose name has no style and no action is still stored with an empty list,
                // and createView skips such pairs when deleting tags.
                resultRangeToStyle[Pair(openTagRange, closeTagRange)] = attributeModifiers
            }
        }

        return resultRangeToStyle
    }

    private fun getTextModifiersByAttribute(
        textForStyling: String,
        attrStyleNames: Map<String, String>,
        attrActionDescription: Map<String, ActionDescription>,
        attributeName: String
    ): List<TextModifier> {

        // Style and action are both looked up by the bare tag name, and either one may be missing.
        val style: CardBodyStyle? = getStyleByAttributeTag(attrStyleNames, attributeName)
        val actionDescription: ActionDescription? =
            getActionByAttributeTag(attrActionDescription, attributeName)

        if (style == null && actionDescription == null) {
            return emptyList()
        } else {
            return createTextModifiers(
                textForStyling = textForStyling,
                style = style,
                actionDescription = actionDescription
            )
        }
    }

    /**
     * Strips the angle brackets, so "<link>" gives "link"; three characters is the shortest tag
     * with a non-empty name.
     */
    private fun getAttributeName(openAttributeTag: String): String? {
        return if (openAttributeTag.length < MIN_OPEN_ATTRIBUTE_TAG_LENGTH) null
        else openAttributeTag.substring(1, openAttributeTag.length - 1)
    }

    /**
     * Tracks depth so nested same-name tags consume their own close tags. For "<a>x<a>y</a>z</a>"
     * from the outer tag, the inner "<a>" at 4 precedes "</a>" at 8, raising depth to 1; that
     * close then lowers it to 0, and "</a>" at 13 is returned as 13..16. Returns null when no
     * matching close tag remains.
     */
    private fun findCloseTagRange(
        attributeName: String,
        openTagRange: IntRange,
        rawText: String
    ): IntRange? {
        val closeTagText = "</$attributeName>"
        val openTagText = "<$attributeName>"
        // Finds the matching close tag after the open tag, skipping close tags that belong to
        // nested open tags with the same name.
        var searchFrom = openTagRange.last
        var depth = 0
        var closeTagIndex = rawText.indexOf(closeTagText, startIndex = searchFrom)
        while (closeTagIndex >= 0) {
            val nestedOpenIndex = rawText.indexOf(openTagText, startIndex = searchFrom)
            // A same-name open tag before the current close candidate means that close belongs to
            // the nested tag.
            if (nestedOpenIndex in 0 until closeTagIndex) {
                depth++
                searchFrom = nestedOpenIndex + openTagText.length
            } else if (depth > 0) {
                depth--
                searchFrom = closeTagIndex + closeTagText.length
                closeTagIndex = rawText.indexOf(closeTagText, startIndex = searchFrom)
            } else {
                break
            }
        }
        return if (closeTagIndex >= 0) {
            val closeTagRange = IntRange(
                start = closeTagIndex,
                closeTagIndex + closeTagText.length - 1
            )
            closeTagRange
        } else {
            null
        }
    }

    private fun getStyleByAttributeTag(
        attrStyleNames: Map<String, String>,
        attributeName: String
    ): CardBodyStyle? {
        // The tag name maps to a style name, which is then resolved in the card's style set; an
        // unknown tag name yields null.
        return attrStyleNames[attributeName]?.let { RenderStyleUtils.findStyle(styles, it) }
    }

    private fun getActionByAttributeTag(
        attrActionDescriptions: Map<String, ActionDescription>,
        attributeName: String
    ): ActionDescription? {
        return attrActionDescriptions[attributeName]
    }

    /**
     * Modifiers are produced in a fixed order of color, font, decoration, transform and finally
     * the click span, and applyModifiers runs them in that order on the same range.
     */
    private fun createTextModifiers(
        textForStyling: String,
        style: CardBodyStyle?,
        actionDescription: ActionDescription?
    ): List<TextModifier> {
        val t: MutableList<TextModifier> = mutableListOf()

        style?.color?.also { t.add(SpanTextModifierAdapter(ForegroundColorSpan(Color.parseColor(it.toHexColor())))) }
        style?.font?.also { t.add(SpanTextModifierAdapter(TextStyleFontSpan(context, it))) }
        style?.textDecoration?.also { t.add(SpanTextModifierAdapter(TextStyleDecorationSpan(it))) }
        style?.transform?.also { t.add(TransformTextModifier(it)) }

        actionDescription
            ?.also {
                // The label is the enclosed raw text, including any nested tags it contains.
                val action = ActionMeta(
                    type = ButtonType.TEXT_HYPERLINK,
                    label = textForStyling,
                    actionDescription = it,
                )
                // On tap the action goes to actionResolver together with the render context's
                // controller register.
                t.add(SpanTextModifierAdapter(NoStyledClickableSpan {
                    actionResolver.resolve(
                        actionMeta = action,
                        controllerRegister = renderContext.controllerRegister
                    )
                }))
            }

        return t
    }

    /**
     * Runs the modifiers in list order over the same range; what each does with originText and the
     * range is up to the modifier.
     */
    private fun applyModifiers(
        modifierList: List<TextModifier>,
        originText: String,
        styledText: SpannableStringBuilder,
        applyRange: IntRange
    ) {
        modifierList.forEach { modifier ->
            modifier.apply(
                originString = originText,
                stringBuilder = styledText,
                applyRange = applyRange
            )
        }
    }

    /**
     * delete takes an exclusive end, hence last + 1, clamped to the current length so a range
     * reaching past the end of str does not overrun it.
     */
    private fun deleteRange(stringBuilder: SpannableStringBuilder, range: IntRange) {
        stringBuilder.delete(
            range.first,
            min(stringBuilder.length, range.last + 1)
        )
    }

    /**
     * The when needs no else because DATE_FROM_NOW covers every TextFormat.
     */
    private fun getRelativeDate(textFormat: TextFormat, dateString: String): String? {
        return when (textFormat) {
            TextFormat.DATE_FROM_NOW -> getDateFromNow(dateString)
        }
    }

    private fun getDateFromNow(dateString: String): String {
        // No time zone is set on the formatter, so the text is read in the device's default time
        // zone and locale.
        val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        // SimpleDateFormat.parse throws ParseException when the start of the string does not match
        // DATE_FORMAT; that case and a null result both fall back to the raw text.
        val date: Date? = try {
            simpleDateFormat.parse(dateString)
        } catch (e: ParseException) {
            null
        }
        // A parsed date becomes text relative to the current time, such as "2 hours ago"; anything
        // else returns the raw string.
        return date
            ?.let { DateUtils.getRelativeTimeSpanString(it.time).toString() }
            ?: dateString
    }

    /**
     * Lets the renderer build a TextController for each CardBodyText it meets.
     */
    class Factory : ViewController.Factory<CardBodyText> {
        override fun create(
            context: Context,
            renderContext: RenderContext,
            styles: CardBodyStyleSet,
            cardBody: CardBodyText
        ): ViewController {
            return TextController(context, renderContext, styles, cardBody)
        }
    }

    companion object {
        /**
         * Date-time pattern with a literal T and no zone or fraction part.
         */
        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
        private const val MIN_OPEN_ATTRIBUTE_TAG_LENGTH = 3
        /**
         * Matches '<' followed by any character other than '/', then everything up to the first
         * '>', so close tags such as "</a>" are never taken as open tags.
         */
        private const val ATTRIBUTE_OPEN_TAG_REGEX = "<[^/][^>]*>"

        private val textAlignmentToViewAlignmentMapping: Map<StyleTextAlignment, Int> = mapOf(
            StyleTextAlignment.LEFT to View.TEXT_ALIGNMENT_TEXT_START,
            StyleTextAlignment.CENTER to View.TEXT_ALIGNMENT_CENTER,
            StyleTextAlignment.RIGHT to View.TEXT_ALIGNMENT_TEXT_END
        )
    }
}
