/*
 * Plays the video at the url navigation argument in an ExoPlayer that is created with the view and
 * released with it. The PlayerView only renders, with its own controller off. A separate
 * PlayerControlView drives the same player, with 10-second fast-forward and 5-second rewind steps.
 * Playback pauses in onPause, and nothing here resumes it.
 */
package com.briviza.paxexperiencenavigation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.briviza.paxexperiencenavigation.R
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import java.util.concurrent.TimeUnit

/**
 * Fragment that presents a URL with a video player controller
 */
internal class VideoViewFragment : Fragment() {

    /**
     * A new player is built in each onViewCreated and released in onDestroyView, so it is usable
     * only while the view exists.
     */
    private lateinit var exoPlayer: SimpleExoPlayer

    companion object {
        private val DEFAULT_FAST_FORWARD_MS = TimeUnit.SECONDS.toMillis(10)
        private val DEFAULT_REWIND_MS = TimeUnit.SECONDS.toMillis(5)
    }

    private val args: VideoViewFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_view_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()

        requireView().findViewById<PlayerView>(R.id.playerView).apply {
            setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
            setKeepContentOnPlayerReset(true)
            player = exoPlayer
            // The built-in controls are turned off so that only controlsView handles input.
            useController = false
        }

        requireView().findViewById<PlayerControlView>(R.id.controlsView).apply {
            player = exoPlayer
            setControlDispatcher(DefaultControlDispatcher(
                DEFAULT_FAST_FORWARD_MS,
                DEFAULT_REWIND_MS
            ))
        }

        exoPlayer.setMediaItem(MediaItem.fromUri(args.url))
        exoPlayer.prepare()
        // play sets the player to start playback as soon as the prepared media is ready.
        exoPlayer.play()
    }

    override fun onPause() {
        super.onPause()

        // Pause video
        exoPlayer.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After release this instance cannot be used again; a new one is made when the view is
        // recreated.
        exoPlayer.release()
    }
}
