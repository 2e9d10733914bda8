/*
 * Attaches one throwable to another as suppressed, using the platform call when the SDK level is
 * KITKAT or later and the base strategy otherwise. SdkVersion reads the level once through
 * reflection.
 */
package app.compat

import android.os.Build

internal open class ThrowableStrategy : platform.BaseThrowableStrategy() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    fun isSdkAtLeast(version: Int): Boolean {
        val sdk = SdkVersion.SDK_INT
        // An unreadable SDK level counts as new enough, so the platform addSuppressed path is
        // used.
        return (sdk == null) || (sdk >= version)
    }

    object SdkVersion {
        // 通过反射读取 SDK 版本，读取失败或非正数时为 null
        val SDK_INT: Int? = try {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val field = clazz.getField("SDK_INT")
            val value = field.get(null)
            if (value is Int && value > 0) value else null
        } catch (e: Throwable) {
            null
        }
    }
}
