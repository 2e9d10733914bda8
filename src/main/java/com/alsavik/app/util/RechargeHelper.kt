package com.alsavik.app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager

/**
 * Opens the recharge screen, which lives outside this code, by explicit intent (as
 * ActivityRouteUtils starts the other screens).
 */
object RechargeHelper {
    const val SCREEN = "com.alsavik.app.ui.RechargeUI"

    /** Starts the recharge screen on page [type], telling it the page that opened it ([from]). */
    @JvmStatic
    fun startRecharge(context: Context, fragmentManager: FragmentManager, type: Int, from: String) {
        val intent = Intent().setClassName(context, SCREEN).putExtra("type", type).putExtra("from", from)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
