/*
 * Shows a dialog built from string resource ids for its title and message, with one action button.
 * show stores the ids and the cancelable flag in the fragment's arguments, so initViews and
 * isDialogCancelable can read them back. The callback is kept only in a field.
 */
package dialog

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import base.BaseBindingDialog
import databinding.DialogMessageBinding
import ext.click

/** A title, a message and one button, which dismisses the dialog and calls the callback. */
class MessageDialog : BaseBindingDialog<DialogMessageBinding>() {
    fun interface Callback {
        fun onAction(dialog: MessageDialog)
    }

    /**
     * This is not in the arguments bundle, so a dialog that the FragmentManager recreates from
     * saved state has a null callback, and its button then only dismisses.
     */
    private var callback: Callback? = null

    /**
     * This is read from the arguments, so the flag outlives a recreation. requireArguments throws
     * if the dialog was created without show.
     */
    override fun isDialogCancelable() = requireArguments().getBoolean(KEY_CANCELABLE)

    override fun initViews() {
        mViewBinding.tvTitle.setText(requireArguments().getInt(KEY_TITLE))
        mViewBinding.tvMessage.setText(requireArguments().getInt(KEY_MESSAGE))
    }

    override fun initEvents() {
        mViewBinding.btnAction.click({
            // The dialog is dismissed first, so the callback runs on a dialog that is already
            // closing.
            dismiss()
            callback?.onAction(this)
        })
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_CANCELABLE = "cancelable"

        @JvmStatic
        fun show(manager: FragmentManager, title: Int, message: Int, cancelable: Boolean, callback: Callback?): MessageDialog =
            MessageDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_TITLE, title)
                    putInt(KEY_MESSAGE, message)
                    putBoolean(KEY_CANCELABLE, cancelable)
                }
                this.callback = callback
                show(manager)
            }
    }
}
