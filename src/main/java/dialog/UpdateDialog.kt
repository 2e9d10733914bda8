package dialog

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import base.BaseBindingDialog
import com.alsavik.app.mvp.bean.WelcomeSplashBean
import databinding.DialogUpdateBinding
import ext.click

/** Asks for the app's update; it can't be dismissed, and its button opens the app's store page. */
class UpdateDialog : BaseBindingDialog<DialogUpdateBinding>() {
    override fun isDialogCancelable() = false

    override fun initEvents() {
        mViewBinding.btnUpdate.click({
            val context = requireContext()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
        })
    }

    companion object {
        @JvmStatic
        fun show(manager: FragmentManager, version: WelcomeSplashBean.AppVersionBean): UpdateDialog =
            UpdateDialog().apply { show(manager) }
    }
}
