/*
 * Gives the screen one LiveData that submitFeedback fills with the feedback call's answer. request
 * turns a failure into a code -1 response, so observers get an answer either way and must check
 * its code.
 */
package com.alsavik.app.mvvm.vm

import androidx.lifecycle.MutableLiveData
import com.alsavik.app.entity.VideoCallFeedbackAwardEntity
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvvm.repository.CommonRepository
import com.example.common.base.mvvm.BaseVM

/** The video call feedback: submits the reason and posts the award it earns. */
class CommonVM : BaseVM() {
    private val commonRepository by lazy { CommonRepository.getInstance() }
    private val feedbackAward = MutableLiveData<DataResponse<VideoCallFeedbackAwardEntity>>()

    fun feedbackAward(): MutableLiveData<DataResponse<VideoCallFeedbackAwardEntity>> = feedbackAward

    fun submitFeedback(callId: String, reason: Int) {
        launch {
            feedbackAward.value = request { commonRepository.submitCallFeedback(callId, reason) }
        }
    }
}
