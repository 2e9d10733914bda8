package feedback

import com.blankj.utilcode.util.SPUtils
import storage.StorageConfig

/** Keeps the user's latest app rating (1 to 5) in the app's storage. */
object RatingHelper {
    const val KEY_RATING = "rating_value"

    @JvmStatic
    fun submitRating(rating: Int, onSubmitted: (() -> Unit)?) {
        SPUtils.getInstance(StorageConfig.getStorageName()).put(KEY_RATING, rating)
        onSubmitted?.invoke()
    }
}
