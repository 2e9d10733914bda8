/*
 * Chooses the Random implementation by platform SDK level: ModernRandom when the level is 34 or
 * higher or cannot be read, otherwise the parent's createRandom.
 */
package random

import android.os.Build
import app.compat.ThrowableStrategy

import platform.ModernRandom

import kotlin.random.Random

/**
 * 随机数来源：SDK 版本未知或不低于 34 时使用 [ModernRandom]，否则沿用父类实现。
 */
internal open class SdkAwareRandom : ThrowableStrategy() {
    private fun isSdkVersionAtLeast(minSdk: Int): Boolean {
        val sdk = BuildInfo.sdkInt ?: return true // 无法识别版本时视为满足
        return sdk >= minSdk
    }

    override fun createRandom(): Random {
        return if (isSdkVersionAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            ModernRandom()
        } else {
            super.createRandom()
        }
    }

    object BuildInfo {
        @JvmField
        val sdkInt: Int? = try {
            // The value is read by reflection once, when BuildInfo initialises. A thrown error, a
            // non-Int value, or a value of 0 or below all become null, which isSdkVersionAtLeast
            // treats as new enough.
            val clazz = Class.forName("android.os.Build\$VERSION")
            val field = clazz.getField("SDK_INT")
            val value = field.get(null)
            value as? Int
        } catch (_: Throwable) {
            null
        }.let { it?.takeIf { v -> v > 0 } }
    }
}
