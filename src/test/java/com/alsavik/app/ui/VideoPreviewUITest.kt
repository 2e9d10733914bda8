/*
 * Writes a 30-second WAV file to the app cache, passes its file URI to VideoPreviewUI as the
 * key_url extra, and checks that the player view's player plays that URI, stops wanting to play
 * when the activity pauses, and is detached and idle after destroy. launch returns a controller
 * that has not been moved through any lifecycle step, so each test picks how far to go. A second
 * test checks that the close button finishes the activity with the exit animation.
 */
package com.alsavik.app.ui

import android.content.Intent
import android.net.Uri
import androidx.media3.common.Player
import app.alsavik.call.R
import com.alsavik.app.fm.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The preview plays the key_url media with ExoPlayer: a 30-second WAV file (8-bit PCM) written here. */
@RunWith(RobolectricTestRunner::class)
class VideoPreviewUITest {
    private fun mediaFile(): Uri {
        // 8000 one-byte samples a second for 30 seconds gives 240000 data bytes.
        val rate = 8000
        // A sine around 128, the silence level of unsigned 8-bit PCM, with amplitude 60 keeps
        // every sample within 68..188.
        val samples = ByteArray(rate * 30) { (128 + 60 * Math.sin(it * 0.3)).toInt().toByte() }
        // A canonical WAV header is 44 bytes, and its fields are little-endian.
        val wav = ByteBuffer.allocate(44 + samples.size).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size counts everything after the size field itself: 36 header bytes plus the
        // samples.
        wav.put("RIFF".toByteArray()).putInt(36 + samples.size).put("WAVEfmt ".toByteArray())
        // fmt chunk: size 16, format 1 (PCM), 1 channel, 8000 Hz, byte rate 8000 (rate × 1 channel
        // × 1 byte), block align 1, 8 bits per sample.
        wav.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate).putShort(1).putShort(8)
        wav.put("data".toByteArray()).putInt(samples.size).put(samples)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "preview.wav")
        file.writeBytes(wav.array())
        return Uri.fromFile(file)
    }

    /**
     * lazy writes the file once per test instance, the first time launch needs its URI.
     */
    private val media by lazy { mediaFile() }

    private fun launch() = Robolectric.buildActivity(
        VideoPreviewUI::class.java,
        Intent(RuntimeEnvironment.getApplication(), VideoPreviewUI::class.java).putExtra("key_url", media.toString()),
    )

    @Test
    fun playsKeyUrlPausesOnPauseAndReleasesOnDestroy() {
        // Only create runs here, so the listener below is in place before start and resume begin
        // playback.
        val controller = launch().create()
        val player = controller.get().getViewBinding().playerView.player!!
        // Robolectric's audio plays the clip out in moments, so the activity is paused the moment
        // playback starts, while the player still plays.
        var played: Uri? = null
        var playWhenReadyAfterPause: Boolean? = null
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying && played == null) {
                    played = player.currentMediaItem?.localConfiguration?.uri
                    controller.pause()
                    // Read right after pause, this shows what onPause did to playWhenReady.
                    playWhenReadyAfterPause = player.playWhenReady
                }
            }
        })
        controller.start().postCreate(null).resume().visible()
        waitFor { played != null }
        assertEquals(media, played)
        assertEquals(false, playWhenReadyAfterPause)

        controller.stop().destroy()
        // After destroy the view holds no player, and the player it had is idle.
        assertNull(controller.get().getViewBinding().playerView.player)
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun closeFinishesWithTheExitAnimation() {
        val preview = launch().setup().get()
        preview.getViewBinding().ivClose.performClick()
        assertTrue(preview.isFinishing)
        // The pending exit transition must be the preview_exit animation.
        assertEquals(R.anim.preview_exit, shadowOf(preview).pendingTransitionExitAnimationResourceId)
    }
}
