package com.alsavik.app.mvvm.repository

import app.network.AppApi
import app.network.RetrofitClient
import app.network.UserListApi
import com.alsavik.app.mvp.application.MyApplication

/** The signed-in user and the user's follows and fans. */
class UserRepository {
    private val appApi = RetrofitClient.create(AppApi::class.java)
    private val userListApi = RetrofitClient.create(UserListApi::class.java)

    /** Loads the signed-in user; on success the application keeps it as the current user. */
    suspend fun getUser() = appApi.getUser().also {
        if (it.isSuccess && it.data?.user != null) {
            MyApplication.getInstance().currentUser = it.data?.user
        }
    }

    suspend fun getFollows(offset: Int) = userListApi.getFollows(offset)

    suspend fun getFans(offset: Int) = userListApi.getFans(offset)
}
