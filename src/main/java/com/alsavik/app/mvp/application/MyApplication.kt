package com.alsavik.app.mvp.application

import com.alsavik.app.entity.AppJsonConfig
import com.alsavik.app.mvp.bean.UserBean
import com.base.common.base.BaseApplication
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Locale

/**
 * The manifest's Application: holds the signed-in user (set when the user is loaded) and the
 * app's JSON config from the system config.
 */
class MyApplication : BaseApplication() {
    var currentUser: UserBean? = null
    var appJsonConfig: AppJsonConfig? = null
        private set

    /** The signed-in user's id, 0 before a user is loaded. */
    val id: Long
        get() = currentUser?.id ?: 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The lists' refresh layouts finish a refresh or a load-more on their header and footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }

    fun setAppJsonConfig(config: AppJsonConfig?) {
        appJsonConfig = config
    }

    companion object {
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getInstance(): MyApplication = instance

        /** The signed-in user, or null before one is loaded. */
        @JvmStatic
        fun getUserInfo(): UserBean? = instance.currentUser

        /** The signed-in user; an empty one (id 0) before one is loaded. */
        @JvmStatic
        fun getUser(): UserBean = instance.currentUser ?: UserBean()

        /** The locale the app's resources use. */
        @JvmStatic
        fun getLocale(): Locale = instance.resources.configuration.locales[0]
    }
}
