package com.alsavik.app.dialog

import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import app.alsavik.call.R
import app.network.RetrofitClient
import app.network.SignInApi
import base.BaseBindingDialog
import com.alsavik.app.entity.base.BaseResponse
import com.blankj.utilcode.util.ToastUtils
import databinding.DialogSignInBinding
import ext.click
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The monthly sign-in through SignInApi: shows the days signed in this month and today's and
 * tomorrow's awards, and claims today's award (the button is enabled only while it is unclaimed).
 */
class SignInDialog : BaseBindingDialog<DialogSignInBinding>() {
    private val api by lazy { RetrofitClient.create(SignInApi::class.java) }

    override fun getWidth() = WindowManager.LayoutParams.WRAP_CONTENT

    override fun initViews() {
        super.initViews()
        mViewBinding.btnClaim.click { claim() }
    }

    override fun initData() {
        loadInfo()
    }

    private fun loadInfo() {
        viewLifecycleOwner.lifecycleScope.launch {
            val info = answer { api.getSignInInfo() }?.data ?: return@launch
            mViewBinding.tvDays.text = getString(R.string.dialog_sign_in_days, info.claimedDays)
            mViewBinding.tvTodayCoin.text = getString(R.string.dr, info.todayAwardAmount.toString())
            mViewBinding.tvTomorrowCoin.text = getString(R.string.dt, info.tomorrowAwardAmount.toString())
            mViewBinding.btnClaim.isEnabled = !info.claimedToday
        }
    }

    /** Claims today's award, then reloads the info, which tells whether it was taken. */
    private fun claim() {
        mViewBinding.btnClaim.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            answer { api.claimSignIn() }
            loadInfo()
        }
    }

    /** The backend's answer when it succeeds; otherwise null, with the reason shown in a toast. */
    private suspend fun <T : BaseResponse> answer(call: suspend () -> T): T? {
        val response = try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ToastUtils.showShort(e.message ?: e.toString())
            return null
        }
        if (!response.isSuccess) ToastUtils.showShort(response.msg)
        return response.takeIf { it.isSuccess }
    }
}
