/*
 * Callbacks that carry chat room state changes to a listener: refresh and reset, mic selection,
 * queue changes and removals, muting everyone, per-user volume changes, and messages sent or
 * received. Implementations must provide every method because none has a default body.
 */
package app.chatroom.listener

import com.alsavik.app.chatroom.entity.ChatRoomMessageEntity
import com.alsavik.app.chatroom.entity.ChatRoomMicQueueEntity

/***
 *  聊天室状态刷新接口类
 */
interface ChatRoomListener {

    fun onRefresh()
    fun onReset()

    fun onMicSelected(index: Int)
    fun onMuteAll();

    fun onQueueCleared()
    /**
     * 队列已经改变
     * @param queue 麦克队列
     */
    fun onMicQueueChanged(queue: Map<Int, ChatRoomMicQueueEntity>)
    /**
     * 麦克卸掉了
     * @param micIndexes 麦克序号列表
     */
    fun onMicsRemoved(micIndexes: List<Int>)

    /**
     * 用户的音量调节
     * @param volumes 用户音量调节
     */
    fun onVolumesChanged(volumes: MutableMap<Int, Float>)

    fun onMessageSent(message: ChatRoomMessageEntity)
    fun onMessageReceived(isSelf: Boolean, message: ChatRoomMessageEntity)
}
