/*
 * Declares call endpoints on relative paths: a record list paged by offset, hang-up with a
 * caller-built raw body, dialing, and contact reporting by callId. dialCall sends every map entry
 * as a form field. @JvmSuppressWildcards keeps the value type as Any rather than a wildcard, which
 * Retrofit's parameter parsing needs.
 */
package app.network

import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvp.bean.CallDialBean
import com.alsavik.app.mvp.bean.CallHangUpBean
import com.alsavik.app.mvp.bean.VideoCallRecordBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every method is suspend, so calls run inside a coroutine. Methods returning BaseResponse carry
 * no data payload.
 */
interface CallApi {

    /**
     * 获取通话记录
     *
     * @param offset 偏移量
     */
    @GET("call/record/list")
    suspend fun getCallRecords(
        @Query("offset") offset: Int
    ): DataResponse<VideoCallRecordBean.Data>

    /**
     * 挂断
     *
     * @param body 请求体
     */
    @POST("call/hangUp")
    suspend fun hangUp(@Body body: RequestBody): DataResponse<CallHangUpBean.DataBean>

    /**
     * 拨打电话
     *
     * @param params 拨打电话参数
     */
    @FormUrlEncoded
    @POST("call/dial")
    suspend fun dialCall(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): DataResponse<CallDialBean.DataBean>

    /**
     * 上报通话反馈
     *
     * @param callId 当前通话id
     */
    @FormUrlEncoded
    @POST("call/feedback/reportContact")
    suspend fun reportContact(@Field("callId") callId: String): BaseResponse
}
