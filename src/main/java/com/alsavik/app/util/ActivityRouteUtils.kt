/*
 * Each route goes through start, which names the target by a class string, so a missing screen
 * fails only when it is started.
 */
package com.alsavik.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import com.google.gson.Gson

/**
 * Starts the app's screens that live outside this code, by intent.
 */
object ActivityRouteUtils {
    private fun start(context: Context, screen: String, extras: Intent.() -> Unit = {}) {
        // "MainUI" becomes com.alsavik.app.ui.MainUI, and the extras lambda then adds the route's
        // values.
        val intent = Intent().setClassName(context, "com.alsavik.app.ui.$screen").apply(extras)
        // A context that is not an Activity, such as the application, needs a new task to start an
        // activity.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun toMain(context: Context) = start(context, "MainUI")

    fun toLogin(context: Context) = start(context, "LoginUI")

    fun toCompleteProfile(context: Context) = start(context, "CompleteProfileUI")

    fun openUserHome(context: Context, userId: String) =
        start(context, "UserHomeUI") { putExtra("user_id", userId) }

    fun toFamilyDetail(context: Context, familyId: Long) =
        start(context, "FamilyDetailUI") { putExtra("family_id", familyId) }

    /**
     * The room travels as a JSON string, so the chat room screen must read it back with Gson.
     */
    fun startChatRoom(context: Context, room: ChatRoomEntity) =
        start(context, "ChatRoomUI") { putExtra("room", Gson().toJson(room)) }
}
