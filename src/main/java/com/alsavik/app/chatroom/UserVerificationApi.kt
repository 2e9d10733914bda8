/*
 * Declares Retrofit calls for user role and anchor verification: fetching an image upload token,
 * reading a user's role and verification status, checking an invitation code and submitting male
 * verification details.
 */
package com.alsavik.app.chatroom

import com.alsavik.app.chatroom.entity.ChatroomImageTokenResponse
import com.alsavik.app.chatroom.entity.ChatroomVerificationStatusResponse
import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * All methods are suspend functions with absolute URLs. getVerificationStatus sends the numeric
 * userId as a query value, while the POSTs send HashMap bodies whose keys the compiler does not
 * check.
 */
interface UserVerificationApi {
    
    /**
     * 获取上传图片的操作Token
     */
    @POST("https://api.voicechat.example/vchat/v1/user/upload/file/token")
    suspend fun getImageUploadToken(
        @Body params: HashMap<String, Any>
    ): DataResponse<ChatroomImageTokenResponse>

    /**
     * 获取用户的角色及认证状态
     */
    @GET("https://api.voicechat.example/vchat/v1/user/role/get")
    suspend fun getVerificationStatus(
        @Query("userId") userId: Long
    ): DataResponse<ChatroomVerificationStatusResponse>

    /**
     * 校验邀请码
     */
    @POST("https://api.voicechat.example/vchat/v1/user/anchor/verification/invitationCode/check")
    suspend fun checkInvitationCode(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     *  提交个人信息+邀请码
     */
    @POST("https://api.voicechat.example/vchat/v1/user/anchor/verification/male/submit")
    suspend fun submitMaleVerification(
        @Body params: HashMap<String, Any>
    ): BaseResponse
}
