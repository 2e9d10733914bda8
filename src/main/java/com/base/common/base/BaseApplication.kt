package com.base.common.base

import android.app.Application

/**
 * The application base: holds app-wide switches that the system config sets.
 */
open class BaseApplication : Application() {
    companion object {
        /** Whether screens may be captured; the system config's allowSnapshot sets it. */
        @JvmStatic
        var snapshotAllowed = true
            private set

        @JvmStatic
        fun setAllowSnapshot(allow: Boolean) {
            snapshotAllowed = allow
        }
    }
}
