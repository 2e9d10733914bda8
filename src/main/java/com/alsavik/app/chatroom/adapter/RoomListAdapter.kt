/*
 * Binds chat room list rows: a rounded cover, name, intro, a type tag whose text and background
 * come from ChatRoomHelper, the online user count and a PK badge.
 */
package com.alsavik.app.chatroom.adapter

import androidx.core.view.isVisible
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import app.chatroom.util.ChatRoomHelper
import base.BaseBindingAdapter
import databinding.RoomItemBinding
import imageloader.ImageLoader

class RoomListAdapter : BaseBindingAdapter<RoomItemBinding, ChatRoomEntity>() {
    override fun onBindItem(binding: RoomItemBinding, data: ChatRoomEntity, position: Int) {
        ImageLoader.loadRounded(context, data.room?.icon, binding.ivCover, 0, 10)
        binding.tvName.text = data.room?.name
        binding.tvDesc.text = data.room?.intro
        // When room is null the tag text is set to null, which clears the label.
        binding.tvTag.text = data.room?.let { ChatRoomHelper.toRoomType(it.type).getText(context) }
        binding.tvTag.setBackgroundResource(ChatRoomHelper.getRoomTypeIcon(data.room?.type))
        binding.tvUserCount.text = data.room?.onlineUserCount.toString()
        // The PK badge is hidden when pkStatus is missing or not running.
        binding.ivPkTag.isVisible = data.pkStatus?.running ?: false
    }
}
