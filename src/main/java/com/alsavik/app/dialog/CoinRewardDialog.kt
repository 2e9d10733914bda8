package com.alsavik.app.dialog

import android.view.Gravity
import base.BaseBindingDialog
import databinding.DialogCoinRewardBinding
import ext.singleClick

/**
 * Call setCoin before the dialog is shown, because initViews reads coin only once.
 */
class CoinRewardDialog : BaseBindingDialog<DialogCoinRewardBinding>() {

    private var coin = 0

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun initViews() {
        super.initViews()
        mViewBinding.tvCoin.text = "+$coin"
        mViewBinding.tvConfig.singleClick({
            dismiss()
        })
    }

    fun setCoin(coin: Int): CoinRewardDialog {
        this.coin = coin
        return this
    }

}
