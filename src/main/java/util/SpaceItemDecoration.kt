/*
 * Adds a fixed bottom gap under every item of a RecyclerView, the last item included. space stays
 * 0 pixels until setSpace converts the dp value, and setSpace returns the decoration for chaining.
 */
package util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

/** Leaves a space (in dp) below each row. */
class SpaceItemDecoration : RecyclerView.ItemDecoration() {
    private var space = 0

    fun setSpace(dp: Float): SpaceItemDecoration = apply { space = SizeUtils.dp2px(dp) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
