/*
 * Builds and caches one floating chat-room bubble, held only weakly so it can be garbage-collected
 * once detached. getView reuses the cached bubble or calls createView, which inflates the layout,
 * pins it to the bottom-end corner and loads the current room's icon. Touches go to a
 * GestureDetector backed by DragGestureListener, which drags the bubble and opens the room page on
 * a tap. On release the touch listener snaps the bubble to the nearer side and mirrors the
 * background and close button. Closing or tapping calls removeView, which detaches the bubble and
 * by default forgets it.
 */
package com.alsavik.app.chatroom.manager

import android.content.Context
import android.text.TextUtils
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import ext.setOnSingleClickListener
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.alsavik.app.mvp.application.MyApplication
import databinding.ChatRoomFloatBinding
import imageloader.ImageLoader
import java.lang.ref.WeakReference

object ChatRoomFloatManager {

    /**
     * Weak so a detached bubble is not kept alive here; getView builds a new one once this is
     * cleared or collected.
     */
    private var viewRef: WeakReference<View>? = null

    private val marginLarge = SizeUtils.dp2px(14f)

    /**
     * Gap between the close button and the bubble edge, applied by alignLeft and alignRight.
     */
    private val marginSmall = SizeUtils.dp2px(6f)

    /**
     * The returned view is not attached to anything here; the caller adds it to a parent.
     */
    fun getView(context: Context): View {
        if (viewRef == null || viewRef!!.get() == null) {
            val view = createView(context)
            viewRef = WeakReference(view)
        }
        return viewRef!!.get()!!
    }

    fun createView(context: Context): View {
        val bottomMargin = SizeUtils.dp2px(50f)
        val binding = ChatRoomFloatBinding.inflate(LayoutInflater.from(context))
        val layoutParams = FrameLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // END follows layout direction, so the bubble starts at the right in LTR and at the left
        // in RTL.
        layoutParams.gravity = Gravity.BOTTOM or Gravity.END
        layoutParams.bottomMargin = bottomMargin
        binding.root.layoutParams = layoutParams

        val roomEntity = ChatRoomManager.getInstance().getRoomEntity()
        // With no room entered, no icon is loaded and the cover keeps its layout default.
        roomEntity?.apply {
            LogUtils.d(this)
            ImageLoader.load(
                MyApplication.getInstance(), room?.icon,
                binding.ivCover
            )
        }

        // Initial rotation matches the starting side: 0 for the right edge in LTR, 180 for the
        // left edge in RTL, the same values the snap logic uses.
        val direction = TextUtils.getLayoutDirectionFromLocale(MyApplication.getLocale())
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            binding.bg.rotation = 180f
        } else {
            binding.bg.rotation = 0f
        }

        ClickUtils.expandClickArea(binding.ivClose, 20)

        // Ends the room session first, then detaches the bubble and drops the cached reference.
        binding.ivClose.setOnSingleClickListener({
            ChatRoomManager.getInstance().closeRoom()
            removeView()
        })
        val root: ConstraintLayout = binding.root
        val screenWidth: Int = ScreenUtils.getScreenWidth()
        // Vertical drag limits: below the status bar and above the navigation bar. They are read
        // once here, so later size changes do not update them.
        val maxY: Int = ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()
        val minY: Int = BarUtils.getStatusBarHeight()

        val gestureDetector = GestureDetector(
            context,
            DragGestureListener(context, root, screenWidth, minY, maxY)
        )

