/*
 * Declares post endpoints: listing a user's posts paged by offset, liking, unliking and deleting,
 * with each id passed as a query parameter.
 */
package app.network

import com.alsavik.app.entity.base.BaseResponse
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvp.bean.MyDynamicBean
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Like and unlike share the path post/like and differ only by method, POST versus DELETE. Swapping
 * the annotations reverses the action.
 */
interface PostApi {

    /**
     * 我的主页面动态
     */
    @GET("post/user")
    suspend fun getUserPosts(
            @Query("userId") userId: String,
            @Query("offset") offset: Int
    ): DataResponse<MyDynamicBean.DataBean>

    /**
     * 取消点赞
     */
    @DELETE("post/like")
    suspend fun unlikePost(@Query("postId") postId: String): BaseResponse

    /**
     * 删除动态
     */
    @DELETE("post")
    suspend fun deletePost(@Query("postId") postId: String): BaseResponse

    /**
     * 点赞
     */
    @POST("post/like")
    suspend fun likePost(@Query("postId") postId: String): BaseResponse
}
