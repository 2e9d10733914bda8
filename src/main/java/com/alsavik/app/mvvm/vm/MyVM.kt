/*
 * Loads user details, wallet, customer-service details and chatroom verification status, each
 * through its own repository, and publishes each result into a LiveData that callers get from
 * matching getters. Every loader starts a coroutine with launch, runs the repository call inside
 * request, then writes the result back. Nothing loads until a caller invokes a loader, and
 * isChatroomVerified only reads what getUserRole last stored.
 */
package com.alsavik.app.mvvm.vm

import androidx.lifecycle.MutableLiveData
import com.alsavik.app.entity.CustomerServiceEntity
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvp.bean.MyUserBean
import com.alsavik.app.mvp.bean.MyWalletBean
import com.alsavik.app.mvvm.repository.CommonRepository
import com.alsavik.app.mvvm.repository.UserRepository
import com.alsavik.app.mvvm.repository.WalletRepository
import com.example.common.base.mvvm.BaseLaunchVM

class MyVM : BaseLaunchVM() {

    /**
     * The repositories are built lazily, so each is created only when its first load runs; the
     * common repository comes from getInstance rather than a new instance.
     */
    private val userRepository by lazy { UserRepository() }
    private val walletRepository by lazy { WalletRepository() }
    private val commonRepository by lazy { CommonRepository.getInstance() }
    private val chatroomVerifyRepository by lazy { com.alsavik.app.chatroom.ChatroomVerifyRepository() }

    private val userLiveData = MutableLiveData<DataResponse<MyUserBean.DataBean>>()
    private val walletLiveData = MutableLiveData<MyWalletBean.DataBean>()
    private val customerServiceLiveData = MutableLiveData<CustomerServiceEntity>()
    private val userRoleLiveData =
        MutableLiveData<DataResponse<com.alsavik.app.chatroom.entity.ChatroomVerificationStatusResponse>>()

    fun getUserRoleLiveData(): MutableLiveData<DataResponse<com.alsavik.app.chatroom.entity.ChatroomVerificationStatusResponse>> =
        userRoleLiveData

    /**
     * 加载用户角色信息（聊天室认证状态）
     */
    fun getUserRole() {
        launch {
            // prepareUserRole runs before the request, and onUserRoleLoaded runs only after the
            // LiveData is set, so it sees the new response.
            prepareUserRole()
            val response = request {
                chatroomVerifyRepository.getVerificationStatus(
                    MyApplication.getInstance().id
                )
            }
            // The whole response is stored, failures included, so observers must check success
            // themselves.
            userRoleLiveData.value = response
            onUserRoleLoaded()
        }
    }

    /**
     * 判断是否已通过聊天室认证
     */
    fun isChatroomVerified(): Boolean {
        // Returns false until a status has loaded, and also when data or isVerification is null.
        return userRoleLiveData.value?.data?.isVerification == true
    }

    fun getUserLiveData(): MutableLiveData<DataResponse<MyUserBean.DataBean>> {
        return userLiveData
    }

    fun getWalletLiveData(): MutableLiveData<MyWalletBean.DataBean> {
        return walletLiveData
    }

    fun getCustomerServiceLiveData(): MutableLiveData<CustomerServiceEntity> {
        return customerServiceLiveData
    }

    /**
     * 加载用户信息
     */
    fun getUser() {
        launch {
            val response = request {
                userRepository.getUser()
            }
            // Unlike the wallet and customer-service loaders, this stores the response whether or
            // not it succeeded.
            userLiveData.value = response
        }
    }

    /**
     * 加载钱包信息
     */
    fun getWallet() {
        launch {
            val response = request {
                walletRepository.getWallet()
            }
            // On failure nothing is posted, so observers keep the last successful wallet.
            if (response.isSuccess) {
                walletLiveData.value = response.data
            }
        }
    }

    /**
     * 加载客服信息
     */
    fun customerService() {
        launch {
            val response = request {
                // Queried with the same application id that getUserRole sends for the verification
                // status.
                commonRepository.getCustomerService(MyApplication.getInstance().id)
            }
            if (response.isSuccess) {
                customerServiceLiveData.value = response.data
            }
        }
    }
}
