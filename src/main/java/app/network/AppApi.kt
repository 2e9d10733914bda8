/*
 * Declares Retrofit endpoints as suspend functions, each called from a coroutine. Paths that start
 * with a scheme are used as given, while relative paths such as "user/info" resolve against the
 * base URL the Retrofit instance was built with. Results typed Response<T> expose the HTTP status
 * and headers to the caller. Plain body types instead throw HttpException on a non-2xx reply.
 * FormUrlEncoded methods send their @Field values as form fields.
 */
package app.network

import com.alsavik.app.entity.AppEventEntity
import com.alsavik.app.entity.CustomerServiceEntity
import com.alsavik.app.entity.GameEntity
import com.alsavik.app.entity.LocationEntity
import com.alsavik.app.entity.VideoCallFeedbackAwardEntity
import com.alsavik.app.entity.VideoCallFeedbackEntity
import com.alsavik.app.entity.VideoGiftEntity
import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvp.bean.GiftSendBackBean
import com.alsavik.app.mvp.bean.MyUserBean
import com.alsavik.app.mvp.bean.TranslateBean
import com.alsavik.app.mvp.bean.UploadImageBean
import com.alsavik.app.mvp.bean.WelcomeSplashBean
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AppApi {

    /**
     * 获取定位信息
     */
    @GET("https://ipapi.co/json/")
    suspend fun getLocation(): Response<LocationEntity>

    /**
     * 男用户直播送礼列表
     */
    @GET("https://call.service.example/cloud/v1/user/gift/male/list")
    suspend fun getMaleGiftList(): DataResponse<VideoGiftEntity>

    /**
     * The event object is serialized into the request body by the converter the Retrofit instance
     * uses.
     */
    @POST("https://call.service.example/cloud/v1/analysis/event/metrics/push")
    suspend fun reportAppEvent(@Body event: AppEventEntity): BaseResponse

    /**
     * The RequestBody is sent unchanged, so the caller builds its content and content type.
     */
    @POST("file/upload")
    suspend fun uploadFile(@Body body: RequestBody): DataResponse<UploadImageBean.DataBean>


    @FormUrlEncoded
    @POST("data/translate")
    suspend fun translateText(@Field("text") text: String): DataResponse<TranslateBean.DataBean>

    /**
     * 直播送礼
     */
    @FormUrlEncoded
    @POST("https://call.service.example/cloud/v1/user/gift/male/sendOfLive")
    suspend fun sendLiveGift(
            @Field("streamId") streamId: String,
            @Field("giftId") giftId: String,
            @Field("total") total: Int
    ): DataResponse<GiftSendBackBean>

    /**
     * 心跳包
     */
    @GET("https://call.service.example/vchat/v1/facade/user/heartbeat/ping")
    suspend fun sendHeartbeat(@QueryMap params: HashMap<String, Any>): BaseResponse

    /**
     * 客服详情
     */
    @GET("payment/feedback/show")
    suspend fun getCustomerServiceFeedback(@Query("userId") userId: Long): DataResponse<CustomerServiceEntity>

    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody

    /**
     * The full URL is taken as given. Response<Void> carries only the status and headers, so the
     * caller checks isSuccessful itself.
     */
    @PUT
    suspend fun uploadToUrl(@Url url: String, @Body body: RequestBody): Response<Void>


    /**
     * Both coordinates are sent as form fields under the names longitude and latitude.
     */
    @FormUrlEncoded
    @POST("user/location")
    suspend fun updateLocation(@Field("longitude") longitude: Double, @Field("latitude") latitude: Double): BaseResponse

    /**
     * 当前用户信息
     */
    @GET("user/info")
    suspend fun getUser(): DataResponse<MyUserBean.DataBean>

    /**
     * The reply is decoded as a DataResponse<GameEntity> wrapper.
     */
    @GET("user/token/jwt/games")
    suspend fun getGames(): DataResponse<GameEntity>

    @GET("config/system")
    suspend fun getSystemConfig(): DataResponse<WelcomeSplashBean.DataBean>

    /**
     * The same path "call/feedback" serves two methods: POST submits a reason code for a call, and
     * GET reads that call's feedback.
     */
    @FormUrlEncoded
    @POST("call/feedback")
    suspend fun submitCallFeedback(
            @Field("callId") callId: String,
            @Field("reason") reason: Int
    ): DataResponse<VideoCallFeedbackAwardEntity>

    @GET("call/feedback")
    suspend fun getCallFeedback(
            @Query("callId") callId: String
    ): DataResponse<VideoCallFeedbackEntity>
}
