package com.alsavik.app.chatroom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.alsavik.call.R
import app.chatroom.util.ChatRoomHelper

/** A wealth or charm level tag: the level's text on the level's icon. */
class LevelTagView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setData(level: Int?) {
        text = context.getString(R.string.level_tag, level ?: 0)
        setBackgroundResource(ChatRoomHelper.getLevelIcon(level ?: 0))
    }
}
