/*
 * Declares the chat room server calls as a Retrofit service. They cover room entry and exit,
 * microphone seats, creating and editing rooms, and blacklist, kick and mute moderation. They also
 * cover managers, room and family listings, follows, gifts, PK, music, and RTC/RTM tokens. Every
 * path is an absolute URL, which Retrofit uses instead of the builder's base URL, so all calls go
 * to the host named in the annotations. Writes are POSTs whose body is either a typed params
 * object or a HashMap<String, Any> that the converter serializes as given, so its key names are
 * not checked by the compiler. Reads are GETs whose arguments become query parameters, mostly an
 * offset and limit page window.
 */
package com.alsavik.app.chatroom

import com.alsavik.app.chatroom.entity.ChatRoomBgEntity
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import com.alsavik.app.chatroom.entity.ChatRoomGiftEntity
import com.alsavik.app.chatroom.entity.ChatRoomGiftWallEntity
import com.alsavik.app.chatroom.entity.ChatRoomRankListEntity
import com.alsavik.app.chatroom.entity.ChatRoomUserContainerEntity
import com.alsavik.app.chatroom.entity.ChatroomSongEntity
import com.alsavik.app.chatroom.entity.CreateRoomParams
import com.alsavik.app.chatroom.entity.FamilyListEntity
import com.alsavik.app.chatroom.entity.FileUploadEntity
import com.alsavik.app.chatroom.entity.GiveGiftParams
import com.alsavik.app.chatroom.entity.GiveGiftResponse
import com.alsavik.app.chatroom.entity.PkConfigEntity
import com.alsavik.app.chatroom.entity.PkEntity
import com.alsavik.app.chatroom.entity.RoomInfoEntity
import com.alsavik.app.chatroom.entity.StartPkParams
import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit.create turns this interface into a proxy that builds each request from the annotations.
 * Every method except getRtmTokenCall is a suspend function that returns the decoded body
 * directly. Retrofit throws HttpException for a non-2xx status and IOException for a network
 * failure, so callers need try/catch rather than a null check. getRtmTokenCall hits the same
 * endpoint as getRtmToken but returns a Call, which can be run with execute() on a thread that
 * cannot suspend, or with enqueue(). Paging example: getRoomUsers("r1", 20, 20) sends
 * roomId=r1&offset=20&limit=20. The data of getOwnerRoom is typed nullable, as are the elements of
 * the home, history, followed, joined and gift lists, so callers must handle null.
 */
interface ChatRoomApi {

    /**
     * 加入房间
     */
    @POST("https://api.voicechat.example/vchat/v1/room/user/enter")
    suspend fun enterRoom(
        @Body params: HashMap<String, Any>
    ): DataResponse<ChatRoomEntity>


