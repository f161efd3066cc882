/*
 * Wraps an ExoPlayer in a StyledPlayerView with no controls, which stays hidden until its media is
 * ready. The view owns the player: init builds it paused, setVideoUrl switches the view to
 * INVISIBLE and prepares the media, and the READY callback makes the view VISIBLE. setContentMode
 * maps one style mode onto both the view's resize mode and the player's scaling mode.
 * releaseResources must be the last call, since the player cannot be used after release.
 */
package com.briviza.paxexperiencenavigation.ui.render.view.video

import android.content.Context
import android.view.View
import com.briviza.core.network.listoapi.dto.style.StyleVideoContentMode
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView

class VideoPlayerView(context: Context) :
    StyledPlayerView(context), Player.EventListener {

    private val exoPlayer: SimpleExoPlayer

    init {
        useController = false
        hideController()
        // GONE until a URL is set, so a view with no source takes up no layout space.
        visibility = View.GONE

        // Keeps the last shown frame on screen when the player is reset, instead of blanking it.
        setKeepContentOnPlayerReset(true)

        exoPlayer = SimpleExoPlayer.Builder(context).build()
        exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
        exoPlayer.addListener(this)
        // Starts paused, so playback begins only when play() is called.
        exoPlayer.pause()
        player = exoPlayer
    }

    fun setContentMode(contentMode: StyleVideoContentMode) {
        // Throws IllegalStateException for any mode missing from a map, so both maps must hold the
        // same keys. For example, RESIZE gives RESIZE_MODE_FILL with SCALE_TO_FIT, and
        // RESIZE_ASPECT_FILL gives RESIZE_MODE_FILL with cropping.
        val resizeMode = checkNotNull(CONTENT_MODE_TO_RESIZE_MODE_MAPPING[contentMode]) {
            "Resize mode for content mode '$contentMode' not found! Check mapping!"
        }
        this.resizeMode = resizeMode

        val videoScalingMode = checkNotNull(CONTENT_MODE_TO_VIDEO_SCALING_MODE_MAPPING[contentMode]) {
            "Scaling mode for content mode '$contentMode' not found! Check mapping!"
        }
        exoPlayer.videoScalingMode = videoScalingMode
    }

    fun setVideoUrl(videoUrl: String) {
        // hidden until the player reports it is ready
        visibility = View.INVISIBLE
        val videoMediaItem = MediaItem.fromUri(videoUrl)
        exoPlayer.setMediaItem(videoMediaItem)
        exoPlayer.prepare()
    }

    fun play() = exoPlayer.play()

    fun pause() = exoPlayer.pause()

    fun releaseResources() {
        // stop(true) resets the player and clears its media before release.
        exoPlayer.stop(true)
        exoPlayer.release()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // The surface view also gets the listener so taps on the video itself reach it; this is
        // skipped when the view has no surface view.
        videoSurfaceView?.setOnClickListener(l)
    }

    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        when (state) {
            // Only READY changes visibility, so a view that has been shown stays visible through
            // buffering or the end of playback.
            Player.STATE_READY -> visibility = View.VISIBLE
            else -> Unit
        }
    }

    companion object {
        private val CONTENT_MODE_TO_RESIZE_MODE_MAPPING = mapOf(
            StyleVideoContentMode.RESIZE_ASPECT to AspectRatioFrameLayout.RESIZE_MODE_FIT,
            StyleVideoContentMode.RESIZE_ASPECT_FILL to AspectRatioFrameLayout.RESIZE_MODE_FILL,
            StyleVideoContentMode.RESIZE to AspectRatioFrameLayout.RESIZE_MODE_FILL,
        )
        private val CONTENT_MODE_TO_VIDEO_SCALING_MODE_MAPPING = mapOf(
            StyleVideoContentMode.RESIZE_ASPECT to C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING,
            StyleVideoContentMode.RESIZE_ASPECT_FILL to C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING,
            StyleVideoContentMode.RESIZE to C.VIDEO_SCALING_MODE_SCALE_TO_FIT,
        )
    }
}
