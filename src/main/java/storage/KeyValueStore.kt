package storage

import com.blankj.utilcode.util.SPUtils

/**
 * The app's own key-value settings (the login token among them), kept in utilcode's default
 * SharedPreferences.
 */
object KeyValueStore {
    fun getString(key: String): String? = SPUtils.getInstance().getString(key, null)
}
