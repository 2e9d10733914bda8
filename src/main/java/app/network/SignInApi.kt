/*
 * Declares the monthly sign-in endpoints: one reads the sign-in details and one claims the reward.
 */
package app.network

import com.alsavik.app.entity.MonthSignInConfigEntity
import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * claimSignIn takes no arguments and returns only the base status. The reward state comes from
 * getSignInInfo.
 */
interface SignInApi {
    /**
     * 获取月度签到详情
     */
    @GET("large/recharge/sign/info")
    suspend fun getSignInInfo(): DataResponse<MonthSignInConfigEntity>

    /**
     * 领取月度签到奖励
     */
    @POST("large/recharge/sign/claim")
    suspend fun claimSignIn(): BaseResponse
}
