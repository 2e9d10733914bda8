/*
 * Collects a reason from a radio group, submits it with feedbackText through CommonVM, and then
 * either closes or shows the returned reward. Confirm sends the chosen reason to submitFeedback,
 * and the feedbackAward LiveData observed in initViews drives the switch from the first layout to
 * the second. The dialog is set not cancelable, so back presses and outside taps do not close it,
 * and each dismissal calls onDialogDismissListener.
 */
package com.alsavik.app.dialog

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.viewModels
import app.alsavik.call.R
import base.BaseBindingDialog
import com.blankj.utilcode.util.ToastUtils
import com.alsavik.app.mvvm.vm.CommonVM
import databinding.VideoCallFeedbackBinding
import ext.click

class VideoCallFeedbackDialog : BaseBindingDialog<VideoCallFeedbackBinding>() {

    companion object {
        const val REASON_UNKNOWN = 199
    }

    /**
     * Called from onDismiss after the base handling; defaults to a no-op so callers can leave it
     * unset.
     */
    var onDialogDismissListener: () -> Unit = {}
    /**
     * Sent as-is with the reason, so it must be set before Confirm is tapped.
     */
    var feedbackText = ""

    val commonVM: CommonVM by viewModels()

    override fun getGravity() = Gravity.CENTER

    override fun getWidth() = WindowManager.LayoutParams.WRAP_CONTENT

    override fun initViews() {
        super.initViews()

        setCancelable(false)
        mViewBinding.btnCancel.click({
            dismiss()
        })
        mViewBinding.btnConfirm.click({
            // Tapping Confirm with nothing checked does nothing, so no request goes out without a
            // reason.
            if (mViewBinding.radioGroup.checkedRadioButtonId == View.NO_ID) {
                return@click
            }
            // Example: checking tvReason3 sends 3; a checked id not listed here sends
            // REASON_UNKNOWN.
            val reason = when (mViewBinding.radioGroup.checkedRadioButtonId) {
                mViewBinding.tvReason1.id -> 1
                mViewBinding.tvReason2.id -> 2
                mViewBinding.tvReason3.id -> 3
                mViewBinding.tvReason4.id -> 4
                mViewBinding.tvReason5.id -> 5
                else -> REASON_UNKNOWN
            }
            commonVM.submitFeedback(feedbackText, reason)
        })
        mViewBinding.btnOk.click({
            dismiss()
        })
        commonVM.feedbackAward().observe(this) {
            if (it.isSuccess) {
                val data = it.data!!
                // A zero or negative bonus closes the dialog instead of showing the reward layout.
                if (data.goldBonus <= 0) {
                    dismiss()
                    return@observe
                }
                mViewBinding.tvTitle2.text = getString(R.string.ec, data.goldBonus.toString())
                mViewBinding.tvCoin.text = data.goldBonus.toString()
                mViewBinding.style1.visibility = View.GONE
                mViewBinding.style2.visibility = View.VISIBLE
            } else {
                // On failure the first layout stays, so Confirm can be tapped again.
                ToastUtils.showShort(it.msg)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDialogDismissListener()
    }
}
