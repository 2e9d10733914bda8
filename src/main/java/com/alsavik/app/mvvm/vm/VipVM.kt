/*
 * Loads VIP and SVIP prices, the VIP gift configuration, product lists and payment channels from
 * the repositories. It also starts server-side or Google Play payments and publishes each outcome
 * through LiveData fields that the UI observes. Network work runs inside the base class's launch
 * and request, and most calls are wrapped by showLoading and hideLoading. Google Play results
 * arrive through a listener that init registers on the shared GooglePayRepository and that
 * onCleared removes. A confirmed payment triggers a reload of the user.
 */
package com.alsavik.app.mvvm.vm

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.blankj.utilcode.util.ToastUtils
import com.alsavik.app.entity.PayLogParams
import com.alsavik.app.entity.VipConfigEntity
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvp.bean.PayBean
import com.alsavik.app.mvp.bean.PayStatusBean
import com.alsavik.app.mvp.bean.RechargeBean
import com.alsavik.app.mvvm.repository.GooglePayRepository
import com.alsavik.app.mvvm.repository.UserRepository
import com.alsavik.app.mvvm.repository.VipRepository
import com.alsavik.app.mvvm.repository.WalletRepository
import com.example.common.base.mvvm.BaseStateVM

/**
 * @Description: vip价格接口和支付
 */
class VipVM : BaseStateVM() {
    val mVipRepository: VipRepository by lazy {
        VipRepository()
    }
    val mWalletRepository: WalletRepository by lazy {
        WalletRepository()
    }
    val mUserRepository: UserRepository by lazy {
        UserRepository()
    }

    /**
     * The repository comes from getInstance, so other holders can share it, which is why the
     * listener must be added and removed in pairs.
     */
    val mGooglePayRepository: GooglePayRepository by lazy {
        GooglePayRepository.getInstance()
    }

    val rechargeData = MutableLiveData<RechargeBean.DataBean>()
    /**
     * postValue lets the billing callback set this from any thread.
     */
    val purchaseSuccess = MutableLiveData<Boolean>() // 是否充值成功 调用googlePay支付时使用
    val payResult = MutableLiveData<DataResponse<PayBean.DataBeanX>>()
    val payStatus = MutableLiveData<PayStatusBean.DataBean>() // 充值后状态
    val vipConfig = MutableLiveData<VipConfigEntity?>() // vip敬礼配置

    val productListResult = MutableLiveData<DataResponse<ListResponse<RechargeBean.RechargeItemBean>>>()
    /**
     * Both getSvipPayList and getPayList fill this field, so observers cannot tell which call
     * produced the latest list.
     */
    val channelListResult = MutableLiveData<ListResponse<RechargeBean.ChannelBean>>()

