/*
 * Plays one video, whose URL comes from the "key_url" intent extra, in a player view with the
 * next, previous, rewind, fast-forward and settings controls hidden. initPlayer builds the player
 * and starts loading, the listener starts playback once the player is ready, onPause pauses it and
 * onDestroy detaches and releases it. Closing uses a custom exit animation.
 */
package com.alsavik.app.ui

import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.alsavik.call.R
import com.alsavik.app.base.TransparentStatusBar2UI
import databinding.ActivityVideoPreviewBinding
import ext.setOnSingleClickListener

class VideoPreviewUI : TransparentStatusBar2UI<ActivityVideoPreviewBinding>() {
    /**
     * Set in initPlayer, so onPause and onDestroy depend on initPlayer having run first.
     */
    private lateinit var exoPlayer: ExoPlayer

    override fun finish() {
        super.finish()

        // Applied after super.finish so the exit animation replaces the default; 0 means no enter
        // animation for the screen below.
        overridePendingTransition(0, R.anim.preview_exit)
    }

    override fun initPlayer() {
        super.initPlayer()

        val url = intent.getStringExtra("key_url")

        getViewBinding().playerView.setShowNextButton(false)
        getViewBinding().playerView.setShowPreviousButton(false)
        getViewBinding().playerView.setShowRewindButton(false)
        getViewBinding().playerView.setShowFastForwardButton(false)
        getViewBinding().playerView.findViewById<View>(R.id.exo_settings).visibility = View.GONE
        getViewBinding().playerView.controllerAutoShow = false

        exoPlayer = ExoPlayer.Builder(this)
            .build()
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)

                // play() runs on every change to READY, including after seeking or rebuffering, so
                // playback resumes then even if it was paused.
                if (playbackState == Player.STATE_READY) {
                    exoPlayer.play()
                }
            }

            override fun onEvents(player: Player, events: Player.Events) {
                super.onEvents(player, events)
            }
        })

        getViewBinding().playerView.setPlayer(exoPlayer)

        // Throws if the intent lacks "key_url".
        val mediaItem = MediaItem.fromUri(url!!)

        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()

        getViewBinding().ivClose.setOnSingleClickListener({
            finish()
        })
    }

    override fun onPause() {
        super.onPause()

        if (exoPlayer.isPlaying) {
            exoPlayer.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The view is detached before release so it no longer refers to the released player.
        getViewBinding().playerView.setPlayer(null)
        exoPlayer.release()
    }
}
