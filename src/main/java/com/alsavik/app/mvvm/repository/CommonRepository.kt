/*
 * Forwards app-wide backend calls to AppApi, each as a one-line suspend call whose answer or
 * exception reaches the caller unchanged; one instance is built on the first getInstance call.
 */
package com.alsavik.app.mvvm.repository

import app.network.AppApi
import app.network.RetrofitClient
import com.alsavik.app.entity.AppEventEntity

/** The app-wide backend calls: system config, events, customer service, call feedback. */
class CommonRepository private constructor() {
    private val api = RetrofitClient.create(AppApi::class.java)

    suspend fun getSystemConfig() = api.getSystemConfig()

    suspend fun uploadEvent(event: AppEventEntity) = api.reportAppEvent(event)

    suspend fun getCustomerService(userId: Long) = api.getCustomerServiceFeedback(userId)

    suspend fun submitCallFeedback(callId: String, reason: Int) = api.submitCallFeedback(callId, reason)

    companion object {
        // Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
        private val repository by lazy { CommonRepository() }

        @JvmStatic
        fun getInstance(): CommonRepository = repository
    }
}
