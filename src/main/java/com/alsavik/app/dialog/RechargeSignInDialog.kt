/*
 * Shows a sign-in reward dialog built from a RechargeSignInEntity, which the caller must pass
 * through setSignInInfo before initViews runs. The entity's todayIndex picks one of three layouts.
 * The first layout's button reveals today's reward and then moves on to the second layout. The
 * buttons on the other two layouts hand off to SignInDialog and close this one through the
 * overridden dismiss, so the notification check runs on those paths.
 */
package com.alsavik.app.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.alsavik.call.R
import base.BaseBindingDialog
import com.blankj.utilcode.util.NotificationUtils
import com.alsavik.app.entity.RechargeSignInEntity
import databinding.RechargeSignInBinding
import ext.click

class RechargeSignInDialog : BaseBindingDialog<RechargeSignInBinding>() {

    /**
     * Null until setSignInInfo is called; initViews dismisses the dialog at once if it is still
     * null then.
     */
    private var signInInfo: RechargeSignInEntity? = null

    override fun getGravity() = Gravity.CENTER

    override fun getWidth() = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * Each dismiss() call first shows NotificationPermissionDialog whenever
     * NotificationUtils.areNotificationsEnabled() returns false.
     */
    override fun dismiss() {
        if (!NotificationUtils.areNotificationsEnabled()) {
            NotificationPermissionDialog().show(requireActivity().supportFragmentManager)
        }
        super.dismiss()
    }

    /**
     * Returns this so it can be chained with show; initViews reads the entity only once, so later
     * calls do not update the views.
     */
    fun setSignInInfo(rechargeSignInEntity: RechargeSignInEntity): RechargeSignInDialog {
        signInInfo = rechargeSignInEntity
        return this
    }

    override fun initViews() {
        super.initViews()

        // All three layouts are filled in up front, so switching from the first layout to the
        // second later needs no rebinding.
        signInInfo?.let {
            mViewBinding.btnOpen.click(::onOpenClick)
            mViewBinding.tvTodayCoin.text = getString(R.string.dr, it.todayAwardAmount.toString())
            mViewBinding.tvTomorrowCoin.text = getString(R.string.dr, it.tomorrowAwardAmount)
            mViewBinding.tvStyle2Desc.text = getString(R.string.dt, it.tomorrowAwardAmount)
            mViewBinding.ivTomorrowType.setImageResource(
                if (it.tomorrowAwardType == 1) R.mipmap.n6 else R.mipmap.gy
            )
            mViewBinding.btnOk2.click(::onStyle2ButtonClick)
            mViewBinding.tvStyle3Desc.text = getString(R.string.dr, it.todayAwardAmount.toString())
            mViewBinding.btnOk3.click(::onStyle3ButtonClick)

            // Example: todayIndex 0 shows style1, 6 shows style3, and any other value, such as 3,
            // shows style2.
            when (it.todayIndex) {
                0 -> { mViewBinding.style1.visibility = View.VISIBLE }
                6 -> { mViewBinding.style3.visibility = View.VISIBLE }
                else -> { mViewBinding.style2.visibility = View.VISIBLE }
            }
        } ?: dismiss()
    }

    private fun onOpenClick(view: View) {
        // Two-step button: the first click marks it selected and reveals the reward in place; the
        // second click, seeing isSelected, swaps to the second layout.
        if (view.isSelected) {
            mViewBinding.style1.visibility = View.GONE
            mViewBinding.style2.visibility = View.VISIBLE
        } else {
            view.isSelected = true
            mViewBinding.image1.setImageResource(R.mipmap.n5)
            mViewBinding.tvCoin1.text = getString(R.string.dp, signInInfo?.todayAwardAmount)
            mViewBinding.btnOpen.text = getString(R.string.j)
        }
    }

    private fun onStyle2ButtonClick(view: View) {
        SignInDialog().show(requireActivity().supportFragmentManager)
        dismiss()
    }

    private fun onStyle3ButtonClick(view: View) {
        SignInDialog().show(requireActivity().supportFragmentManager)
        dismiss()
    }
}
