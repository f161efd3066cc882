/*
 * A trip view that inflates trip_view into itself and forwards clicks on its tripView child to
 * onClick. Three setters switch it between ready, loading and error looks. Each one writes the
 * same seven child properties: overlay, gradient, image saturation, caption, button background,
 * icon and Lottie animation. So the last setter called fully decides the look, whatever state came
 * before.
 */
package com.briviza.travelcompanion.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.briviza.travelcompanion.R

class TripView : FrameLayout {

    companion object {
        /**
         * Each constructor inflates this layout, and its views are looked up by id again on every
         * state change.
         */
        private val LAYOUT = R.layout.trip_view
    }

    /**
     * Read when the click happens, so it can be set or replaced after construction; while null,
     * clicks do nothing.
     */
    var onClick: (() -> Unit)? = null

    /**
     * All constructors repeat the same inflate-then-listen steps; attachToRoot true makes the
     * layout's views children of this FrameLayout.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(LAYOUT, this, true)
        findViewById<TripView>(R.id.tripView).setOnClickListener{
            onClick?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(LAYOUT, this, true)
        findViewById<TripView>(R.id.tripView).setOnClickListener{
            onClick?.invoke()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(LAYOUT, this, true)
        findViewById<TripView>(R.id.tripView).setOnClickListener{
            onClick?.invoke()
        }
    }

    /**
     * Finished look: overlay off, gradient on, full colour (saturation 1), open-timeline caption,
     * blue button with icon, animation hidden.
     */
    fun setReadyState(){
        findViewById<View>(R.id.tripLoadingOpacity).visibility = View.GONE
        findViewById<ImageFilterView>(R.id.imageGradient).visibility = View.VISIBLE
        findViewById<ImageFilterView>(R.id.image_background).saturation = 1f
        findViewById<TextView>(R.id.seeTimelineTextView).text = context.resources.getString(R.string.tripsTab_tripCell_openTimeline)
        findViewById<FrameLayout>(R.id.goToTimelineBackground).background =
            ContextCompat.getDrawable(context,R.drawable.circle_blue_button)
        findViewById<ImageView>(R.id.goToTimelineIcon).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.timelineProcessingAnimView).visibility = View.GONE
    }

    /**
     * Processing look: overlay shown, gradient hidden, image drained to grey (saturation 0), dark
     * blue button with the icon swapped for the Lottie animation.
     */
    fun setLoadingState(){
        findViewById<View>(R.id.tripLoadingOpacity).visibility = View.VISIBLE
        findViewById<ImageFilterView>(R.id.imageGradient).visibility = View.GONE
        findViewById<ImageFilterView>(R.id.image_background).saturation = 0f
        findViewById<TextView>(R.id.seeTimelineTextView).text = context.resources.getString(R.string.tripsTab_tripCell_processingTimeline)
        findViewById<FrameLayout>(R.id.goToTimelineBackground).background =
            ContextCompat.getDrawable(context,R.drawable.circle_dark_blue_button)
        findViewById<ImageView>(R.id.goToTimelineIcon).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.timelineProcessingAnimView).visibility = View.VISIBLE
    }

    /**
     * Differs from the ready look only in the hidden gradient, the failed-timeline caption and the
     * red button.
     */
    fun setErrorState(){
        findViewById<View>(R.id.tripLoadingOpacity).visibility = View.GONE
        findViewById<ImageFilterView>(R.id.imageGradient).visibility = View.GONE
        findViewById<ImageFilterView>(R.id.image_background).saturation = 1f
        findViewById<TextView>(R.id.seeTimelineTextView).text = context.resources.getString(R.string.tripsTab_tripCell_failedTimeline)
        findViewById<FrameLayout>(R.id.goToTimelineBackground).background =
            ContextCompat.getDrawable(context,R.drawable.circle_red_button)
        findViewById<ImageView>(R.id.goToTimelineIcon).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.timelineProcessingAnimView).visibility = View.GONE
    }
}
