/*
 * Binds flow detail rows that show the total income from the shared details entity and expose the
 * start and end date views as click targets. Each bind overwrites startDateView and endDateView,
 * so they always refer to the most recently bound row.
 */
package com.alsavik.app.chatroom.adapter

import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.alsavik.app.chatroom.entity.FlowDetailsEntity
import base.BaseBindingAdapter
import databinding.FlowDetailsItemBinding
import java.text.SimpleDateFormat
import java.util.TimeZone

class FlowDetailsAdapter : BaseBindingAdapter<FlowDetailsItemBinding, FlowDetailsEntity>() {
    private var startDateView: TextView? = null
    private var endDateView: TextView? = null

    var details: FlowDetailsEntity? = null

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    override fun onBindItem(binding: FlowDetailsItemBinding, data: FlowDetailsEntity, position: Int) {
        startDateView = binding.tvStartDate
        endDateView = binding.tvEndDate
        // If details has not been assigned, the total income view keeps whatever text it already
        // had.
        details?.let {
            binding.tvTotalIncome.text = it.totalAmount
        }

        // 默认使用GMT+8时区来设置SimpleDateFormat
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+8")
        TimeUtils.getNowString(dateFormat)
    }

    override fun onPostBind(data: FlowDetailsEntity, position: Int, binding: FlowDetailsItemBinding) {
        super.onPostBind(data, position, binding)

        bindClickListener(binding.tvStartDate, data, position, binding)
        bindClickListener(binding.tvEndDate, data, position, binding)
    }
}