    /**
     * 离开房间
     */
    @POST("https://api.voicechat.example/vchat/v1/room/user/leave")
    suspend fun leaveRoom(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 获取房间成员列表
     */
    @GET("https://api.voicechat.example/vchat/v1/room/user/list")
    suspend fun getRoomUsers(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomUserContainerEntity>>

    /**
     * 上麦
     */
    @POST("https://api.voicechat.example/vchat/v1/room/mic/takeUp")
    suspend fun takeUpMic(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 下麦
     */
    @POST("https://api.voicechat.example/vchat/v1/room/mic/takeDown")
    suspend fun takeDownMic(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 获取RTC的Token
     */
    @GET("https://api.voicechat.example/vchat/v1/room/opt/token/rtc/refresh")
    suspend fun getRtcToken(
    ): DataResponse<String>

    /**
     * 上麦
     */
    @POST("https://api.voicechat.example/vchat/v1/room/mic/enter")
    suspend fun enterMic(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 离开麦位
     */
    @POST("https://api.voicechat.example/vchat/v1/room/mic/leave")
    suspend fun leaveMic(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 上锁位置
     */
    @POST("https://api.voicechat.example/vchat/v1/room/mic/lock")
    suspend fun lockMic(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 解锁位置
     */
    @POST("https://api.voicechat.example/vchat/v1/room/mic/unlock")
    suspend fun unlockMic(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 发送上麦推送消息
     */
    @POST("https://api.voicechat.example/vchat/v1/room/mic/takeUpMessage")
    suspend fun sendTakeUpMessage(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 根据房间id查询房间信息
     */
    @GET("https://api.voicechat.example/vchat/v1/room/home/get")
    suspend fun getRoom(
        @Query("roomId") roomId: String,
        @Query("userId") userId: String
    ): DataResponse<ChatRoomEntity>

    /**
     * 获取主播房间
     */
    @GET("https://api.voicechat.example/vchat/v1/room/opt/getOwnerRoom")
    suspend fun getOwnerRoom(): DataResponse<RoomInfoEntity?>

    /**
     * 获取背景图列表
     */
    @GET("https://api.voicechat.example/vchat/v1/room/opt/backgroundPage")
    suspend fun getRoomBackgrounds(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomBgEntity>>

    /**
     * 创建房间
     */
    @POST("https://api.voicechat.example/vchat/v1/room/opt/create")
    suspend fun createRoom(
        @Body params: CreateRoomParams
    ): DataResponse<ChatRoomEntity>

    /**
     * 更新房间
     */
    @POST("https://api.voicechat.example/vchat/v1/room/opt/update")
    suspend fun updateRoom(
        @Body params: CreateRoomParams
    ): DataResponse<ChatRoomEntity>

    /**
     * 提交房主房间信息
     */
    @POST("https://api.voicechat.example/vchat/v1/room/opt/owner")
    suspend fun updateOwnerRoom(
        @Body params: CreateRoomParams
    ): DataResponse<ChatRoomEntity>

    /**
     * 获取黑名单
     */
    @GET("https://api.voicechat.example/vchat/v1/room/black/page")
    suspend fun getBlacklistUsers(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomUserContainerEntity>>

    /**
     * 添加黑名单
     */
    @POST("https://api.voicechat.example/vchat/v1/room/black/add")
    suspend fun addBlacklistUser(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 移除黑名单
     */
    @POST("https://api.voicechat.example/vchat/v1/room/black/del")
    suspend fun removeBlacklistUser(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 获取房间用户排行榜
     */
    @GET("https://api.voicechat.example/vchat/v1/room/user/overview")
    suspend fun getRoomRankList(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ChatRoomRankListEntity>

    /**
     * 获取踢出列表
     */
    @GET("https://api.voicechat.example/vchat/v1/room/kick/page")
    suspend fun getKickedUsers(
        @Query("roomId") roomId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomUserContainerEntity>>

    /**
     * 踢出房间
     */
    @POST("https://api.voicechat.example/vchat/v1/room/kick/add")
    suspend fun addKickedUser(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 解除踢出
     */
    @POST("https://api.voicechat.example/vchat/v1/room/kick/del")
    suspend fun removeKickedUser(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 禁言
     */
    @POST("https://api.voicechat.example/vchat/v1/room/user/status/ban")
    suspend fun banUser(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 解除禁言
     */
    @POST("https://api.voicechat.example/vchat/v1/room/user/status/unBan")
    suspend fun unbanUser(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 获取个人卡片
     */
    @GET("https://api.voicechat.example/vchat/v1/facade/userCard/getMdCard")
    suspend fun getUserCard(
        @Query("roomId") roomId: String,
        @Query("userId") userId: String
    ): DataResponse<ChatRoomUserContainerEntity>

    /**
     * 设置房管理
     */
    @POST("https://api.voicechat.example/vchat/v1/room/manager/add")
    suspend fun addManager(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 取消房管理
     */
    @POST("https://api.voicechat.example/vchat/v1/room/manager/del")
    suspend fun removeManager(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 获取房间列表
     */
    @GET("https://api.voicechat.example/vchat/v1/room/home/page")
    suspend fun getHomeRooms(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomEntity?>>

    /**
     * 获取历史访问房间
     */
    @GET("https://api.voicechat.example/vchat/v1/room/home/history")
    suspend fun getHomeHistory(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomEntity?>>

    /**
     * 获取关注房间列表
     */
    @GET("https://api.voicechat.example/vchat/v1/room/follow/page")
    suspend fun getFollowedRooms(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomEntity?>>

    /**
     * 获取最新加入房间列表
     */
    @GET("https://api.voicechat.example/vchat/v1/room/joined/page")
    suspend fun getJoinedRooms(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomEntity?>>

    /**
     * 获取推荐家族列表
     */
    @GET("https://api.voicechat.example/vchat/v1/family/recommend/page")
    suspend fun getRecommendFamilies(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<FamilyListEntity>>

    /**
     * 加入家族
     */
    @POST("https://api.voicechat.example/vchat/v1/family/join")
    suspend fun joinFamily(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 获取pk选项
     */
    @GET("https://api.voicechat.example/vchat/v1/room/pk/options")
    suspend fun getPkOptions(
        @Query("roomId") roomId: String,
        @Query("userId") userId: String
    ): DataResponse<PkConfigEntity>

    /**
     * 用户关注房间
     */
    @POST("https://api.voicechat.example/vchat/v1/room/follow/add")
    suspend fun followRoom(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 用户取关房间
     */
    @POST("https://api.voicechat.example/vchat/v1/room/follow/del")
    suspend fun unfollowRoom(
        @Body params: HashMap<String, Any>
    ): BaseResponse

    /**
     * 获取文件上传地址
     */
    @GET("https://api.voicechat.example/vchat/v1/facade/file/uploadUrls")
    suspend fun getUploadUrls(
        @Query("model") model: String,
        @Query("fileNames") fileName: String
    ): DataResponse<ListResponse<FileUploadEntity>>

    /**
     * 获取礼物列表
     */
    @GET("https://api.voicechat.example/vchat/v1/item/gift/page")
    suspend fun getGiftList(
        @Query("itemType") itemType: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomGiftEntity?>>

    /**
     * 用户礼物墙
     */
    @GET("https://api.voicechat.example/vchat/v1/item/userAchieve/giftPage")
    suspend fun getUserGiftWall(
        @Query("userId") userId: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatRoomGiftWallEntity>>

    /**
     * 发送礼物
     */
    @POST("https://api.voicechat.example/vchat/v1/room/gift/send")
    suspend fun sendGift(
        @Body params: GiveGiftParams
    ): DataResponse<GiveGiftResponse>

    /**
     * 开始PK
     */
    @POST("https://api.voicechat.example/vchat/v1/room/pk/start")
    suspend fun startPk(
        @Body params: StartPkParams
    ): DataResponse<PkEntity>

    /**
     * 结束PK
     */
    @POST("https://api.voicechat.example/vchat/v1/room/pk/stop")
    suspend fun stopPk(
        @Body params: StartPkParams
    ): BaseResponse

    /**
     * 获取歌曲列表
     */
    @GET("https://api.voicechat.example/vchat/v1/room/music/page")
    suspend fun getSongList(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): DataResponse<ListResponse<ChatroomSongEntity>>

    /**
     * 获取房间播放列表
     */
    @GET("https://api.voicechat.example/vchat/v1/room/music/playlist")
    suspend fun getPlaylist(
        @Query("roomId") roomId: String
    ): DataResponse<ListResponse<ChatroomSongEntity>>

    /**
     * 获取RTM的Token
     */
    @GET("https://api.voicechat.example/vchat/v1/room/opt/token/rtm/refresh")
    suspend fun getRtmToken(
    ): DataResponse<String>

    /**
     * 获取RTM的Token(同步操作)
     */
    @GET("https://api.voicechat.example/vchat/v1/room/opt/token/rtm/refresh")
    fun getRtmTokenCall(
    ): Call<DataResponse<String>>
}
