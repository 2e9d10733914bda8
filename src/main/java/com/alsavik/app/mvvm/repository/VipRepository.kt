package com.alsavik.app.mvvm.repository

import app.network.PayApi
import app.network.RetrofitClient

/** VIP and SVIP prices, config, pay channels and server pay (the order paid through a channel). */
class VipRepository {
    private val payApi = RetrofitClient.create(PayApi::class.java)

    suspend fun getVipConfig() = payApi.getVipConfig()

    suspend fun getRechargeData() = payApi.getRechargePriceList()

    suspend fun getProductList() = payApi.getProductList()

    /** Submits a server-pay order for the price [priceId] through the channel [channelId]. */
    suspend fun buy(priceId: String, channelId: String, trace: String, isVip: Boolean) =
        payApi.submitRecharge(submitParams(priceId, channelId, trace, isVip, false))

    /** Submits a server-pay order for the SVIP price [priceId]. */
    suspend fun svipBuy(priceId: String, channelId: String, trace: String, isVip: Boolean) =
        payApi.submitRecharge(submitParams(priceId, channelId, trace, isVip, true))

    suspend fun getSvipPayList(money: String, vipMonths: String) = payApi.getSvipChannelList(money, vipMonths)

    private fun submitParams(priceId: String, channelId: String, trace: String, isVip: Boolean, svip: Boolean) =
        hashMapOf<String, Any>(
            "priceId" to priceId,
            "channelId" to channelId,
            "rechargeTrace" to trace,
            "isVip" to isVip,
            "svip" to svip,
        )
}
