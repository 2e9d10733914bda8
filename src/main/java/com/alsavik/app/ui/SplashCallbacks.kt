package com.alsavik.app.ui

import androidx.lifecycle.ViewModelProvider
import app.tracking.InitCallback
import com.alsavik.app.mvvm.vm.SplashVM
import com.blankj.utilcode.util.LogUtils
import dialog.MessageDialog

/** The failed system config's dialog: its button fetches the config again. */
class OnDialogActionCallback(private val activity: SplashUI) : MessageDialog.Callback {
    override fun onAction(dialog: MessageDialog) {
        ViewModelProvider(activity)[SplashVM::class.java].fetchSystemConfig()
    }
}

/** The failed user load's dialog: its button loads the user again. */
class OnLoginDialogCallback(private val activity: SplashUI) : MessageDialog.Callback {
    override fun onAction(dialog: MessageDialog) {
        ViewModelProvider(activity)[SplashVM::class.java].fetchUser()
    }
}

/** The attribution SDK's init result, as the config's callback: logged. */
class InitObserversCallback : InitCallback {
    override fun onInitResult(code: Int) {
        LogUtils.d("attribution init: $code")
    }
}
