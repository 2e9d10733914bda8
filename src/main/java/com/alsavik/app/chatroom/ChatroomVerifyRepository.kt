package com.alsavik.app.chatroom

import app.network.RetrofitClient

/** The user's chat room role and verification status. */
class ChatroomVerifyRepository {
    private val api = RetrofitClient.create(UserVerificationApi::class.java)

    suspend fun getVerificationStatus(userId: Long) = api.getVerificationStatus(userId)
}
