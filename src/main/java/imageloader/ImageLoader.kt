/*
 * Loads images with Glide, passing each URL through RetrofitClient.resolve first. The loaders
 * differ only in their placeholder, error image and transform.
 */
package imageloader

import android.content.Context
import android.widget.ImageView
import app.network.RetrofitClient
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/** The app's image loading, on Glide; backend URLs follow the app's server setting. */
object ImageLoader {
    @JvmStatic
    fun load(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(RetrofitClient.resolve(url)).into(imageView)
    }

    @JvmStatic
    fun loadWithPlaceholder(context: Context, url: String?, imageView: ImageView, placeholder: Int) {
        // The placeholder is also used as the error image, so a failed or null URL leaves it
        // showing.
        Glide.with(context).load(RetrofitClient.resolve(url)).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** Center-cropped with corners of radiusDp; placeholder 0 means none. */
    @JvmStatic
    fun loadRounded(context: Context, url: String?, imageView: ImageView, placeholder: Int, radiusDp: Int) {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bitmap. The
        // radius is converted from dp to pixels for the screen.
        Glide.with(context).load(RetrofitClient.resolve(url)).placeholder(placeholder)
            .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(radiusDp.toFloat())))
            .into(imageView)
    }
}