    /**
     *  支付监听
     */
    val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
        if (!purchases.isNullOrEmpty()) {
            // Only purchases whose state equals 1 are handled. Others are skipped without touching
            // loading or purchaseSuccess.
            for (purchase in purchases) {
                // 只处理状态值为 1 的购买
                if (purchase.purchaseState == 1) {
                    showLoading()
                    // purchaseSuccess is posted as soon as handlePurchase reports back, for both
                    // outcomes. The user reload is started only on success, and the posting does
                    // not wait for it.
                    mGooglePayRepository.handlePurchase(purchase) { success: Boolean ->
                        if (success) {
                            launch {
                                request {
                                    mUserRepository.getUser()
                                }
                            }
                        }
                        purchaseSuccess.postValue(success)
                        hideLoading()
                    }
                }
            }
        }
    }

    init {
        // 设置观察者
        setupObservers()
        // 添加购买监听器
        mGooglePayRepository.addListener(purchasesUpdatedListener)
        // Connecting only when not already connected avoids reconnecting a client that another
        // holder of the shared repository has opened.
        if (!mGooglePayRepository.isConnected()) {
            mGooglePayRepository.connect()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the shared repository would keep the listener and keep calling into a
        // cleared view model.
        mGooglePayRepository.removeListener(purchasesUpdatedListener)
    }

    fun uploadPayLog(params: PayLogParams) {
        launch {
            request {
                mWalletRepository.uploadPayLog(params)
            }
        }
    }

    // 查询支付结果
    fun getStatus(paymentId: String) {
        showLoading()
        launch {
            val dataResponse = request {
                mWalletRepository.getPayStatus(paymentId)
            }
            // On failure, only a toast is shown and payStatus keeps its old value.
            if (!dataResponse.isSuccess) {
                ToastUtils.showShort(dataResponse.msg)
            } else {
                // The user reload is requested before payStatus is set, and only when the returned
                // data reports success.
                if (dataResponse.data?.success == true) {
                    // 支付成功后刷新用户信息
                    request {
                        mUserRepository.getUser()
                    }
                }
                payStatus.value = dataResponse.data
            }
            hideLoading()
        }
    }


    /**
     * svip 立即购买
     */
    fun svipProcessPurchases(activity: Activity, priceId: String, productId: String, rechargeTrace: String) {
        showLoading()
        // The callback's flag is ignored and only ends loading. The purchase outcome reaches the
        // UI through purchasesUpdatedListener.
        mGooglePayRepository.svipPurchase(activity, priceId, productId, rechargeTrace) { success: Boolean ->
            hideLoading()
        }
    }

    /**
     * 获取vip敬礼配置
     */
    fun getVipConfig() {
        launch {
            val vipResult = request {
                mVipRepository.getVipConfig()
            }
            // A failed request leaves vipConfig unchanged and shows nothing.
            if (vipResult.isSuccess) {
                vipConfig.value = vipResult.data
            }
        }
    }

    /**
     * svip 支付
     */
    fun svipBuy(priceId: String, channelId: String, trace: String) {
        showLoading()
        launch {
            val dataResponse = request {
                mVipRepository.svipBuy(priceId, channelId, trace, true)
            }
            // The response is published whether or not it succeeded, so observers must check
            // isSuccess themselves.
            payResult.value = dataResponse
            hideLoading()
        }
    }

    /**
     * 点击立即购买
     */
    fun processPurchases(activity: Activity, productId: String, rechargeTrace: String) {
        showLoading()
        mGooglePayRepository.purchase(activity, productId, rechargeTrace) { success: Boolean ->
            hideLoading()
        }
    }

    /**
     * svip 获取可用渠道
     */
    fun getSvipPayList(money: String, vipMonths: String) {
        showLoading()
        launch {
            val result = request {
                mVipRepository.getSvipPayList(money, vipMonths)
            }
            if (result.isSuccess) {
                channelListResult.value = result.data
            } else {
                ToastUtils.showShort(result.msg)
            }
            hideLoading()
        }
    }

    /**
     * 拉取价格数据（统一入口）
     */
    fun getPrice() {
        // 埋点：上报价格页曝光日志
        val params = PayLogParams()
        // The exposure log is sent in its own coroutine, so it does not hold up price loading.
        params.userId = MyApplication.getUser().id.toString()
        params.name = "eve_price_view"
        params.type = "vip"
        uploadPayLog(params)
        launch {
            val dataResponse = request {
                mVipRepository.getRechargeData()
            }
            // Config is fetched after the recharge request, and it is fetched even if the recharge
            // request fails.
            val vipResult = request {
                mVipRepository.getVipConfig()
            }
            if (dataResponse.isSuccess) {
                onPriceLoaded()
                // The config data is assigned without checking vipResult, so a failed config
                // request can set vipConfig to null while prices still load.
                vipConfig.value = vipResult.data
                rechargeData.value = dataResponse.data
            } else {
                // On failure, neither rechargeData nor vipConfig is updated.
                onPriceFailed()
            }
        }
    }

    /**
     * 网络支付
     */
    fun buy(priceId: String, channelId: String, trace: String) {
        showLoading()
        launch {
            val dataResponse = request {
                mVipRepository.buy(priceId, channelId, trace, true)
            }
            // As in svipBuy, a failed response is published as-is.
            payResult.value = dataResponse
            hideLoading()
        }
    }

    /**
     * 获取商品列表
     */
    fun getProductList() {
        launch {
            val result = request {
                mVipRepository.getProductList()
            }
            // The raw response is stored, failures included, and no loading indicator is shown.
            productListResult.value = result
        }
    }

    // 获取可用支付渠道
    fun getPayList(money: String) {
        showLoading()
        launch {
            val result = request {
                // The type is fixed to "vip", unlike getSvipPayList, which goes through
                // VipRepository with a month count.
                mWalletRepository.getPayList(money, "vip")
            }
            if (result.isSuccess) {
                channelListResult.value = result.data
            } else {
                ToastUtils.showShort(result.msg)
            }
            hideLoading()
        }
    }
}
