/*
 * Binds recharge plan tiles. It highlights the tile at selectedPosition in white, shows the
 * optional tag and discount text and the month count, and takes both prices from the item's first
 * channel. Each tile's width is set to a third of the screen width after subtracting a 76 dp
 * offset.
 */
package recharge

import android.graphics.Color
import android.view.View

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.alsavik.app.mvp.bean.RechargeBean

import base.BaseBindingAdapter

import databinding.ItemRechargeBinding

class RechargeItemAdapter : BaseBindingAdapter<ItemRechargeBinding, RechargeBean.RechargeItemBean>() {
    private val screenWidth = ScreenUtils.getScreenWidth()
    private val offset: Int = SizeUtils.dp2px(76f)
    /**
     * Defaults to the second item (index 1) until setSelectedPosition is called. Nothing here
     * bounds the value, so one past the list end highlights no tile.
     */
    private var selectedPosition = 1

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun bindItem(binding: ItemRechargeBinding, data: RechargeBean.RechargeItemBean, position: Int) {
        // 选中状态处理
        if (position == selectedPosition) {
            binding.tvTotalPrice.setTextColor(Color.WHITE)
            binding.content.isSelected = true
        } else {
            binding.tvTotalPrice.setTextColor(Color.parseColor("#929292"))
            binding.content.isSelected = false
        }

        // 设置标签
        if (!data.tag.isNullOrEmpty()) {
            binding.tvTag.text = data.tag
            binding.tvTag.visibility = View.VISIBLE
        } else {
            binding.tvTag.visibility = View.GONE
        }

        // 设置时长
        binding.tvNum.text = data.month.toString()

        // 设置优惠信息
        if (!data.discountInfo.isNullOrEmpty()) {
            binding.tvDiscount.text = data.discountInfo
            binding.tvDiscount.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the discount's space in the layout, unlike the tag.
            binding.tvDiscount.visibility = View.INVISIBLE
        }

        // 设置价格
        data.channelList?.firstOrNull()?.let { channel ->
            binding.tvPrice.text = "${channel.price?.vipMonthlyMoney?.toPlainString()}/mo."
            // When channelList is null or empty, neither price text is set for this tile.
            binding.tvTotalPrice.text = "${channel.price?.symbol}${channel.price?.money?.toPlainString()}"
        }
    }

    override fun adjustItemWidth(binding: ItemRechargeBinding) {
        super.adjustItemWidth(binding)
        // For example, a 1080 px screen at density 3 has a 228 px offset, giving (1080 - 228) / 3
        // = 284 px. Integer division drops any remainder.
        binding.root.layoutParams.width = (screenWidth - offset) / 3
    }
}
