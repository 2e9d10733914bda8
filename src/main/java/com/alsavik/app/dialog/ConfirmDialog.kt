/*
 * Shows a centered confirmation dialog whose confirm button does nothing but dismiss it, passing
 * no result back to the caller.
 */
package com.alsavik.app.dialog

import android.content.Context
import android.view.Gravity
import app.dialog.BaseDialog
import databinding.ConfirmDialogBinding
import ext.click

class ConfirmDialog(context: Context) : BaseDialog<ConfirmDialogBinding>(context) {

    override fun getGravity() = Gravity.CENTER

    override fun initViews() {
        super.initViews()

        binding.btnConfirm.click({
            dismiss()
        })
    }
}
