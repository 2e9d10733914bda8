/*
 * Holds the chatroom verification status for a settings screen. fetchUserRole asks
 * ChatroomVerifyRepository for the status using the application's id and stores the response in
 * one private LiveData. UI code observes that LiveData through observeVerificationStatus and reads
 * the latest value synchronously through isChatroomVerified and anchorVerificationStatus.
 */
package com.alsavik.app.mvvm.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.alsavik.app.chatroom.ChatroomVerifyRepository
import com.alsavik.app.chatroom.entity.ChatroomVerificationStatusResponse
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvp.application.MyApplication
import com.example.common.base.mvvm.ExtendedBaseVM

class SettingVM : ExtendedBaseVM() {
    /**
     * Stays empty until fetchUserRole's request completes, so isChatroomVerified is false and
     * anchorVerificationStatus is null before then.
     */
    private val verificationStatus = MutableLiveData<DataResponse<ChatroomVerificationStatusResponse>>()
    // 直播间认证仓库
    private val chatroomVerifyRepository by lazy { ChatroomVerifyRepository() }


    // 认证状态判断
    val isChatroomVerified: Boolean
        get() = verificationStatus.value?.data?.isVerification == true

    // 监听直播间认证状态
    fun observeVerificationStatus(owner: LifecycleOwner, observer: Observer<DataResponse<ChatroomVerificationStatusResponse>>) {
        verificationStatus.observe(owner, observer)
    }

    // 返回主播认证状态码
    val anchorVerificationStatus: Int?
        get() = verificationStatus.value?.data?.anchorVerificationStatus
    /**
     * 调用用户角色接口
     */
    fun fetchUserRole() {
        launch {
            val response = request { chatroomVerifyRepository.getVerificationStatus(MyApplication.getInstance().id) }
            verificationStatus.value = response
        }
    }
}
