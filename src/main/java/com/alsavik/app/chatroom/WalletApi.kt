/*
 * Declares Retrofit calls for a user's wallet: reading the balance and the diamond withdrawal and
 * exchange settings, paging through coin, diamond, exchange and withdrawal records within a date
 * range, and submitting an exchange or a withdrawal. Reads are GETs with query parameters and
 * writes are POSTs with a HashMap body. Each is a suspend function aimed at an absolute URL that
 * overrides any Retrofit base URL. The four record queries share one parameter shape (userId,
 * offset, limit, startDate, endDate) but decode into different types; two of them are a plain
 * entity rather than a ListResponse page.
 */
package com.alsavik.app.chatroom

import com.alsavik.app.chatroom.entity.ExchangeListEntity
import com.alsavik.app.chatroom.entity.ExchangePriceEntity
import com.alsavik.app.chatroom.entity.FlowDetailsEntity
import com.alsavik.app.chatroom.entity.SoundWaveConfigEntity
import com.alsavik.app.chatroom.entity.WalletEntity
import com.alsavik.app.chatroom.entity.WithdrawPriceEntity
import com.alsavik.app.chatroom.entity.WithdrawalListEntity
import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * userId, offset and limit are nullable here, and Retrofit leaves out any query parameter whose
 * value is null. So getWallet(null) sends no userId at all, and getCoinRecords(1, null, null, s,
 * e) sends only userId, startDate and endDate, with no offset or limit. startDate and endDate are
 * non-null Strings passed through unchanged, so their format is whatever the caller builds. Failed
 * calls surface as HttpException or IOException thrown from the suspend call, not as a null
 * result.
 */
interface WalletApi {

    /**
     * 获取钱包信息接口
     * @param userId 用户id
     */
    @GET("https://api.voicechat.example/vchat/v1/user/wallet/get")
    suspend fun getWallet(
        @Query("userId") userId: Long?
    ): DataResponse<WalletEntity>

    /**
     * 获取提现配置接口
     * @param userId 用户id
     */
    @GET("https://api.voicechat.example/vchat/v1/user/diamond/withdrawal/config")
    suspend fun getWithdrawalConfig(
        @Query("userId") userId: Long?
    ): DataResponse<WithdrawPriceEntity>

    /**
     * 获取兑换钻石配置接口
     * @param userId 用户id
     */
    @GET("https://api.voicechat.example/vchat/v1/user/diamond/exchange/config")
    suspend fun getExchangeConfig(
        @Query("userId") userId: Long?
    ): DataResponse<ExchangePriceEntity>

    /**
     * 查询充值记录
     * @param offset 偏移量
     * @param limit 每页大小
     * @param startDate 开始时间
     * @param endDate 结束时间
     */
    @GET("https://api.voicechat.example/vchat/v1/user/coin/record/page")
    suspend fun getCoinRecords(
        @Query("userId") userId: Long?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): DataResponse<FlowDetailsEntity>

    /**
     * 查询礼物记录
     * @param offset 偏移量
     * @param limit 每页大小
     * @param startDate 开始时间
     * @param endDate 结束时间
     */
    @GET("https://api.voicechat.example/vchat/v1/user/diamond/record/page")
    suspend fun getDiamondRecords(
        @Query("userId") userId: Long?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): DataResponse<SoundWaveConfigEntity>

    /**
     * 查询兑换记录
     * @param offset 偏移量
     * @param limit 每页大小
     * @param startDate 开始时间
     * @param endDate 结束时间
     */
    @GET("https://api.voicechat.example/vchat/v1/user/diamond/exchange/record/page")
    suspend fun getExchangeRecords(
        @Query("userId") userId: Long?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): DataResponse<ListResponse<ExchangeListEntity>>


    /**
     * 查询提现记录
     * @param offset 偏移量
     * @param limit 每页大小
     * @param startDate 开始时间
     * @param endDate 结束时间
     */
    @GET("https://api.voicechat.example/vchat/v1/user/diamond/withdrawal/record/page")
    suspend fun getWithdrawalRecords(
        @Query("userId") userId: Long?,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String
    ): DataResponse<ListResponse<WithdrawalListEntity>>

    /**
     * 提交钻石兑换
     */
    @POST("https://api.voicechat.example/vchat/v1/user/diamond/exchange/submit")
    suspend fun submitExchange(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 提交提现信息
     */
    @POST("https://api.voicechat.example/vchat/v1/user/diamond/withdrawal/submit")
    suspend fun submitWithdrawal(
        @Body params: HashMap<String, Any>
    ): BaseResponse
}
