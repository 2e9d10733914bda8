package com.alsavik.app.mvvm.vm

import androidx.lifecycle.MutableLiveData
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse
import com.alsavik.app.mvp.bean.UserBean
import com.alsavik.app.mvvm.repository.UserRepository
import com.example.common.base.mvvm.BaseVM

/** The signed-in user's follows and fans, a page from an offset at a time. */
class FollowVM : BaseVM() {
    private val userRepository by lazy { UserRepository() }

    /** Each answer is posted whole, failures included. */
    val followLiveData = MutableLiveData<DataResponse<ListResponse<UserBean>>>()
    val fansLiveData = MutableLiveData<DataResponse<ListResponse<UserBean>>>()

    fun loadFollows(offset: Int) {
        launch {
            followLiveData.value = request { userRepository.getFollows(offset) }
        }
    }

    fun loadFans(offset: Int) {
        launch {
            fansLiveData.value = request { userRepository.getFans(offset) }
        }
    }
}
