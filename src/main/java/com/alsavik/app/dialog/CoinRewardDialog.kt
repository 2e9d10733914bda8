package com.alsavik.app.dialog

import android.view.Gravity
import base.BaseBindingDialog
import databinding.DialogCoinRewardBinding
import ext.singleClick

/**
 * Call setCoin before the dialog is shown, because initView reads coin only once.
 */
class CoinRewardDialog : BaseBindingDialog<DialogCoinRewardBinding>() {

    private var coin = 0

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    override fun initView() {
        super.initView()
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
