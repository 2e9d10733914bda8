/*
 * Edits a single text of up to 100 characters. withContent puts the starting text into the
 * arguments, initViews copies it into the field, and a text watcher cuts longer input and keeps
 * the counter up to date. Confirm passes the text to onConfirm and closes only when the text is
 * not blank, while Cancel just closes. The callback is dropped when the view is destroyed.
 */
package com.alsavik.app.chatroom.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import base.BaseBindingDialog
import databinding.DialogInputLongBinding
import ext.setOnSingleClickListener

class InputDialogLong : BaseBindingDialog<DialogInputLongBinding>() {
    var onConfirm: ((String) -> Unit)? = null

    /**
     * Replaces any earlier arguments with a new Bundle and returns this for chaining; call it
     * before the dialog is shown, because initViews reads the value from there.
     */
    fun withContent(content: String?): InputDialogLong {
        arguments = Bundle().apply {
            putString("key_content", content)
        }
        return this
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        super.initViews()
        val content = arguments?.getString("key_content")
        // This runs before the watcher is attached, so the preset text is neither counted nor cut
        // here.
        viewBinding.etContent.setText(content)
        viewBinding.btnCancel.setOnSingleClickListener({
            onCancelClick(it)
        })
        viewBinding.btnConfirm.setOnSingleClickListener({
            onConfirmClick(it)
        })
        viewBinding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Example: pasting to reach 105 characters sets the first 100 again, which
                    // re-enters this method with length 100 and shows 100/100, and the cursor
                    // moves to the end.
                    if (s.length > 100) {
                        viewBinding.etContent.setText(s.subSequence(0, 100).toString())
                        viewBinding.etContent.setSelection(100)
                    } else {
                        viewBinding.tvNum.text = "${s.length}/100"
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    fun onCancelClick(v: View) {
        dismiss()
    }

    fun onConfirmClick(v: View) {
        val newContent = viewBinding.etContent.text.toString()
        // Whitespace-only text is ignored and the dialog stays open; text that passes is handed on
        // untrimmed, so "  hi " arrives with its spaces.
        if (newContent.trim().isNotEmpty()) {
            onConfirm?.invoke(newContent)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, a confirm does nothing until onConfirm is assigned again.
        onConfirm = null
    }
}
