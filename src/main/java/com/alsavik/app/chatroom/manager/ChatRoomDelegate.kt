package com.alsavik.app.chatroom.manager

import android.os.Handler
import android.os.Looper
import app.chatroom.listener.ChatRoomListener
import app.network.RetrofitClient
import com.alsavik.app.chatroom.ChatRoomApi
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import com.alsavik.app.chatroom.entity.ChatRoomMessageEntity
import com.alsavik.app.chatroom.entity.ChatRoomMicQueueEntity
import com.alsavik.app.chatroom.entity.ChatRoomUserContainerEntity
import com.alsavik.app.chatroom.entity.ChatroomSongEntity
import com.alsavik.app.chatroom.provider.ChatroomMusicPlayer
import com.alsavik.app.mvp.application.MyApplication
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.AbstractMap

/**
 * The current room's session behind [ChatRoomManager]: the room entered, its message channel (a
 * WebSocket at the room's wsUrl carrying [ChatRoomMessageEntity] as JSON), the mic seats and the
 * local audio state (no audio engine is named, so mute, volumes and speaker are kept here), the
 * song queue and its player, and the listeners. Listeners are called on the main thread.
 */
class ChatRoomDelegate {
    private val api = RetrofitClient.create(ChatRoomApi::class.java)
    private val client by lazy { OkHttpClient() }
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    private var roomEntity: ChatRoomEntity? = null
    private var startTime = 0L
    private var socket: WebSocket? = null
    private val listeners = LinkedHashSet<ChatRoomListener>()
    private val messages = mutableListOf<ChatRoomMessageEntity>()

    private val micQueue = HashMap<Int, ChatRoomMicQueueEntity>()
    private var micPosition = -1
    private var muted = false
    private var micVolume = 1f
    private var speakerOn = true

    private val songs = mutableListOf<ChatroomSongEntity>()
    private val musicPlayer = ChatroomMusicPlayer()

    /** When a song ends, the one after it in the queue plays. */
    private val queueListener = object : ChatroomMusicPlayer.MusicListener {
        override fun onMusicStart(song: ChatroomSongEntity) {}
        override fun onMusicComplete(song: ChatroomSongEntity) {
            val index = songs.indexOf(song)
            if (index >= 0 && index + 1 < songs.size) musicPlayer.play(songs[index + 1])
        }
    }

    init {
        musicPlayer.addListener(queueListener)
    }

    fun getRepository() = api

    /** Keeps the room and its start time and opens its message channel at [wsUrl]; another room open is closed first. */
    fun enterRoom(chatRoomEntity: ChatRoomEntity, wsUrl: String?) {
        if (roomEntity != null) closeRoom()
        roomEntity = chatRoomEntity
        startTime = System.currentTimeMillis()
        if (!wsUrl.isNullOrEmpty()) {
            socket = client.newWebSocket(Request.Builder().url(wsUrl).build(), ChannelListener())
        }
        notifyListeners { it.onRefresh() }
    }

