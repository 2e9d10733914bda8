package com.alsavik.app.chatroom

import android.content.Context
import app.alsavik.call.R

/** Who may take a mic seat; value is the server's level. */
enum class MicPermission(val value: Int) {
    Everyone(0)
}

/** A room's mic layout by its number of seats; value is the server's level. */
enum class MicType(val value: Int) {
    Number8(8)
}

/** A room's kind; value is the server's room type, text its label. */
enum class RoomType(val value: Int, private val text: Int) {
    Chat(0, R.string.room_type_chat),
    Sing(1, R.string.room_type_sing),
    Music(2, R.string.room_type_music),
    Love(3, R.string.room_type_love);

    fun getText(context: Context): String = context.getString(text)
}
