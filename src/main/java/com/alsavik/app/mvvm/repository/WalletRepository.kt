package com.alsavik.app.mvvm.repository

import app.network.PayApi
import app.network.RetrofitClient
import com.alsavik.app.entity.PayLogParams

/** The signed-in user's wallet, pay channels, pay status and pay log. */
class WalletRepository {
    private val payApi = RetrofitClient.create(PayApi::class.java)

    suspend fun getWallet() = payApi.getWallet()

    suspend fun uploadPayLog(params: PayLogParams) = payApi.pushPayLog(params)

    suspend fun getPayStatus(paymentId: String) = payApi.getPayStatus(paymentId)

    /** The pay channels for [money] in [scene] (e.g. "vip"). */
    suspend fun getPayList(money: String, scene: String) = payApi.getChannelList(money, scene)
}