        root.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                binding.bg.visibility = View.INVISIBLE
                binding.ivClose.visibility = View.INVISIBLE
            }
            // onDown returns true, so the detector reports true for ACTION_DOWN and the view keeps
            // receiving the rest of the gesture.
            val dragResult = gestureDetector.onTouchEvent(event)

            // On release, snap the window to the nearer screen edge and move the close button to the inner side
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                binding.bg.visibility = View.VISIBLE
                binding.ivClose.visibility = View.VISIBLE
                // Compares the bubble's centre with the screen's middle. Example: screen 1080,
                // width 200, x 500 gives centre 600 ≥ 540, so x becomes 880. In both directions
                // the close button ends up on the physical left, facing the screen.
                if (root.x + root.width / 2 >= screenWidth / 2) {
                    binding.bg.rotation = 0f
                    val layoutCloseLayoutParams = binding.ivClose.layoutParams as ConstraintLayout.LayoutParams
                    binding.ivClose.layoutParams = if (direction == View.LAYOUT_DIRECTION_RTL) {
                        alignLeft(layoutCloseLayoutParams)
                    } else {
                        alignRight(layoutCloseLayoutParams)
                    }
                    // x is set directly with no animation and treated as screen-relative.
                    root.x = (screenWidth - root.width).toFloat()
                } else {
                    binding.bg.rotation = 180f
                    val layoutCloseLayoutParams = binding.ivClose.layoutParams as ConstraintLayout.LayoutParams
                    binding.ivClose.layoutParams = if (direction == View.LAYOUT_DIRECTION_RTL) {
                        alignRight(layoutCloseLayoutParams)
                    } else {
                        alignLeft(layoutCloseLayoutParams)
                    }
                    root.x = 0f
                }
            }
            return@setOnTouchListener dragResult
        }
        return root

    }

    /**
     * With clearReference false the bubble is detached but stays cached, so getView can return the
     * same instance while it is still reachable.
     */
    fun removeView(clearReference: Boolean = true) {
        viewRef?.get()?.let {
            if (it.parent is ViewGroup) {
                val parent = it.parent as ViewGroup
                parent.removeView(it)
            }
        }
        if (clearReference) {
            viewRef?.clear()
            viewRef = null
        }
    }

    class DragGestureListener(
        private val context: Context,
        private val layout: ConstraintLayout,
        private val screenWidth: Int,
        private val minY: Int,
        private val maxY: Int
    ) : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true lets the detector go on to deliver scroll and single-tap callbacks.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        // Moves the window with the finger, clamped horizontally to the screen and vertically to [minY, maxY]
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // e2.x is relative to the view. While positive, the move is the finger's offset from
            // where it went down (down at 40, now at 70: move 30). At or left of the view's left
            // edge, e2.x itself is added, shifting left. Either way x is clamped to [0,
            // screenWidth - width].
            if (e2.x > 0) {
                val disX = e2.x - e1!!.x
                val scrollX = layout.x + disX
                if (scrollX < 0) {
                    layout.x = 0f
                } else if (scrollX + layout.width > screenWidth) {
                    layout.x = (screenWidth - layout.width).toFloat()
                } else {
                    layout.x += disX
                }
            } else {
                val scrollX = layout.x + e2.x
                if (scrollX < 0) {
                    layout.x = 0f
                } else if (scrollX + layout.width > screenWidth) {
                    layout.x = (screenWidth - layout.width).toFloat()
                } else {
                    layout.x += e2.x
                }
            }
            // Same scheme vertically, clamped to [minY, maxY - height].
            if (e2.y > 0) {
                val disY = e2.y - e1!!.y
                val scrollY = layout.y + disY
                if (scrollY < minY) {
                    layout.y = minY.toFloat()
                } else if (scrollY + layout.height > maxY) {
                    layout.y = (maxY - layout.height).toFloat()
                } else {
                    layout.y += disY
                }
            } else {
                val scrollY = layout.y + e2.y
                if (scrollY < minY) {
                    layout.y = minY.toFloat()
                } else if (scrollY + layout.height > maxY) {
                    layout.y = (maxY - layout.height).toFloat()
                } else {
                    layout.y += e2.y
                }
            }
            // Returning false leaves the touch listener's return value to the detector's own
            // handling.
            return false
        }

        /**
         * Opens the room page, which also clears the minimized flag, then removes the bubble.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            ChatRoomManager.getInstance().openRoomPage(context)
            removeView()
            return false
        }

    }

    /**
     * Anchors the button's end to the parent's end, which is the right in LTR and the left in RTL.
     * Clearing startToStart stops it conflicting with an earlier alignRight. The same params
     * object is mutated and returned, and callers reassign it so the layout is redone.
     */
    fun alignLeft(layoutParams: ConstraintLayout.LayoutParams):ConstraintLayout.LayoutParams{
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
        layoutParams.marginEnd = marginSmall
        layoutParams.marginStart = 0
        return layoutParams
    }

    /**
     * Mirror of alignLeft: anchors to the parent's start and clears the end constraint.
     */
    fun alignRight(layoutParams: ConstraintLayout.LayoutParams):ConstraintLayout.LayoutParams{
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
        layoutParams.marginStart = marginSmall
        layoutParams.marginEnd = 0
        return layoutParams
    }
}
