/*
 * Response shapes, grouped as outer classes with nested DataBean types. Every constructor
 * parameter has a default, so each bean has a no-argument constructor, and UserBean() with id 0 is
 * the empty user that MyApplication.getUser returns before a user loads.
 */
package com.alsavik.app.mvp.bean

import java.math.BigDecimal

/*
 * The backend's beans, with the fields that the app reads.
 */

class UserBean(
    var id: Long = 0,
    var nickname: String? = null,
    var icon: String? = null,
    var gender: String? = null,
    var active: Int? = null,
)

class MyUserBean {
    /**
     * UserRepository.getUser keeps this user as the application's current user only when the
     * answer succeeds and user is non-null.
     */
    class DataBean(var user: UserBean? = null)
}

class MyWalletBean {
    class DataBean
}

class WelcomeSplashBean {
    /**
     * appJsonConfig arrives here as a String, while the application keeps an AppJsonConfig object.
     */
    class DataBean(
        var allowSnapshot: Boolean? = null,
        var facebookAppId: String? = null,
        var facebookClientToken: String? = null,
        var otherAttributionKey: String? = null,
        var appJsonConfig: String? = null,
        var splash: SplashBean? = null,
        var appVersion: AppVersionBean? = null,
    )

    class SplashBean(var image: String? = null)

    class AppVersionBean(var latest: Boolean? = null, var forceUpdate: Boolean? = null)
}

class RechargeBean {
    class DataBean

    /**
     * Each item lists its pay channels, and every ChannelBean pairs a channel's display info with
     * its price in that channel.
     */
    class RechargeItemBean(
        var iapProductId: String? = null,
        var tag: String? = null,
        var month: Int = 0,
        var discountInfo: String? = null,
        var channelList: List<ChannelBean>? = null,
    )

    class ChannelBean(var channel: ChannelInfoBean? = null, var price: PriceBean? = null)

    class ChannelInfoBean(var displayName: String? = null, var isGooglePay: Boolean = false)

    /**
     * Amounts are BigDecimal, so decimal money keeps its exact value.
     */
    class PriceBean(var symbol: String? = null, var money: BigDecimal? = null, var vipMonthlyMoney: BigDecimal? = null)
}

class PayBean {
    class DataBeanX(var paymentId: String? = null)
}

class PayStatusBean {
    class DataBean(var success: Boolean? = null)
}

class CallDialBean {
    class DataBean
}

class CallHangUpBean {
    class DataBean
}

class VideoCallRecordBean {
    class Data
}

class MessageSystemBean {
    class DataBean
}

class MyDynamicBean {
    class DataBean
}

class RecommendBean {
    class DataBean
}

class TranslateBean {
    class DataBean
}

class UploadImageBean {
    class DataBean
}

class WalletDetailBean {
    class DataBean
}

class GiftSendBackBean

class PrivatePictureBean

class PrivatePictureConfigBean

class PrivatePictureUnlockBean
