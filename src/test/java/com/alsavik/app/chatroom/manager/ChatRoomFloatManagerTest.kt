/*
 * Tests the floating entry that ChatRoomFloatManager builds for the open room, placed in an
 * activity's content view. Before each test, an 8×8 PNG cover is written to the cache, a room
 * carrying its path is entered, and the view is added and laid out. After each test, the view is
 * removed and the room closed, because the ChatRoomManager singleton would otherwise carry the
 * room into the next test. `touch` sends single-pointer events at root coordinates to drive drags
 * and taps.
 */
package com.alsavik.app.chatroom.manager

import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.alsavik.call.R
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import com.alsavik.app.chatroom.entity.RoomInfoEntity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The floating entry of the current room, in an activity's content. */
@RunWith(RobolectricTestRunner::class)
class ChatRoomFloatManagerTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val manager = ChatRoomManager.getInstance()
    private lateinit var root: ConstraintLayout
    private lateinit var content: FrameLayout

    @Before
    fun showFloat() {
        val cover = File(activity.cacheDir, "cover.png")
        // A real image file gives the cover loader something to decode.
        cover.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        manager.enterRoom(ChatRoomEntity(RoomInfoEntity("r1", "Room 1", cover.absolutePath)), null)
        content = activity.findViewById(android.R.id.content)
        // The view is kept while the room is open; `showsTheRoomCover` checks that `getView`
        // returns the same instance.
        root = ChatRoomFloatManager.getView(activity) as ConstraintLayout
        content.addView(root)
        idle()
    }

    @After
    fun close() {
        ChatRoomFloatManager.removeView()
        manager.closeRoom()
    }

    /**
     * Runs posted main-thread work such as layout, snapping and image delivery.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are the same, and no meta keys are held.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * Reads the close button's constraint parameters, which change with the side the view snaps
     * to.
     */
    private fun closeParams() = root.findViewById<android.view.View>(R.id.ivClose).layoutParams as ConstraintLayout.LayoutParams

    @Test
    fun showsTheRoomCover() {
        val cover = root.findViewById<android.widget.ImageView>(R.id.ivCover)
        val deadline = System.currentTimeMillis() + 10_000
        // The cover loads asynchronously. The loop polls for up to 10 s, idling the looper each
        // turn so the delivered image is applied.
        while (cover.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertNotNull(cover.drawable)
        assertTrue(ChatRoomFloatManager.getView(activity) === root)
    }

    @Test
    fun dragsWithinBoundsAndSnapsToTheNearerEdge() {
        val screenWidth = ScreenUtils.getScreenWidth()
        // The lowest allowed bottom edge is the screen height less the navigation bar.
        val maxY = ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()
        // Layout has run, so the view has a width, and that width is smaller than the screen.
        assertTrue(root.width in 1 until screenWidth)

        // Far past the left and bottom edges: held at the bounds, then snapped left with the close
        // button on the inner (end) side.
        touch(MotionEvent.ACTION_DOWN, 48f, 28f)
        // A move far past the left and bottom edges clamps x to 0 and y to `maxY` − height.
        touch(MotionEvent.ACTION_MOVE, -2000f, 5000f)
        assertEquals(0f, root.x)
        assertEquals((maxY - root.height).toFloat(), root.y)
        touch(MotionEvent.ACTION_UP, -2000f, 5000f)
        assertEquals(0f, root.x)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, closeParams().endToEnd)
        assertEquals(ConstraintLayout.LayoutParams.UNSET, closeParams().startToStart)

        // Dropped with its centre right of the middle: snapped right, close button on the start side.
        idle()
        touch(MotionEvent.ACTION_DOWN, 48f, 28f)
        // A move right by half the screen puts the centre past the middle, so the view snaps to x
        // = screen width − view width. For example, on a 1080 px screen with a 200 px view, x is
        // 880.
        touch(MotionEvent.ACTION_MOVE, 48f + screenWidth / 2, 28f)
        touch(MotionEvent.ACTION_UP, 48f + screenWidth / 2, 28f)
        assertEquals((screenWidth - root.width).toFloat(), root.x)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, closeParams().startToStart)
        assertEquals(ConstraintLayout.LayoutParams.UNSET, closeParams().endToEnd)
    }

    @Test
    fun closeClosesTheRoomAndRemovesTheView() {
        // Closing must end the room, detach the view, and make the next `getView` build a new one.
        root.findViewById<android.view.View>(R.id.ivClose).performClick()
        assertTrue(manager.hasNoRoom())
        assertNull(root.parent)
        assertTrue(ChatRoomFloatManager.getView(activity) !== root)
    }

    @Test
    fun tapOpensTheRoomPage() {
        // A down and an up at the same point count as a tap, not a drag.
        touch(MotionEvent.ACTION_DOWN, 48f, 28f)
        touch(MotionEvent.ACTION_UP, 48f, 28f)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.alsavik.app.ui.ChatRoomUI", intent.component!!.className)
        // The room travels as a string extra that contains the room's name.
        assertTrue(intent.getStringExtra("room")!!.contains("Room 1"))
        // Opening the page detaches the float view but leaves the room open.
        assertNull(root.parent as ViewGroup?)
        assertTrue(!manager.hasNoRoom())
    }
}
