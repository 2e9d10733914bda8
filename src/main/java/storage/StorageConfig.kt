package storage

/** Names the app's own SharedPreferences file. */
object StorageConfig {
    @JvmStatic
    fun getStorageName(): String = "app_storage"
}
