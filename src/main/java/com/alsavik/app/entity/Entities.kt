/*
 * Plain holders for JSON that the backend sends or receives. Every constructor parameter has a
 * default, so each class also has a no-argument constructor, and the classes with no fields carry
 * only their type.
 */
package com.alsavik.app.entity

/*
 * The backend's entities, with the fields that the app reads or sends.
 */

class AppEventEntity(var eventId: String? = null, var name: String? = null, var data: Map<String, Any?>? = null)

class AppJsonConfig

class AreaListEntity

class CreateOrderEntity(var orderId: String? = null)

class CustomerServiceEntity

class GameEntity

class LiveStreamUserEntity

class LocationEntity

class MatchConfigEntity

class MatchEntity

/**
 * SignInDialog shows claimedDays and both award amounts, and enables the claim button only while
 * claimedToday is false.
 */
class MonthSignInConfigEntity(
    var claimedDays: Int = 0,
    var claimedToday: Boolean = false,
    var todayAwardAmount: Int = 0,
    var tomorrowAwardAmount: Int = 0,
)

class PayLogParams(var userId: String? = null, var name: String? = null, var type: String? = null)

class RechargeSignInEntity(
    var todayIndex: Int = 0,
    var todayAwardAmount: Int = 0,
    var tomorrowAwardAmount: Int = 0,
    var tomorrowAwardType: Int = 0,
)

class VideoCallFeedbackAwardEntity(var goldBonus: Int = 0)

class VideoCallFeedbackEntity

class VideoGiftEntity

class VideoStreamList

class VideoStreamMessageEntity(var type: Int = 0, var nickname: String? = null, var text: String? = null)

class VipConfigEntity
