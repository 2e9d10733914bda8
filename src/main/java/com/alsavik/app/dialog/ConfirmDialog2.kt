/*
 * Builds a centred, content-height confirmation dialog from a title, body text, button text and
 * callback collected by a Builder. The Builder only stores values; build() makes a fresh dialog
 * and copies them into its fields, and initViews later writes them into the views. Tapping confirm
 * does not close the dialog itself; the callback gets the dialog so it can dismiss it.
 */
package com.alsavik.app.dialog

import android.view.Gravity
import android.view.ViewGroup
import base.BaseBindingDialog
import databinding.DialogConfirmBinding
import ext.singleClick

class ConfirmDialog2 : BaseBindingDialog<DialogConfirmBinding>() {

    private var title: String? = null
    private var content: String? = null
    private var confirmText: String? = null
    /**
     * Receives this dialog when confirm is tapped; when null, the tap does nothing.
     */
    private var onConfirm: ((ConfirmDialog2) -> Unit)? = null

    class Builder {

        private var title: String? = null
        private var content: String? = null
        private var confirmText: String? = null
        private var onConfirm: ((ConfirmDialog2) -> Unit)? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String?): Builder {
            this.content = content
            return this
        }

        fun setConfirm(
            confirmText: String?,
            onConfirm: ((ConfirmDialog2) -> Unit)?
        ): Builder {
            this.confirmText = confirmText
            this.onConfirm = onConfirm
            return this
        }

        /**
         * Each call makes a new dialog, so one Builder can produce several dialogs with the same
         * values.
         */
        fun build(): ConfirmDialog2 {
            val dialog = ConfirmDialog2()
            dialog.title = title
            dialog.content = content
            dialog.confirmText = confirmText
            dialog.onConfirm = onConfirm
            return dialog
        }

    }

    override fun initViews() {
        super.initViews()
        // Null strings from an unset Builder field are passed straight to the views.
        mViewBinding.tvTitle.text = title
        mViewBinding.tvContent.text = content
        mViewBinding.btnConfirm.text = confirmText
        mViewBinding.btnConfirm.singleClick({
            onConfirm?.invoke(this)
        })
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

}
