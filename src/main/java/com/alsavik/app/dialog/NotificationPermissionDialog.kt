/*
 * Shows a centred prompt whose OK button either requests the notification permission or opens the
 * notification settings, and then closes.
 */
package com.alsavik.app.dialog

import android.Manifest
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import base.BaseBindingDialog
import databinding.PromptDialogBinding
import ext.openNotificationSettings
import ext.singleClick
import permission.PermissionUtils

class NotificationPermissionDialog : BaseBindingDialog<PromptDialogBinding>() {

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun initViews() {
        super.initViews()
        mViewBinding.btnOk.singleClick({
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); older
            // versions go straight to settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // When the rationale check is false, no request is made and settings open instead.
                if (PermissionUtils.shouldShowRationale(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermission(1, arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                } else {
                    openNotificationSettings(requireContext())
                }
            } else {
                openNotificationSettings(requireContext())
            }
            // Runs in every branch, right after the request or the settings launch.
            dismiss()
        })
    }

}
