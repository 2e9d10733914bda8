/*
 * Uses one set-up AppCompatActivity per test. The first test checks that GlideImageEngine loads a
 * PNG file path into an ImageView and that it pauses and resumes Glide requests for that activity.
 * The second checks that WheelFlingListener turns a fling into scrolling of a WheelView.
 */
package imageengine

import android.graphics.Bitmap
import android.os.Looper
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.wheel.WheelFlingListener
import com.bumptech.glide.Glide
import com.contrarywind.view.WheelView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GlideImageEngineTest {
    /**
     * Built per test instance, so each test has a new activity moved through setup.
     */
    private val activity: AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun loadsAFileIntoTheImageViewAndPausesRequests() {
        val file = File(activity.cacheDir, "photo.png")
        // An 8×8 blank ARGB bitmap saved as PNG; PNG is lossless, so quality 100 has no effect.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val imageView = ImageView(activity)
        activity.setContentView(imageView)
        GlideImageEngine.getInstance().loadImage(activity, file.absolutePath, imageView)
        // Waits up to 10 seconds, idling the main looper so that Glide's result, posted back from
        // its decode threads, can reach the view.
        val deadline = System.currentTimeMillis() + 10_000
        while (imageView.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(imageView.drawable)

        val engine = GlideImageEngine.getInstance()
        engine.pauseRequests(activity)
        // Glide.with(activity) returns that activity's RequestManager, so isPaused reflects the
        // engine's pause call.
        assertTrue(Glide.with(activity).isPaused)
        engine.resumeRequests(activity)
        assertFalse(Glide.with(activity).isPaused)
    }

    @Test
    fun wheelFlingForwardsVerticalVelocity() {
        val wheel = WheelView(activity)
        activity.setContentView(wheel)
        // One MOVE event serves as both the start and the end event of the fling.
        val e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0)
        // With velocityY -3000, scrollY must rise above 0 within 2 seconds of idled looper time;
        // velocityX 5000 plays no part in the check.
        assertTrue(WheelFlingListener(wheel).onFling(e, e, 5000f, -3000f))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(wheel.scrollY > 0)
    }
}
