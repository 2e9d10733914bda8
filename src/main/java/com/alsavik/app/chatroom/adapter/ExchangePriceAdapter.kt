/*
 * Lists exchange price options by amount and highlights the option whose id matches selectedPrice,
 * comparing ids rather than object identity.
 */
package com.alsavik.app.chatroom.adapter

import app.alsavik.call.R
import com.alsavik.app.chatroom.entity.ExchangePriceEntity.PriceEntity
import base.BaseBindingAdapter
import databinding.ExchangePriceItemBinding

class ExchangePriceAdapter : BaseBindingAdapter<ExchangePriceItemBinding, PriceEntity>() {
    /**
     * This is read only during onBindItem, so changing it affects only rows bound afterwards.
     */
    var selectedPrice: PriceEntity? = null
    override fun onBindItem(binding: ExchangePriceItemBinding, data: PriceEntity, position: Int) {
        binding.tvPrice.text = data.amount.toString()
        if (data.id == selectedPrice?.id) {
            binding.root.setBackgroundResource(R.drawable.wv)
        } else {
            binding.root.setBackgroundResource(R.drawable.x1)
        }
    }
}
