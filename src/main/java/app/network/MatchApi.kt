/*
 * Declares match endpoints on relative paths: price lookup, start, stop, a random anchor fetch and
 * a pre-payment start. startMatch is a POST, yet its type and encoder names travel as URL query
 * parameters, not in a body. stopMatch, fetchRandomAnchor and startMatchBeforePayment take no
 * arguments.
 */
package app.network

import com.alsavik.app.entity.LiveStreamUserEntity
import com.alsavik.app.entity.MatchConfigEntity
import com.alsavik.app.entity.MatchEntity
import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse
import com.alsavik.app.mvp.bean.UserBean
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * DataResponse results wrap the payload type named in the generic argument. stopMatch returns only
 * the base status.
 */
interface MatchApi {

    /**
     * 获取匹配价格
     */
    @GET("match2/price")
    suspend fun getMatchPrice(): DataResponse<MatchConfigEntity>

    /**
     * 停止匹配
     */
    @POST("match2/stop")
    suspend fun stopMatch(): BaseResponse

    /**
     * 开始匹配
     *
     */
    @POST("match2/start")
    suspend fun startMatch(
            @Query("type") type: Int,
            @Query("videoEncoder") videoEncoder: String,
            @Query("audioEncoder") audioEncoder: String,
    ): DataResponse<MatchEntity>

    /**
     * 获取随机主播
     */
    @GET("anchor/random/fetch")
    suspend fun fetchRandomAnchor(): DataResponse<ListResponse<UserBean>>

    /**
     * 开始匹配 (付费前)
     */
    @POST("match/beforePayment/start")
    suspend fun startMatchBeforePayment(): DataResponse<LiveStreamUserEntity>

}
