/*
 * Shows a reward dialog whose title, image and text are set through chainable setters and bound to
 * the views in initViews. Any dismiss, including the one from the confirm button, first closes a
 * NotificationPermissionDialog found under its class simple name as tag. It then shows a fresh one
 * if notifications are still disabled, and only after that closes itself.
 */
package com.alsavik.app.mvp.view.dialog

import android.view.View
import app.alsavik.call.R
import base.BaseBindingDialog
import com.blankj.utilcode.util.NotificationUtils
import com.alsavik.app.dialog.NotificationPermissionDialog
import databinding.AwardBinding
import ext.setOnSingleClickListener

/**
 * 奖励 弹窗
 */
class AwardDialog : BaseBindingDialog<AwardBinding>() {

    private var title: String? = null

    /**
     * 奖励类型
     */
    private var awardType = 0
    /**
     * Title, type and text are read only in initViews, so the setters must be called before the
     * views are set up.
     */
    private var awardText: String? = null

    private fun onConfirmClicked(v: View) {
        dismiss()
    }

    override fun dismiss() {
        //关闭已显示的 NotificationPermissionDialog,条件不满足时重新弹出
        val simpleName = NotificationPermissionDialog::class.java.simpleName
        // The lookup finds the permission dialog only if it was added under its class simple name
        // as tag; requireActivity throws if this dialog is no longer attached.
        val fragment = requireActivity().supportFragmentManager.findFragmentByTag(simpleName)
        if (fragment is NotificationPermissionDialog) {
            fragment.dismiss()
        }
        if (!NotificationUtils.areNotificationsEnabled()) {
            NotificationPermissionDialog().show(requireActivity().supportFragmentManager)
        }
        super.dismiss()
    }

    fun setAwardText(awardText: String?): AwardDialog {
        this.awardText = awardText
        return this
    }

    fun setTitle(title: String?): AwardDialog {
        this.title = title
        return this
    }

    fun setAwardType(type: Int): AwardDialog {
        awardType = type
        return this
    }

    override fun initViews() {
        super.initViews()
        mViewBinding.btnConfirm.setOnSingleClickListener(this::onConfirmClicked)
        mViewBinding.tvTitle.text = this.title
        mViewBinding.ivAward.setImageResource(if(awardType == 1) R.mipmap.nw else R.mipmap.nx)
        mViewBinding.tvAward.text = awardText
    }
}
