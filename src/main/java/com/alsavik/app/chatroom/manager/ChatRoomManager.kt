/*
 * Process-wide facade over ChatRoomDelegate for room, mic, music and message operations; most
 * members forward straight to the delegate. It adds a minimized flag, kept on the LiveDataBus key
 * "chat_room_minimize". minimize sets that flag, while entering, closing and opening the room page
 * clear it. It also tracks the offset between server and local clocks.
 */
package com.alsavik.app.chatroom.manager

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.alsavik.app.bus.LiveDataBus
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import com.alsavik.app.chatroom.entity.ChatRoomMessageEntity
import com.alsavik.app.chatroom.entity.ChatRoomMicQueueEntity
import com.alsavik.app.chatroom.entity.ChatRoomUserContainerEntity
import com.alsavik.app.chatroom.entity.ChatroomSongEntity
import com.alsavik.app.chatroom.provider.ChatroomMusicPlayer
import com.alsavik.app.util.ActivityRouteUtils
import app.chatroom.listener.ChatRoomListener

/**
 * room模块接口尽量通过此类提供
 * */
class ChatRoomManager {

    companion object {
        private var instance: ChatRoomManager? = null
        /**
         * Lazily creates the one instance; the second null check inside the lock stops two threads
         * that both passed the first check from each building one.
         */
        fun getInstance(): ChatRoomManager {
            if (instance == null) {
                synchronized(ChatRoomManager::class.java) {
                    if (instance == null) {
                        instance = ChatRoomManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * All room state is in this delegate, and through getInstance there is one per process.
     */
    private val delegate = ChatRoomDelegate()

    fun releaseResources () = delegate.releaseResources()
    fun repository() = delegate.getRepository()

    fun disconnect() = delegate.disconnect()


    fun getMicInfo(position: Int) = delegate.getMicInfo(position)

    fun getMicEntry(userId: String): Map.Entry<Int, ChatRoomMicQueueEntity> = delegate.getMicEntry(userId)

    fun getUserContainer(position: Int): ChatRoomUserContainerEntity = delegate.getUserContainer(position)

    /**
     * Clears any minimized state left over before entering, so a new room does not start
     * minimized.
     */
    fun enterRoom(chatRoomEntity: ChatRoomEntity, wsUrl: String?) {
        resetMinimized()
        delegate.enterRoom(chatRoomEntity, wsUrl)
    }

    fun isMicOpen() = delegate.isMicOpen()
    fun getMicCount() = delegate.getMicCount()
    fun getMicQueue(): HashMap<Int, ChatRoomMicQueueEntity> = delegate.getMicQueue()


    fun setSpeakerOn(isOn: Boolean) = delegate.setSpeakerOn(isOn)


    fun setMicVolume(value: Float) = delegate.setMicVolume(value)

    fun getMicVolume() = delegate.getMicVolume()


    fun isStreaming() = delegate.isStreaming()

    fun getCurrentSong() = delegate.getCurrentSong()
    fun setMicPosition(position: Int) = delegate.setMicPosition(position)


    fun addSong(chatroomSongEntity: ChatroomSongEntity) = delegate.addSong(chatroomSongEntity)

    fun clearSongs() = delegate.clearSongs()

    fun playSong(chatroomSongEntity: ChatroomSongEntity) = delegate.playSong(chatroomSongEntity)

    /**
     * The spread operator passes the vararg array on as separate arguments.
     */
    fun playSongWithListeners(chatroomSongEntity: ChatroomSongEntity, vararg listener: ChatroomMusicPlayer.MusicListener) = delegate.playSongWithListeners(chatroomSongEntity, *listener)

    fun isMusicPlaying() = delegate.isMusicPlaying()

    fun getPlaybackTime() = delegate.getPlaybackTime()
    fun getElapsed(): Long {
        return delegate.getElapsed()
    }

    fun getMusicVolume() = delegate.getMusicVolume()

    fun addMusicListener(vararg listener: ChatroomMusicPlayer.MusicListener) = delegate.addMusicListener(*listener)
    fun removeMusicListener(listener: ChatroomMusicPlayer.MusicListener) = delegate.removeMusicListener(listener)
    fun setMusicVolume(value: Float) = delegate.setMusicVolume(value)
    suspend fun fetchSongList() = delegate.fetchSongList()
    suspend fun fetchPlaylist() = delegate.fetchPlaylist()


    fun isMuted() = delegate.isMuted()
    fun setMuted(muted: Boolean) = delegate.setMuted(muted)


    fun addChatRoomListener(chatRoomListener: ChatRoomListener) = delegate.addChatRoomListener(chatRoomListener)
    fun removeChatRoomListener(chatRoomListener: ChatRoomListener) = delegate.removeChatRoomListener(chatRoomListener)


    /**
     * postValue delivers on the main thread later, so reading the value right after this may still
     * show the old value.
     */
    fun minimize() = LiveDataBus.with("chat_room_minimize", Boolean::class.java).postValue(true)

    /**
     * Posts only when the current value is not already false. An unset (null) value counts as not
     * false, so the first call posts false.
     */
    fun resetMinimized() {
        if (LiveDataBus.with("chat_room_minimize", Boolean::class.java).value != false)
            LiveDataBus.with("chat_room_minimize", Boolean::class.java).postValue(false)
    }

    fun reset() = delegate.reset()


    /**
     * The flag is cleared before the delegate closes the room.
     */
    fun closeRoom() {
        resetMinimized()
        delegate.closeRoom()
    }

    /**
     * Does nothing but clear the flag when no room entity exists.
     */
    fun openRoomPage(context: Context) {
        resetMinimized()
        val roomEntity = getRoomEntity()
        if (roomEntity != null) {
            ActivityRouteUtils.startChatRoom(context, roomEntity)
        }
    }


    fun getPk() = delegate.getPk()

    fun sendTextMessage(text: String) = delegate.sendTextMessage(text)


    fun isRoomEmpty() = delegate.isRoomEmpty()

    /**
     * True when the delegate holds no room entity, for example before entering a room.
     */
    fun hasNoRoom(): Boolean {
        return getRoomEntity() == null
    }

    fun getRoomEntity() = delegate.getRoomEntity()

    fun getRoomName(): String? {
        return delegate.getRoomName()
    }


    fun getMessages(): MutableList<ChatRoomMessageEntity> = delegate.getMessages()

    fun getStartTime() = delegate.getStartTime()


    /**
     * Server time minus local time in milliseconds, and 0 until synced. Example: server 1,000,500
     * and local 1,000,000 give 500, which is added to local time to estimate server time.
     */
    var serverTimeOffset: Long = 0
        private set

    /**
     * Synchronized so concurrent syncs write the offset one at a time. A null timestamp leaves the
     * offset unchanged but still logs it.
     */
    @Synchronized
    fun syncServerTime(timestamp: Long?) {
        timestamp?.let {
            serverTimeOffset = timestamp - System.currentTimeMillis()
        }
        LogUtils.d("系统时间与本地时间差:$serverTimeOffset")
    }

}
