/*
 * Shows a centered dialog as tall as its content, with a close icon that dismisses it;
 * dialogCancelable, reported through isDialogCancelable, decides whether the dialog may also be
 * closed some other way.
 */
package com.alsavik.app.chatroom.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import base.BaseBindingDialog
import databinding.DialogClosableBinding
import ext.setOnSingleClickListener

class ClosableDialog : BaseBindingDialog<DialogClosableBinding>() {
    /**
     * Defaults to true; set it before showing, since the override below returns whatever it holds
     * when it is asked.
     */
    var dialogCancelable: Boolean = true

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun isDialogCancelable(): Boolean {
        return dialogCancelable
    }

    override fun initViews() {
        super.initViews()

        viewBinding.ivClose.setOnSingleClickListener({
            onCloseClick(it)
        })
    }

    fun onCloseClick(v: View) {
        dismiss()
    }
}
