/*
 * Implements the picture library's ImageEngine interface with Glide. Each method first checks the
 * context with ActivityCompatHelper.assertValidRequest and does nothing if the check fails. It
 * then builds a Glide request into the given ImageView or pauses or resumes requests. getInstance
 * returns one lazily created shared instance, though the public constructor also allows more.
 */
package imageengine;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

import com.luck.picture.lib.R;

public class GlideImageEngine implements ImageEngine {

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first getInstance call, which gives
     * lazy, thread-safe creation without locking.
     */
    public static final class InstanceHolder {
        public static final GlideImageEngine instance = new GlideImageEngine();
    }

    public static GlideImageEngine getInstance() {
        return InstanceHolder.instance;
    }

    public GlideImageEngine() {
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // asBitmap decodes one still bitmap. override(180, 180) with sizeMultiplier(0.5f) requests
        // a 90x90 decode. CenterCrop runs before RoundedCorners(8), so the corners are rounded on
        // the already-cropped square.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid cells decode at 200x200 and are center-cropped to fill, which keeps thumbnail
        // memory fixed whatever the source size is.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // With no override, Glide sizes the decode from the ImageView's own dimensions.
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // The caller's maxWidth and maxHeight become the decode size, so non-positive values are
        // passed straight to Glide.
        Glide.with(context)
                .load(url)
                .override(maxWidth, maxHeight)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Pausing and resuming act on every request of this context's Glide RequestManager, not
        // just one image.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
