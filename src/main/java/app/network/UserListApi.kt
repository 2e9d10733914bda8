/*
 * Declares user list endpoints: live streams, list tabs, nearby users, recommended anchors,
 * follows and fans. The list methods page by an offset query parameter, while getVideoStreamList
 * and getListTabs take no arguments.
 */
package app.network

import com.alsavik.app.entity.AreaListEntity
import com.alsavik.app.entity.VideoStreamList
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse
import com.alsavik.app.mvp.bean.RecommendBean
import com.alsavik.app.mvp.bean.UserBean
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * getRecommendedAnchors also filters by aiChat and areaId, both sent as query parameters. Follows
 * and fans share the reply type ListResponse<UserBean>.
 */
interface UserListApi {

    /**
     * 获取直播数据
     */
    @GET("user/videoStream/listV2")
    suspend fun getVideoStreamList(): DataResponse<VideoStreamList>

    /**
     * 获取tab列表
     */
    @GET("user/listTabs")
    suspend fun getListTabs(): DataResponse<ListResponse<AreaListEntity>>


    /**
     * 获取附近
     */
    @GET("user/nearbyList")
    suspend fun getNearbyUsers(@Query("offset") offset: Int): DataResponse<RecommendBean.DataBean>

    /**
     * 获取主播推荐列表
     */
    @GET("anchor/recommendListV3")
    suspend fun getRecommendedAnchors(
            @Query("offset") offset: Int,
            @Query("aiChat") aiChat: Boolean,
            @Query("areaId") areaId: Int
    ): DataResponse<RecommendBean.DataBean>

    /**
     * 获取关注列表
     */
    @GET("user/follow/list")
    suspend fun getFollows(@Query("offset") offset: Int): DataResponse<ListResponse<UserBean>>

    /**
     * 获取粉丝列表
     */
    @GET("user/fans/list")
    suspend fun getFans(@Query("offset") offset: Int): DataResponse<ListResponse<UserBean>>
}
