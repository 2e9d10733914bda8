/*
 * Declares payment endpoints as suspend Retrofit calls: recharge price and product lists, channel
 * lookups, order creation, purchase token checks, status polling, wallet data and a pay log push.
 * submitRecharge sends each HashMap entry as a form field. buyGoogleProduct posts the token and
 * productId as form fields. getChannelList, getSvipChannelList and createGoogleOrder pass all of
 * their arguments as query parameters, even on the POST. pushPayLog uses an absolute URL, so it
 * ignores the base URL, and sends PayLogParams through the converter as the body.
 */
package app.network

import com.alsavik.app.entity.CreateOrderEntity
import com.alsavik.app.entity.PayLogParams
import com.alsavik.app.entity.VipConfigEntity
import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse
import com.alsavik.app.mvp.bean.MyWalletBean
import com.alsavik.app.mvp.bean.PayBean
import com.alsavik.app.mvp.bean.PayStatusBean
import com.alsavik.app.mvp.bean.RechargeBean
import com.alsavik.app.mvp.bean.WalletDetailBean
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getGoldLog pages by offset, and getPayStatus looks up one payment by paymentId. Channel results
 * arrive wrapped as DataResponse<ListResponse<ChannelBean>>.
 */
interface PayApi {

    /**
     * 提交充值
     */
    @FormUrlEncoded
    @POST("rechargeV2/submit")
    suspend fun submitRecharge(@FieldMap params: HashMap<String, Any>): DataResponse<PayBean.DataBeanX>

    /**
     * google token验证
     */
    @FormUrlEncoded
    @POST("pay/google/buy")
    suspend fun buyGoogleProduct(
            @Field("token") token: String,
            @Field("productId") productId: String
    ): BaseResponse

    /**
     * 查询支持的支付通道
     */
    @GET("payment/channel/listMore")
    suspend fun getChannelList(
            @Query("money") money: String,
            @Query("scene") scene: String
    ): DataResponse<ListResponse<RechargeBean.ChannelBean>>

    /**
     * 支付日志
     */
    @POST("https://call.service.example/cloud/v1/analysis/pay/metrics/push")
    suspend fun pushPayLog(@Body params: PayLogParams): BaseResponse

    /**
     * 查询支付状态
     */
    @GET("pay/status")
    suspend fun getPayStatus(@Query("paymentId") paymentId: String): DataResponse<PayStatusBean.DataBean>

    /**
     * 获取充值列表
     */
    @GET("rechargeV2/priceListV2")
    suspend fun getRechargePriceList(): DataResponse<RechargeBean.DataBean>

    /**
     * 虚拟币使用记录
     *
     * @param offset 偏移量
     */
    @GET("wallet/log/gold")
    suspend fun getGoldLog(@Query("offset") offset: Int): DataResponse<WalletDetailBean.DataBean>

    /**
     * 获取钱包信息
     */
    @GET("wallet")
    suspend fun getWallet(): DataResponse<MyWalletBean.DataBean>

    /**
     * 创建谷歌订单
     */
    @POST("rechargeV2/google/submit")
    suspend fun createGoogleOrder(
            @Query("productId") productId: String,
            @Query("priceId") priceId: Long,
            @Query("specialPriceId") specialPriceId: Int
    ): DataResponse<CreateOrderEntity>

    /**
     * 查询svip支付通道
     */
    @GET("payment/channel/svip/list")
    suspend fun getSvipChannelList(
            @Query("money") money: String,
            @Query("vipMonths") vipMonths: String
    ): DataResponse<ListResponse<RechargeBean.ChannelBean>>

    /**
     * 获取商品列表
     */
    @GET("rechargeV2/productList")
    suspend fun getProductList(): DataResponse<ListResponse<RechargeBean.RechargeItemBean>>

    /**
     * vip敬礼配置
     */
    @GET("vip/config")
    suspend fun getVipConfig(): DataResponse<VipConfigEntity>
}
