/*
 * Serves the splash screen. fetchUser and fetchSystemConfig each launch a repository request and
 * store the DataResponse in a LiveData, while uploadEvent sends an event and ignores its result.
 * fetchSystemConfig applies the allowSnapshot flag to BaseApplication before storing the response,
 * so observers of getSystemConfig see the flag already in effect.
 */
package com.alsavik.app.mvvm.vm

import androidx.lifecycle.MutableLiveData
import com.base.common.base.BaseApplication
import com.alsavik.app.entity.AppEventEntity
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvp.bean.MyUserBean
import com.alsavik.app.mvp.bean.WelcomeSplashBean
import com.alsavik.app.mvvm.repository.CommonRepository
import com.alsavik.app.mvvm.repository.UserRepository
import com.example.common.base.mvvm.BaseVM

class SplashVM : BaseVM() {
    private val commonRepository by lazy { CommonRepository.getInstance() }
    private val userRepository by lazy { UserRepository() }

    private val systemConfig = MutableLiveData<DataResponse<WelcomeSplashBean.DataBean>>()
    val userLiveData = MutableLiveData<DataResponse<MyUserBean.DataBean>>()

    fun fetchUser() {
        launch {
            val response = request { userRepository.getUser() }
            userLiveData.value = response
        }
    }

    /**
     * Returns the mutable object itself, so callers can set its value as well as observe it.
     */
    fun getSystemConfig(): MutableLiveData<DataResponse<WelcomeSplashBean.DataBean>> {
        return systemConfig
    }

    fun fetchSystemConfig() {
        launch {
            val response: DataResponse<WelcomeSplashBean.DataBean> = request {
                commonRepository.getSystemConfig()
            }
            // Only a successful response changes the snapshot setting; a failed one still reaches
            // observers but leaves the earlier setting in place.
            if (response.isSuccess) {
                // 无配置数据时默认允许截图
                val allowSnapshot = response.data?.allowSnapshot ?: true
                BaseApplication.setAllowSnapshot(allowSnapshot)
            }

            systemConfig.value = response
        }
    }

    fun uploadEvent(body: AppEventEntity) {
        launch {
            request {
                commonRepository.uploadEvent(body)
            }
        }
    }
}
