/*
 * Renders one row per chat room member showing avatar, nickname, role icon, and wealth and charm
 * tags, and decides per row whether a settings icon appears. That decision comes from outside
 * through checkManagePermissions, which hides the icon for every member until a caller assigns a
 * different lambda.
 */
package com.alsavik.app.chatroom.adapter

import android.view.View
import app.alsavik.call.R
import com.blankj.utilcode.util.SizeUtils
import com.alsavik.app.chatroom.entity.ChatRoomUserContainerEntity
import app.chatroom.util.ChatRoomHelper
import base.BaseBindingAdapter
import databinding.ChatRoomMemberItemBinding
import imageloader.ImageLoader

class ChatRoomMemberListAdapter : BaseBindingAdapter<ChatRoomMemberItemBinding, ChatRoomUserContainerEntity>() {
    // Decides from user id and room role whether the settings button is shown
    var checkManagePermissions: (String, Int?) -> Boolean = { _, _ -> false }

    override fun getItemHeight(): Int {
        return SizeUtils.dp2px(60F)
    }

    override fun onBindItem(binding: ChatRoomMemberItemBinding, data: ChatRoomUserContainerEntity, position: Int) {
        ImageLoader.loadWithPlaceholder(context, data.user?.icon, binding.ivAvatar, R.mipmap.icon_logo_round)
        binding.tvNickName.text = data.user?.nickname
        binding.ivIdentity.setImageResource(ChatRoomHelper.getRoleIcon(data.roomUserStatus?.role))

        // 设置财富等级和魅力等级
        binding.wealthTagView.setData(data.wealthLevel)
        binding.charmTagView.setData(data.charmLevel)

        // 设置设置按钮
        val userId = data.user?.id
        // The lambda receives the user id converted to a string and the member's room role, which
        // may be null.
        val visible = checkManagePermissions(userId.toString(), data.roomUserStatus?.role)
        binding.ivSetting.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onPostBind(data: ChatRoomUserContainerEntity, position: Int, binding: ChatRoomMemberItemBinding) {
        super.onPostBind(data, position, binding)
        // Only the settings icon is registered with the base click listener here, so it is the one
        // clickable child of the row.
        bindClickListener(binding.ivSetting, data, position, binding)
    }
}
