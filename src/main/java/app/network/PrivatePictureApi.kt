/*
 * Declares private picture endpoints that take the full request URL from the caller through @Url
 * instead of fixed paths. Fetching adds userId as a query parameter. Unlocking is a multipart
 * POST, and the config lookup sends only the URL.
 */
package app.network

import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvp.bean.PrivatePictureBean
import com.alsavik.app.mvp.bean.PrivatePictureConfigBean
import com.alsavik.app.mvp.bean.PrivatePictureUnlockBean
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * In unlockPrivatePicture, the userId argument is sent as the multipart part named "id" and
 * converted by the Retrofit converter. The parameter name differs from the part name.
 */
interface PrivatePictureApi {

    /**
     * 获取私密照查询
     * @param url 传递完整的完整URL地址（规则包含BaseUrl和API路径）
     * @param userId 用户id
     */
    @GET
    suspend fun fetchPrivatePicture(
            @Url url: String,
            @Query("userId") userId: Long
    ): DataResponse<PrivatePictureBean>

    /**
     * 解锁私密照片
     *
     * @param url 传递完整的完整URL地址（规则包含BaseUrl和API路径）
     * @param userId id
     */
    @Multipart
    @POST
    suspend fun unlockPrivatePicture(
            @Url url: String,
            @Part("id") userId: Long
    ): DataResponse<PrivatePictureUnlockBean>

    /**
     * 私密照片价格配置请求
     *
     * @param url 传递完整的完整URL地址（规则包含BaseUrl和API路径）
     */
    @GET
    suspend fun getPrivatePictureConfig(
            @Url url: String
    ): DataResponse<PrivatePictureConfigBean>
}
