package com.example.common.base.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsavik.app.entity.base.BaseResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The base view model: runs backend calls in the view model's scope on the main thread. A call
 * that fails to reach the backend or gets an HTTP error still answers: a response of the expected
 * type whose code is -1 and whose msg tells why.
 */
open class BaseVM : ViewModel() {
    /** True while a call that shows loading runs. */
    val loading = MutableLiveData<Boolean>()

    fun launch(block: suspend () -> Unit): Job = viewModelScope.launch { block() }

    suspend inline fun <reified T : BaseResponse> request(block: suspend () -> T): T {
        return try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            T::class.java.getDeclaredConstructor().newInstance().apply {
                code = -1
                msg = e.message ?: e.toString()
            }
        }
    }

    fun showLoading() = loading.postValue(true)

    fun hideLoading() = loading.postValue(false)

    /** Hooks for the user-role load (before the call, after its answer is set). */
    open fun prepareUserRole() {}

    open fun onUserRoleLoaded() {}

    /** Hooks of the price pages: observers set up at creation, the price load's outcome. */
    open fun setupObservers() {}

    open fun onPriceLoaded() {}

    open fun onPriceFailed() {}
}

typealias BaseLaunchVM = BaseVM
typealias BaseStateVM = BaseVM
typealias ExtendedBaseVM = BaseVM
