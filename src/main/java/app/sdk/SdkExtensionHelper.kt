/*
 * Reports the AD_SERVICES extension SDK version, and returns 0 on devices older than Android R.
 */
package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions
import androidx.annotation.RequiresApi

object SdkExtensionHelper {

    /**
     * The SdkExtensions call sits in its own object, marked as needing API level R, so only
     * callers that have checked the level reach it.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    object Extension {
        fun getExtensionVersion(): Int {
            // 所查询扩展 SDK 的编号
            return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
        }
    }

    fun getSdkExtensionVersion(): Int {
        // Devices below R return 0 and never touch Extension.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Extension.getExtensionVersion()
        } else {
            0
        }
    }

}
