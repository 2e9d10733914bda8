package com.alsavik.app.chatroom.entity

import com.alsavik.app.mvp.bean.UserBean

/*
 * The voice chat backend's entities, with the fields that the app reads.
 */

class ChatRoomEntity(var room: RoomInfoEntity? = null, var pkStatus: PkEntity? = null)

class RoomInfoEntity(
    var id: String? = null,
    var name: String? = null,
    var icon: String? = null,
    var intro: String? = null,
    var type: Int = 0,
    var onlineUserCount: Int? = null,
)

class PkEntity(var running: Boolean? = null)

class ChatRoomUserContainerEntity(
    var user: UserBean? = null,
    var roomUserStatus: RoomUserStatusEntity? = null,
    var wealthLevel: Int? = null,
    var charmLevel: Int? = null,
)

class RoomUserStatusEntity(var role: Int? = null)

class ChatroomVerificationStatusResponse(var isVerification: Boolean? = null, var anchorVerificationStatus: Int? = null)

class FamilyListEntity(var id: Long = 0, var name: String? = null, var memberCount: Int = 0)

class FlowDetailsEntity(var totalAmount: String? = null)

class SoundWaveHistoryEntity(
    var txName: String? = null,
    var createdAt: Long = 0,
    var txGroup: Int? = null,
    var amount: String? = null,
)

class ExchangePriceEntity {
    class PriceEntity(var id: Long = 0, var amount: Int = 0)
}

class ChatroomScoreFmParams(var period: String? = null)

/** One message of a room's message channel, sent as JSON; time is the sender's clock in ms. */
class ChatRoomMessageEntity(
    var userId: Long = 0,
    var nickname: String? = null,
    var text: String? = null,
    var time: Long = 0,
)

/** A song of the room's music: url is played, duration in ms. */
class ChatroomSongEntity(
    var id: Long = 0,
    var name: String? = null,
    var singer: String? = null,
    var url: String? = null,
    var duration: Long = 0,
)

class ChatRoomBgEntity

class ChatRoomGiftEntity

class ChatRoomGiftWallEntity

class ChatRoomRankListEntity

class CreateRoomParams

class FileUploadEntity

class GiveGiftParams

class GiveGiftResponse

class PkConfigEntity

class StartPkParams

class ChatroomImageTokenResponse

class SoundWaveConfigEntity

class WalletEntity

class WithdrawPriceEntity

class WithdrawalListEntity

class ExchangeListEntity
