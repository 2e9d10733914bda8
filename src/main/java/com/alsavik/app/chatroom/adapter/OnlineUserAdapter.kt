/*
 * Shows online users as cards with avatar, nickname, a formatted id line and an online indicator.
 * Card width is computed once per created view from the screen width captured when the adapter was
 * constructed, not on each bind.
 */
package com.alsavik.app.chatroom.adapter

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import app.alsavik.call.R
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.alsavik.app.mvp.bean.UserBean
import base.BaseBindingAdapter
import databinding.OnlineUserItemBinding
import imageloader.ImageLoader

class OnlineUserAdapter : BaseBindingAdapter<OnlineUserItemBinding, UserBean>() {
    private val screenWidth = ScreenUtils.getScreenWidth()
    private val horizontalPadding = SizeUtils.dp2px(18F)

    override fun onBindItem(binding: OnlineUserItemBinding, data: UserBean, position: Int) {
        // The indicator is visible only when active equals exactly 1; any other value hides it.
        binding.llOnlineView.isVisible = data.active == 1
        ImageLoader.load(context, data.icon, binding.ivAvatar)
        binding.tvNickname.text = data.nickname.toString()
        // The id is passed as the argument of a string resource, so its surrounding text comes
        // from resources.
        binding.tvId.text = context.getString(R.string.a70, data.id.toString())
    }

    override fun onItemViewCreated(binding: OnlineUserItemBinding) {
        super.onItemViewCreated(binding)
        // Example: on a 1080 px wide screen where 18 dp is 54 px, the card is 1080 - 108 = 972 px
        // wide, with 54 px margins on each side.
        val layoutParams = FrameLayout.LayoutParams(screenWidth - horizontalPadding * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.marginStart = horizontalPadding
        layoutParams.marginEnd = horizontalPadding
        binding.root.layoutParams = layoutParams
    }
}
