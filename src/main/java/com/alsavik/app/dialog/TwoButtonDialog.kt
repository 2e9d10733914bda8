/*
 * Builds a centered two-button dialog from the title, content, button labels and per-button
 * callbacks collected by the nested Builder. build copies the Builder's fields into a fresh
 * dialog's private fields, and initViews pushes them into the views. Each callback receives the
 * dialog itself, so it can dismiss it.
 */
package com.alsavik.app.dialog

import android.view.Gravity
import android.view.WindowManager
import base.BaseBindingDialog
import databinding.TwoButtonDialogBinding
import ext.click

class TwoButtonDialog : BaseBindingDialog<TwoButtonDialogBinding>() {

    /**
     * Every setter returns the Builder for chaining; setting a field twice keeps the last value,
     * and unset fields stay null.
     */
    class Builder {
        private var title: String? = null
        private var content: String? = null
        private var leftText: String? = null
        private var rightText: String? = null
        private var leftClickCallback: ((TwoButtonDialog) -> Unit)? = null
        private var rightClickCallback: ((TwoButtonDialog) -> Unit)? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String?): Builder {
            this.content = content
            return this
        }

        fun setLeft(text: String?, callback: ((TwoButtonDialog) -> Unit)? = null): Builder {
            this.leftText = text
            this.leftClickCallback = callback
            return this
        }

        /**
         * Unlike setLeft, the callback has no default, so callers must pass one or an explicit
         * null.
         */
        fun setRight(text: String?, callback: ((TwoButtonDialog) -> Unit)?): Builder {
            this.rightText = text
            this.rightClickCallback = callback
            return this
        }

        fun build(): TwoButtonDialog {
            // Values are copied at build time, so changing the Builder afterwards does not affect
            // a dialog already built.
            return TwoButtonDialog().also {
                it.title = title
                it.content = content
                it.leftText = leftText
                it.rightText = rightText
                it.leftClickCallback = leftClickCallback
                it.rightClickCallback = rightClickCallback
            }
        }
    }

    /**
     * Set only by Builder.build; a dialog made with the plain constructor shows empty texts and
     * has no callbacks.
     */
    private var title: String? = null
    private var content: String? = null
    private var leftText: String? = null
    private var rightText: String? = null

    private var leftClickCallback: ((TwoButtonDialog) -> Unit)? = null
    private var rightClickCallback: ((TwoButtonDialog) -> Unit)? = null

    override fun getGravity() = Gravity.CENTER

    override fun getWidth() = WindowManager.LayoutParams.WRAP_CONTENT

    override fun initViews() {
        super.initViews()

        mViewBinding.tvTitle.text = title
        mViewBinding.tvContent.text = content
        mViewBinding.btnLeft.text = leftText
        mViewBinding.btnRight.text = rightText
        // With no left callback, the left button closes the dialog; once a callback is given,
        // closing is up to that callback.
        mViewBinding.btnLeft.click({
            if (leftClickCallback != null) {
                leftClickCallback?.invoke(this)
            } else {
                dismiss()
            }
        })
        // The right button only runs its callback, so a callback that wants the dialog gone must
        // call dismiss on the dialog it receives.
        mViewBinding.btnRight.click({
            rightClickCallback?.invoke(this)
        })
    }
}
