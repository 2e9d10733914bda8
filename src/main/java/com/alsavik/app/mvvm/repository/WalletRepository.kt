package com.alsavik.app.mvvm.repository

import app.network.PayApi
import app.network.RetrofitClient

/** The signed-in user's wallet. */
class WalletRepository {
    private val payApi = RetrofitClient.create(PayApi::class.java)

    suspend fun getWallet() = payApi.getWallet()
}
