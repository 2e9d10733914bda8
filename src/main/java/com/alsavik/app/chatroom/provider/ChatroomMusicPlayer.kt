package com.alsavik.app.chatroom.provider

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.SystemClock
import com.alsavik.app.chatroom.entity.ChatroomSongEntity
import com.blankj.utilcode.util.LogUtils

/**
 * Plays the room's songs with Android's MediaPlayer, one at a time, and tells its listeners when a
 * song starts and when it ends (an error ends it too).
 */
class ChatroomMusicPlayer {

    interface MusicListener {
        fun onMusicStart(song: ChatroomSongEntity)
        fun onMusicComplete(song: ChatroomSongEntity)
    }

    private var player: MediaPlayer? = null
    private val listeners = LinkedHashSet<MusicListener>()
    private var startedAt = 0L

    var currentSong: ChatroomSongEntity? = null
        private set

    var volume = 1f
        set(value) {
            field = value.coerceIn(0f, 1f)
            player?.setVolume(field, field)
        }

    /** Stops the song playing, if any, and prepares [song]; it starts once prepared. */
    fun play(song: ChatroomSongEntity) {
        stop()
        currentSong = song
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
        )
        mediaPlayer.setVolume(volume, volume)
        mediaPlayer.setOnPreparedListener {
            it.start()
            startedAt = SystemClock.elapsedRealtime()
            listeners.toList().forEach { listener -> listener.onMusicStart(song) }
        }
        mediaPlayer.setOnCompletionListener {
            LogUtils.d("song ended: ${song.name}")
            stop()
            listeners.toList().forEach { listener -> listener.onMusicComplete(song) }
        }
        mediaPlayer.setDataSource(song.url)
        mediaPlayer.prepareAsync()
    }

    fun isPlaying() = player?.isPlaying == true

    /** The playing song's position in ms, 0 with none. */
    fun getPlaybackTime(): Int = player?.currentPosition ?: 0

    /** Milliseconds since the current song started, 0 with none. */
    fun getElapsed(): Long = if (startedAt == 0L) 0 else SystemClock.elapsedRealtime() - startedAt

    fun addListener(vararg listener: MusicListener) {
        listeners.addAll(listener)
    }

    fun removeListener(listener: MusicListener) {
        listeners.remove(listener)
    }

    fun stop() {
        player?.release()
        player = null
        currentSong = null
        startedAt = 0
    }

    /** Stops and forgets the listeners. */
    fun release() {
        stop()
        listeners.clear()
    }
}
