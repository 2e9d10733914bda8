/*
 * Shows a centered dialog, wrapped to its content, with one OK button wired to onOkClickListener.
 * The listener is read once in initViews, so it must be set before the dialog is shown.
 */
package com.alsavik.app.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import base.BaseBindingDialog
import databinding.OkDialogBinding
import ext.click

class SimpleOkDialog : BaseBindingDialog<OkDialogBinding>() {

    var onOkClickListener: View.OnClickListener? = null

    override fun getGravity() = Gravity.CENTER

    override fun getWidth() = WindowManager.LayoutParams.WRAP_CONTENT

    override fun initViews() {
        super.initViews()

        mViewBinding.btnOk.click(onOkClickListener)
    }
}
