/*
 * Shows a video card body as a full-size VideoPlayerView inside a FrameLayout, configures the
 * player from the card's styles and ties playback to the render context's visibility signals.
 * createView builds the player, applies styles (content mode, source URL, optional fullscreen tap)
 * and only then registers as a view-state listener. onViewStateChanged plays on VISIBLE and pauses
 * on any other state, and destroyView unregisters before releasing the player. Because videoPlayer
 * is lateinit, createView must run before either of those methods.
 */
package com.briviza.paxexperiencenavigation.ui.render.view.video

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.navigation.Navigation
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyVideo
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.network.listoapi.dto.style.StyleFullscreenVideoMode
import com.briviza.core.network.listoapi.dto.style.StyleVideoContentMode
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.ui.VideoViewFragmentArgs
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import com.briviza.paxexperiencenavigation.ui.render.ViewStateListener
import com.briviza.paxexperiencenavigation.ui.render.view.ViewController

class VideoController(
    context: Context,
    renderContext: RenderContext,
    private val styles: CardBodyStyleSet,
    private val cardBody: CardBodyVideo
) : ViewController(context, renderContext), ViewStateListener {

    companion object {
        private const val LOG_TAG = "VideoController"
    }

    private lateinit var videoPlayer: VideoPlayerView
    /**
     * Last content mode set by a style; it stays null when no style sets one, and the player then
     * keeps its default resize mode.
     */
    private var contentMode: StyleVideoContentMode? = null

    override fun createView(): View {
        return FrameLayout(context).apply {
            videoPlayer = VideoPlayerView(context)
            addView(
                videoPlayer,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
            // applyStyle overwrites both content mode and source, so when several styles are
            // passed, the last one to set each value wins.
            RenderStyleUtils.applyAllStyles(styles, cardBody) { style ->
                applyStyle(videoPlayer, style)
            }
            // Registering last means any state callback finds videoPlayer already initialized and
            // styled.
            renderContext.addViewStateListener(this@VideoController)
        }
    }

    override fun destroyView() {
        // Unregistering first stops later state changes from calling play or pause on a player
        // that has been released.
        renderContext.removeViewStateListener(this)
        videoPlayer.releaseResources()
        super.destroyView()
    }

    override fun onViewStateChanged(state: ViewStateListener.State) {
        if (state == ViewStateListener.State.VISIBLE) {
            // The stored mode is re-applied before every play; with none stored, the player's
            // current mode is kept.
            contentMode?.let(videoPlayer::setContentMode)
            videoPlayer.play()
        } else {
            videoPlayer.pause()
        }
    }

    private fun applyStyle(videoPlayer: VideoPlayerView, videoStyle: CardBodyStyle) {
        videoStyle.videoContentMode?.let { contentMode ->
            videoPlayer.setContentMode(contentMode)
            this.contentMode = contentMode
        }
        videoStyle.src?.let { videoUrl ->
            videoPlayer.setVideoUrl(videoUrl)
            // The tap listener is attached only when the style that sets src also enables
            // fullscreen, so a plain src leaves the player without this listener.
            if (videoStyle.fullscreenVideoMode == StyleFullscreenVideoMode.ENABLED) {
                videoPlayer.setOnClickListener(PlayerClickListener(videoUrl))
            }
        }
    }

    private class PlayerClickListener(private val videoUrl: String) : View.OnClickListener {

        override fun onClick(view: View) {
            // findNavController throws IllegalStateException if the tapped view is not inside a
            // navigation host; the URL travels to the video screen as its argument bundle.
            val navController = Navigation.findNavController(view)
            navController.navigate(
                R.id.videoViewScreen,
                VideoViewFragmentArgs(videoUrl).toBundle()
            )
        }
    }

    /**
     * Creates one controller per card body; its view is built later, by createView.
     */
    class Factory : ViewController.Factory<CardBodyVideo> {
        override fun create(
            context: Context,
            renderContext: RenderContext,
            styles: CardBodyStyleSet,
            cardBody: CardBodyVideo
        ): ViewController {
            return VideoController(context, renderContext, styles, cardBody)
        }
    }
}
