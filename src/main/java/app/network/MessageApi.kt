/*
 * Declares one suspend GET on a relative path that loads system notification data.
 */
package app.network

import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.mvp.bean.MessageSystemBean
import retrofit2.http.GET

interface MessageApi {

    /**
     * 获取系统通知数据
     */
    @GET("im/notifData")
    suspend fun getSystemMessages(): DataResponse<MessageSystemBean.DataBean>
}
