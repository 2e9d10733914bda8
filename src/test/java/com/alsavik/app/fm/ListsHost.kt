package com.alsavik.app.fm

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Hosts a fragment in a fresh activity, as the app's screens do. */
fun <F : Fragment> host(fragment: F): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

/** Runs the main looper (and lets the stub answer) until [done] holds. */
fun waitFor(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("condition never met")
}

/** The laid-out row at [position]. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

private fun SmartRefreshLayout.field(name: String) =
    SmartRefreshLayout::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

/** A pull down (refresh) or a pull up (load more) as the layout runs it, once the last one has settled. */
fun SmartRefreshLayout.pullDown() = pull { autoRefresh() }
fun SmartRefreshLayout.pullUp() = pull { autoLoadMore() }

private fun SmartRefreshLayout.pull(start: () -> Boolean) {
    settle()
    if (!start()) throw AssertionError("the layout took no pull")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/** Plays out the layout's animations on the main looper's clock until it is back at rest. */
fun SmartRefreshLayout.settle() = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); state == RefreshState.None }

/** The layout's own flag, set by finishLoadMoreWithNoMoreData. */
val SmartRefreshLayout.noMoreData get() = field("mFooterNoMoreData") as Boolean

/** The text of the latest toast (utilcode shows it in its own view). */
fun latestToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