    private inner class ChannelListener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = try {
                gson.fromJson(text, ChatRoomMessageEntity::class.java)
            } catch (e: Exception) {
                LogUtils.e("unreadable room message: $text")
                return
            }
            mainHandler.post {
                if (socket !== webSocket) return@post
                messages.add(message)
                val isSelf = message.userId == MyApplication.getUser().id
                listeners.toList().forEach { it.onMessageReceived(isSelf, message) }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            LogUtils.e("room channel failed: $t")
        }
    }

    /** Sends [text] to the room's channel; once queued it is kept and told to the listeners. */
    fun sendTextMessage(text: String): Boolean {
        val user = MyApplication.getUser()
        val message = ChatRoomMessageEntity(user.id, user.nickname, text, System.currentTimeMillis())
        if (socket?.send(gson.toJson(message)) != true) return false
        messages.add(message)
        notifyListeners { it.onMessageSent(message) }
        return true
    }

    fun getMessages() = messages

    fun addChatRoomListener(chatRoomListener: ChatRoomListener) = listeners.add(chatRoomListener)

    fun removeChatRoomListener(chatRoomListener: ChatRoomListener) = listeners.remove(chatRoomListener)

    private fun notifyListeners(call: (ChatRoomListener) -> Unit) {
        mainHandler.post { listeners.toList().forEach(call) }
    }

    fun getRoomEntity() = roomEntity

    fun getRoomName() = roomEntity?.room?.name

    fun getStartTime() = startTime

    fun getPk() = roomEntity?.pkStatus

    // Mics: seats by position, the local user holding at most one of them.

    fun getMicQueue() = micQueue

    fun getMicInfo(position: Int) = micQueue[position]

    /** The seat held by [userId]; position -1 with an empty seat when it holds none. */
    fun getMicEntry(userId: String): Map.Entry<Int, ChatRoomMicQueueEntity> =
        micQueue.entries.firstOrNull { it.value.user?.user?.id?.toString() == userId }
            ?: AbstractMap.SimpleEntry(-1, ChatRoomMicQueueEntity())

    fun getUserContainer(position: Int) = micQueue[position]?.user ?: ChatRoomUserContainerEntity()

    fun getMicCount() = micQueue.size

    /** Puts the local user on the seat at [position], leaving the one held before; a negative position leaves the mics. */
    fun setMicPosition(position: Int) {
        val old = micPosition
        if (old >= 0) micQueue.remove(old)
        micPosition = if (position >= 0) position else -1
        if (micPosition >= 0) {
            micQueue[micPosition] = ChatRoomMicQueueEntity(true, ChatRoomUserContainerEntity(MyApplication.getUser()))
        }
        notifyListeners {
            if (old >= 0 && old != micPosition) it.onMicsRemoved(listOf(old))
            if (micPosition >= 0) it.onMicSelected(micPosition)
            it.onMicQueueChanged(micQueue)
        }
    }

    /** The local user's audio goes out while it holds a seat. */
    fun isStreaming() = micPosition >= 0

    fun isMicOpen() = isStreaming() && !muted

    fun isMuted() = muted

    fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    fun getMicVolume() = micVolume

    fun setMicVolume(value: Float) {
        micVolume = value
        if (micPosition >= 0) {
            val volumes = mutableMapOf(micPosition to value)
            notifyListeners { it.onVolumesChanged(volumes) }
        }
    }

    fun setSpeakerOn(isOn: Boolean) {
        speakerOn = isOn
    }

    // Music: the song queue and its player.

    fun addSong(chatroomSongEntity: ChatroomSongEntity) = songs.add(chatroomSongEntity)

    fun clearSongs() = songs.clear()

    fun playSong(chatroomSongEntity: ChatroomSongEntity) = musicPlayer.play(chatroomSongEntity)

    fun playSongWithListeners(chatroomSongEntity: ChatroomSongEntity, vararg listener: ChatroomMusicPlayer.MusicListener) {
        musicPlayer.addListener(*listener)
        musicPlayer.play(chatroomSongEntity)
    }

    fun getCurrentSong() = musicPlayer.currentSong

    fun isMusicPlaying() = musicPlayer.isPlaying()

    fun getPlaybackTime() = musicPlayer.getPlaybackTime()

    fun getElapsed() = musicPlayer.getElapsed()

    fun getMusicVolume() = musicPlayer.volume

    fun setMusicVolume(value: Float) {
        musicPlayer.volume = value
    }

    fun addMusicListener(vararg listener: ChatroomMusicPlayer.MusicListener) = musicPlayer.addListener(*listener)

    fun removeMusicListener(listener: ChatroomMusicPlayer.MusicListener) = musicPlayer.removeListener(listener)

    /** The backend's songs (its first page). */
    suspend fun fetchSongList(): List<ChatroomSongEntity> = api.getSongList(0, SONG_PAGE).data?.list.orEmpty()

    /** The room's playlist from the backend, which becomes the song queue. */
    suspend fun fetchPlaylist(): List<ChatroomSongEntity> {
        val roomId = roomEntity?.room?.id ?: return emptyList()
        val playlist = api.getPlaylist(roomId).data?.list.orEmpty()
        songs.clear()
        songs.addAll(playlist)
        return playlist
    }

    // Ending: disconnect closes the channel, reset clears the session's state, close does both and
    // forgets the room, release also frees the player and the listeners.

    fun disconnect() {
        socket?.close(1000, "leave")
        socket = null
    }

    fun reset() {
        messages.clear()
        micQueue.clear()
        micPosition = -1
        muted = false
        micVolume = 1f
        speakerOn = true
        songs.clear()
        musicPlayer.stop()
        notifyListeners { it.onReset() }
    }

    fun isRoomEmpty() = micQueue.isEmpty()

    fun closeRoom() {
        disconnect()
        reset()
        roomEntity = null
        startTime = 0
    }

    fun releaseResources() {
        closeRoom()
        musicPlayer.release()
        musicPlayer.addListener(queueListener)
        listeners.clear()
    }

    private companion object {
        const val SONG_PAGE = 50
    }
}
