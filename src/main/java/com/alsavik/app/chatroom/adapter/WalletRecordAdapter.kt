/*
 * Lists wallet transaction records with a name, a formatted creation time and a signed amount.
 * Each row's width is set once when its view is created, inset by 16 dp on both sides of the
 * screen width.
 */
package com.alsavik.app.chatroom.adapter

import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.alsavik.app.chatroom.entity.SoundWaveHistoryEntity
import base.BaseBindingAdapter
import databinding.WalletRecordItemBinding
import java.text.SimpleDateFormat
import java.util.Locale

class WalletRecordAdapter : BaseBindingAdapter<WalletRecordItemBinding, SoundWaveHistoryEntity>() {
    /**
     * The pattern has minutes but no seconds, and because no time zone is set the formatter uses
     * the device default.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    private val screenWidth = ScreenUtils.getScreenWidth()
    private val horizontalPadding = SizeUtils.dp2px(16F)

    override fun onBindItem(binding: WalletRecordItemBinding, data: SoundWaveHistoryEntity, position: Int) {
        // 名称 标签
        binding.tvWalletTitle.text = data.txName
        // 日期
        binding.tvWalletDesc.text = dateFormat.format(data.createdAt)
        // txGroup 1 显示 "+"，2 显示 "-"
        val prefix = when {
            // Example: txGroup 1 with amount 50 shows "+50", group 2 shows "-50", and any other
            // group shows the bare amount.
            data.txGroup == 1 -> "+"
            data.txGroup == 2 -> "-"
            else -> ""
        }

        binding.tvWalletAmount.text = prefix + data.amount
    }

    override fun onItemViewCreated(binding: WalletRecordItemBinding) {
        super.onItemViewCreated(binding)
        val layoutParams = FrameLayout.LayoutParams(screenWidth - horizontalPadding * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.marginStart = horizontalPadding
        layoutParams.marginEnd = horizontalPadding

        binding.root.layoutParams = layoutParams
    }
}
