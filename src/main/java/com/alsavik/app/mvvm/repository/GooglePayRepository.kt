package com.alsavik.app.mvvm.repository

import android.app.Activity
import app.network.PayApi
import app.network.RetrofitClient
import billing.ProductInfo
import com.alsavik.app.mvp.application.MyApplication
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Google Play purchases on the Play Billing library: an order is created on the backend, the
 * billing flow is launched for it, and a purchased [Purchase] is verified with the backend (which
 * credits the user) and consumed. Where Google Play's billing service is absent the client never
 * connects: no products load and no purchase is launched.
 */
class GooglePayRepository private constructor() {
    /** Told of the products that [queryProductDetails] loaded (empty when none could be). */
    interface ProductDetailListener {
        fun onProductDetailsLoaded(list: List<ProductInfo>?)
    }

    private val payApi = RetrofitClient.create(PayApi::class.java)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val listeners = mutableListOf<PurchasesUpdatedListener>()
    private val productDetailListeners = mutableListOf<ProductDetailListener>()

    private val billingClient = BillingClient.newBuilder(MyApplication.getInstance())
        .setListener { result, purchases -> listeners.toList().forEach { it.onPurchasesUpdated(result, purchases) } }
        .enablePendingPurchases()
        .build()

    fun connect() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {}

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun isConnected(): Boolean = billingClient.isReady

    fun addListener(listener: PurchasesUpdatedListener) {
        listeners += listener
    }

    fun removeListener(listener: PurchasesUpdatedListener) {
        listeners -= listener
    }

    fun addProductDetailListener(listener: ProductDetailListener) {
        productDetailListeners += listener
    }

    fun removeProductDetailListener(listener: ProductDetailListener) {
        productDetailListeners -= listener
    }

    /** Loads the product [productId] and tells the product listeners of it. */
    fun queryProductDetails(productId: String) {
        scope.launch {
            val products = productDetails(productId).map { ProductInfo(it) }
            productDetailListeners.toList().forEach { it.onProductDetailsLoaded(products) }
        }
    }

    /** Buys the product [productId]; [callback] tells whether the billing flow was launched. */
    fun purchase(activity: Activity, productId: String, rechargeTrace: String, callback: (Boolean) -> Unit) =
        launchPurchase(activity, productId, 0L, rechargeTrace, callback)

    /** Buys the SVIP price [priceId], sold as the product [productId]. */
    fun svipPurchase(activity: Activity, priceId: String, productId: String, rechargeTrace: String, callback: (Boolean) -> Unit) =
        launchPurchase(activity, productId, priceId.toLong(), rechargeTrace, callback)

    /**
     * Verifies a purchased [purchase] with the backend, which credits the user, then consumes it;
     * [callback] tells whether the backend accepted it.
     */
    fun handlePurchase(purchase: Purchase, callback: (Boolean) -> Unit) {
        scope.launch {
            val verified = try {
                payApi.buyGoogleProduct(purchase.purchaseToken, purchase.products.first()).isSuccess
            } catch (e: Exception) {
                false
            }
            if (verified) {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
            }
            callback(verified)
        }
    }

    private fun launchPurchase(activity: Activity, productId: String, priceId: Long, rechargeTrace: String, callback: (Boolean) -> Unit) {
        scope.launch {
            val order = try {
                payApi.createGoogleOrder(productId, priceId, 0)
            } catch (e: Exception) {
                null
            }
            val orderId = order?.data?.orderId
            val details = if (order?.isSuccess == true && orderId != null) productDetails(productId).firstOrNull() else null
            if (details == null) {
                callback(false)
                return@launch
            }
            val params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .setObfuscatedAccountId(orderId!!)
                .setObfuscatedProfileId(rechargeTrace)
                .build()
            callback(billingClient.launchBillingFlow(activity, params).responseCode == BillingClient.BillingResponseCode.OK)
        }
    }

    /** The in-app product [productId] from Google Play, none when the client isn't connected. */
    private suspend fun productDetails(productId: String): List<ProductDetails> {
        if (!billingClient.isReady) return emptyList()
        val params = QueryProductDetailsParams.newBuilder().setProductList(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        ).build()
        return suspendCancellableCoroutine { continuation ->
            billingClient.queryProductDetailsAsync(params) { _, list -> continuation.resume(list) }
        }
    }

    companion object {
        private val repository by lazy { GooglePayRepository() }

        @JvmStatic
        fun getInstance(): GooglePayRepository = repository
    }
}
