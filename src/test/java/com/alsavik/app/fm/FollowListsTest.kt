/*
 * Hosts FollowFm and FansFm in an activity against the backend stub and drives their
 * SmartRefreshLayout as a user would: pull up loads more, pull down refreshes. Row counts come
 * from the RecyclerView adapter and are checked with waitFor after each pull, because the stub
 * answers asynchronously.
 */
package com.alsavik.app.fm

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alsavik.call.R
import app.network.RetrofitClient
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub

/** FansFm and FollowFm against the backend stand-in (25 follows, 12 fans, pages of 20). */
@RunWith(RobolectricTestRunner::class)
class FollowListsTest {
    @Before
    fun startBackend() {
        BackendStub.startForApp()
    }

    private val androidx.fragment.app.Fragment.list get() = requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private val androidx.fragment.app.Fragment.refresh get() = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
    private fun androidx.fragment.app.Fragment.nickname(position: Int) =
        list.row(position).findViewById<TextView>(R.id.tvNickname).text.toString()

    @Test
    fun followsLoadEveryPageOnPullUpAndRefreshFromTheStart() {
        // With pageSize 10, the 25 follows arrive as 10 rows, then 20, then 25 after two pulls up.
        BackendStub.last.update { it.addProperty("pageSize", 10) }
        val fm = host(FollowFm())
        waitFor { fm.list.adapter!!.itemCount == 10 }
        assertEquals("Leo", fm.nickname(0))

        for (shown in listOf(20, 25)) {
            fm.refresh.pullUp()
            waitFor { fm.list.adapter!!.itemCount == shown }
        }
        // Offset 20 brought the last five follows, and the server said there are no more.
        assertEquals("Jude", fm.nickname(24))
        // settle() lets the footer animation finish before the no-more-data flag is read.
        fm.refresh.settle()
        assertTrue(fm.refresh.noMoreData)

        // Pulling down reloads from offset 0, so the list shrinks back to the first 10.
        fm.refresh.pullDown()
        waitFor { fm.list.adapter!!.itemCount == 10 }
        assertEquals("Leo", fm.nickname(0))
        // The refresh cleared the end of the list, so loading more works again.
        fm.refresh.pullUp()
        waitFor { fm.list.adapter!!.itemCount == 20 }
    }

    @Test
    fun fansLoadOnePageAndRowOpensTheUsersHome() {
        val fm = host(FansFm())
        waitFor { fm.list.adapter!!.itemCount == 12 }
        assertTrue(fm.refresh.noMoreData)
        // Clicking row 0 starts UserHomeUI with the user id 10010 as a string extra.
        fm.list.row(0).performClick()
        val started = shadowOf(fm.requireActivity()).nextStartedActivity
        assertEquals("com.alsavik.app.ui.UserHomeUI", started.component!!.className)
        assertEquals("10010", started.getStringExtra("user_id"))
    }

    @Test
    fun aFailedLoadToastsAndKeepsTheList() {
        val fm = host(FansFm())
        waitFor { fm.list.adapter!!.itemCount == 12 }
        // The next request is expected to go to port 1 on localhost and fail to connect; the toast
        // names that address, and the 12 rows already shown stay.
        System.setProperty(RetrofitClient.SERVER_SETTING, "http://127.0.0.1:1/")
        fm.requestList()
        waitFor { latestToast() != null }
        assertTrue(latestToast()!!.contains("127.0.0.1"))
        assertEquals(12, fm.list.adapter!!.itemCount)
    }
}
