package com.briviza.paxexperiencenavigation.ui.render.view.feedback

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView

import com.briviza.core.network.listoapi.dto.cardbody.CardBodyFeedback
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.ui.StringExtensions
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.background.StyledBackgroundUtils
import com.briviza.paxexperiencenavigation.ui.render.view.DataGettableController
import com.briviza.paxexperiencenavigation.ui.render.view.ViewController
import com.briviza.paxexperiencenavigation.utils.dpToPx

/**
 * A [ViewController] for the Feedback control.
 *
 * @param context The current context for the control
 * @param renderContext The context for rendering the control
 * @param styles The styles used for styling the control
 * @param cardBody The Feedback body data from which this controller will be created
 */
internal class FeedbackController(context: Context,
                                 renderContext: RenderContext,
                                 private val styles: CardBodyStyleSet,
                                 private val cardBody: CardBodyFeedback) :
        ViewController(context, renderContext), DataGettableController<FeedbackResult> {

    private companion object {

        /** The maximum number of stars on the rating bar. */
        private const val NUMBER_OF_STARS = 5

        /** The fixed step value of the rating bar. */
        private const val RATING_BAR_STEP = 1F

        /** Rating from which the High Rating Text and Tags will be used. */
        private const val HIGH_RATING = 4

        /** Padding value used internally by the feedback control. */
        private const val DEFAULT_PADDING = 30

        /** The top padding between the rating bar and the rating text view. */
        private const val RATING_TEXT_TOP_PADDING = 30

        /** The maximum length of a selectable tag. */
        private const val TAG_MAX_LENGTH = 45

        /** The border radius of a tag. */
        private const val TAG_BORDER_RADIUS = 8F

        /** The border width of a tag. */
        private const val TAG_BORDER_WIDTH = 0.3F
    }

    /** The rating bar used to select a number of stars. */
    private lateinit var ratingBar: RatingBar

    /** The list of available tags to select. */
    private lateinit var tagsView: TagContainerLayout

    /** The list of selected tags. */
    private val selectedTags = mutableListOf<TagView>()

    /**
     * The original color of the tags text.
     * Used when a tag is unselected to reset it to the default color.
     */
    private var tagsTextColor = Color.BLACK

    /**
     * Creates the Feedback view for the current Feedback controller
     * using the data from the provided [CardBodyFeedback].
     *
     * @return The (Feedback) [View] for the current [cardBody]
     */
    override fun createView(): View {
        val feedbackLayout = LinearLayout(context)
        feedbackLayout.orientation = LinearLayout.VERTICAL

        // ratingBar and tagsView are lateinit and assigned only here, so getData must not be
        // called before createView.
        ratingBar = createRatingBar(context)
        val ratingText = createRatingText(context)
        tagsView = createTagsView(context)

        // The order the views are added sets their vertical order: stars, then text, then tags.
        feedbackLayout.addView(ratingBar)
        feedbackLayout.addView(ratingText)
        feedbackLayout.addView(tagsView)

        // Each rating change swaps the text and the whole tag list for the set matching the new
        // rating.
        ratingBar.onRatingBarChangeListener = object :
                RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                // The text and tags start as GONE and stay hidden until the first rating change.
                ratingText.visibility = View.VISIBLE
                tagsView.visibility = View.VISIBLE
                selectedTags.clear()
                // The rating bar has 5 stars and a step of 1, so ratings 4 and 5 show the
                // high-rating text and tags, and 0 to 3 show the low ones.
                if (rating >= HIGH_RATING) {
                    ratingText.text = cardBody.highRatingText
                    tagsView.setTags(cardBody.highRatingTags)
                } else {
                    ratingText.text = cardBody.lowRatingText
                    tagsView.setTags(cardBody.lowRatingTags)
                }
            }
        }

        tagsView.setOnTagClickListener(TagsClickListener(tagsView))

        // Card styles style the outer layout's background only. The tags are styled separately
        // below.
        RenderStyleUtils.applyAllStyles(styles, cardBody) { style -> applyStyle(feedbackLayout, style) }
        // This runs after TagsClickListener is attached. It stores the tag text color that the
        // listener restores when a tag is unselected.
        cardBody.ratingTagsStyleName?.let {
            val style = RenderStyleUtils.findStyle(styles, it)
            applyTagsStyle(tagsView, style)
        }

        return feedbackLayout
    }

    /**
     * Apply the given [CardBodyStyle] to the given [view].
     *
     * @param view The view that the style will be applied to.
     * @param style The style that needs to be applied.
     */
    private fun applyStyle(view: View, style: CardBodyStyle) {
        StyledBackgroundUtils.setFullStyledBackground(view, style)
    }

    /**
     * Apply the given [CardBodyStyle] to the given ratingTags view.
     *
     * @param tagsView The view that should be styled.
     * @param style The [CardBodyStyle] to apply to the tags.
     */
    private fun applyTagsStyle(tagsView: TagContainerLayout, style: CardBodyStyle?) {
        // With no style or no color, tagsTextColor keeps its black default.
        style?.color?.run {
            // Color.parseColor throws IllegalArgumentException if the converted string is not a
            // valid color.
            tagsTextColor = Color.parseColor(with(StringExtensions) { toHexColor() })
            tagsView.setTagTextColor(tagsTextColor)
        }
    }

    /**
     * Creates the rating bar view.
     *
     * @param context The current context.
     * @return A new rating bar view.
     */
    private fun createRatingBar(context: Context): RatingBar {
        // The theme wrapper applies the FeedbackRatingBar style to this rating bar only, not to
        // the rest of the layout.
        val ratingBarTheme = ContextThemeWrapper(context, R.style.FeedbackRatingBar)
        return RatingBar(ratingBarTheme).apply {
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            numStars = NUMBER_OF_STARS
            // A step of 1 keeps ratings whole, so the toInt() in getData drops no fraction.
            stepSize = RATING_BAR_STEP
        }
    }

    /**
     * Creates the rating text view.
     *
     * @param context The current context.
     * @return A new rating text view.
     */
    private fun createRatingText(context: Context): TextView = TextView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        setTextColor(ContextCompat.getColor(context, R.color.tagsText))
        // setPadding takes raw pixels, so these paddings are not scaled by density, unlike the tag
        // border sizes below.
        setPadding(0, RATING_TEXT_TOP_PADDING, 0, DEFAULT_PADDING)
        visibility = View.GONE
    }

    /**
     * Creates the rating tags view.
     *
     * @param context The current context.
     * @return A new rating tags view.
     */
    private fun createTagsView(context: Context): TagContainerLayout = TagContainerLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, RATING_TEXT_TOP_PADDING, 0, 0)
        visibility = View.GONE
        // No predefined color theme
        theme = -1
        setBorderColor(Color.TRANSPARENT)
        setBackgroundColor(Color.TRANSPARENT)
        // Tag border radius and width are given in dp and converted to pixels for the current
        // display.
        tagBorderRadius = TAG_BORDER_RADIUS.dpToPx()
        tagBorderWidth = TAG_BORDER_WIDTH.dpToPx()
        tagBorderColor = ContextCompat.getColor(context, R.color.tagBorder)
        tagBackgroundColor = Color.WHITE
        tagMaxLength = TAG_MAX_LENGTH
        // Tags must be clickable and selectable for TagsClickListener.onTagClick to be called.
        isTagViewClickable = true
        isTagViewSelectable = true
    }

    /**
     * When a tag is clicked, its selection is toggled:
     * - inactive: white background, default tags text color
     * - active: activated background color, white text
     */
    private inner class TagsClickListener(private val tagsView: TagContainerLayout) : TagView.OnTagClickListener {

        override fun onTagClick(position: Int, text: String) {
            // Selection is tracked by TagView identity, so a tag at the same position in a newly
            // set list counts as a different tag.
            val tagView = tagsView.getTagView(position)

            // If the selected tag is already in the list, unselect and remove it
            if (selectedTags.contains(tagView)) {

                // Update the tag's background and text color
                tagView.tagBackgroundColor = Color.WHITE
                // This restores the color set by applyTagsStyle, or black if no tag style was
                // applied.
                tagView.setTagTextColor(tagsTextColor)

                // Remove the clicked tag from the list of selected tags
                selectedTags.remove(tagView)

                // If the tag is not in the selected tags list, select it and add it to the list
            } else {

                // Update the clicked tag's background and text color
                tagView.tagBackgroundColor = ContextCompat.getColor(context, R.color.tagActivated)
                // Selected tags always get white text on the activated background, whatever tag
                // text color was styled.
                tagView.setTagTextColor(Color.WHITE)

                // Add the clicked tag to the list of selected tags
                selectedTags.add(tagView)
            }
        }

        /**
         * Cross, long-click and drag events are part of the listener interface but have no effect
         * on selection.
         */
        override fun onTagCrossClick(position: Int) {
            // Do nothing.
        }

        override fun onTagLongClick(position: Int, text: String) {
            // Do nothing.
        }

        override fun onSelectedTagDrag(position: Int, text: String) {
            // Do nothing.
        }
    }

    /**
     * Gets the feedback result based on the user's selection.
     *
     * @return A [FeedbackResult] containing the [ratingBar] selection and the [selectedTags] list.
     */
    override fun getData() = FeedbackResult(ratingBar.rating.toInt(), selectedTags.map { it.text })

    /** The factory for creating a new [FeedbackController]. */
    class Factory : ViewController.Factory<CardBodyFeedback> {

        /**
         * Creates a feedback view controller based on the cardBody feedback info.
         *
         * @param context The current context for the view.
         * @param renderContext The context for rendering the view.
         * @param styles The styles that should be considered for the card.
         * @param cardBody The card body with the contents for rendering.
         * @return The created view controller.
         */
        override fun create(context: Context,
                            renderContext: RenderContext,
                            styles: CardBodyStyleSet,
                            cardBody: CardBodyFeedback): ViewController =
                FeedbackController(context, renderContext, styles, cardBody)
    }
}
