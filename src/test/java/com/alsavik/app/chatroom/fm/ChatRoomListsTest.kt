/*
 * Hosts the chat room list fragments with the imported `host` helper and checks them against the
 * data BackendStub serves, started before each test. Paging goes through the imported
 * SmartRefreshLayout helpers `pullUp`, `pullDown` and `settle`, and the `noMoreData` flag.
 * `waitFor` polls until each asynchronous load shows up in the adapters. `currentRooms` reads the
 * names on whichever pager page is resumed.
 */
package com.alsavik.app.chatroom.fm

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.alsavik.call.R
import com.alsavik.app.chatroom.dialog.ScoreDialog
import com.alsavik.app.chatroom.vm.FamilyVM
import com.alsavik.app.fm.host
import com.alsavik.app.fm.noMoreData
import com.alsavik.app.fm.pullDown
import com.alsavik.app.fm.pullUp
import com.alsavik.app.fm.settle
import com.alsavik.app.fm.row
import com.alsavik.app.fm.waitFor
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendStub

/** The chat room pager, search, families and score pages against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatRoomListsTest {
    @Before
    fun startBackend() {
        // Every fragment here loads its data through BackendStub, so it is started before each
        // test.
        BackendStub.startForApp()
    }

    /**
     * Returns the TextView itself, so callers can read its text, colour or click it.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id)

    /**
     * Reads `tvName` from each row, from position 0 up to `itemCount`.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tvName).text.toString() }

    /** The room list of the pager's current page, once it has rows. */
    private fun ChatRoomPagerFm.currentRooms(): List<String> {
        // The pager can hold several page fragments at once; the resumed one is taken as the
        // current page.
        val page = childFragmentManager.fragments.filterIsInstance<ChatRoomListFm>().first { it.isResumed }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvRoom)
        // Waits for rows to exist and for row 0 to have its name view, since pages load
        // asynchronously.
        waitFor { list.adapter!!.itemCount > 0 && list.row(0).findViewById<View>(R.id.tvName) != null }
        return list.names()
    }

    @Test
    fun pagerTabsSwitchTheRoomListsAndHighlightOnlyTheCurrentTab() {
        val fm = host(ChatRoomPagerFm())
        val tabs = listOf(R.id.tabJoin, R.id.tabFollow, R.id.tabHistory)
        val indicators = listOf(R.id.tabJoinIndicator, R.id.tabFollowIndicator, R.id.tabHistoryIndicator)
        // The room names each tab's page is expected to show from BackendStub's data.
        val expected = listOf(listOf("Room 1"), listOf("Room 2", "Room 4"), listOf("Room 3"))
        for (current in tabs.indices) {
            fm.text(tabs[current]).performClick()
            // Idles the looper so the page switch and tab styling run before the checks.
            ShadowLooper.idleMainLooper()
            assertEquals(current, fm.requireView().findViewById<ViewPager2>(R.id.viewPage).currentItem)
            assertEquals(expected[current], fm.currentRooms())
            for (i in tabs.indices) {
                // The current tab has the highlight colour and a visible indicator. Every other
                // tab is grey, with its indicator GONE.
                assertEquals(if (i == current) Color.parseColor("#674CD2") else Color.parseColor("#8E8F92"), fm.text(tabs[i]).currentTextColor)
                assertEquals(if (i == current) View.VISIBLE else View.GONE, fm.requireView().findViewById<View>(indicators[i]).visibility)
            }
        }
        // The followed room's row opens the room.
        fm.childFragmentManager.fragments.filterIsInstance<FollowChatRoomListFm>().first()
            .requireView().findViewById<RecyclerView>(R.id.rvRoom).row(0).performClick()
        // A tap on a room row must start the chat room screen.
        assertEquals("com.alsavik.app.ui.ChatRoomUI", shadowOf(fm.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun joinedRoomsLoadMoreUntilNoMoreDataAndRefreshFromTheStart() {
        // Adds 20 joined copies of the first room, "Joined 0" to "Joined 19". The list then has 21
        // rows: a first page of 20 and a second page of 1, ending with "Joined 19".
        BackendStub.last.update { state ->
            val rooms = state.getAsJsonArray("rooms")
            repeat(20) { i ->
                rooms.add(rooms[0].asJsonObject.deepCopy().apply { addProperty("id", "j$i"); addProperty("name", "Joined $i") })
                state.getAsJsonArray("joinedRooms").add("j$i")
            }
        }
        val fm = host(JoinChatRoomListFm())
        val list = fm.requireView().findViewById<RecyclerView>(R.id.rvRoom)
        val refresh = fm.requireView().findViewById<SmartRefreshLayout>(R.id.srl)
        waitFor { list.adapter!!.itemCount == 20 }
        refresh.pullUp()
        waitFor { list.adapter!!.itemCount == 21 }
        assertEquals("Joined 19", list.names()[20])
        // Lets the load-more finish so the no-more-data state can be read.
        refresh.settle()
        assertTrue(refresh.noMoreData)
        // Refreshing reloads from the first page, back to 20 rows with "Room 1" first.
        refresh.pullDown()
        waitFor { list.adapter!!.itemCount == 20 }
        assertEquals("Room 1", list.names()[0])
    }

    @Test
    fun searchHasTheUserAndRoomTabs() {
        val fm = host(ChatroomSearchFm())
        val tab = fm.requireView().findViewById<TabLayout>(R.id.tab)
        // Tab titles come in order: User first, Room second.
        assertEquals(listOf("User", "Room"), (0 until tab.tabCount).map { tab.getTabAt(it)!!.text.toString() })
        tab.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        // Selecting the second tab must move the pager to page 1.
        assertEquals(1, fm.requireView().findViewById<ViewPager2>(R.id.vp).currentItem)
    }

    @Test
    fun familiesLoadMoreRefreshJoinOnTheServerAndRowOpensTheDetail() {
        val fm = host(RecommendFamilyFm())
        val list = fm.requireView().findViewById<RecyclerView>(R.id.rvFamily)
        // The first page has 20 families and load-more adds 4 more, for 24. Refreshing returns to
        // 20.
        waitFor { list.adapter!!.itemCount == 20 }
        val refresh = fm.requireView().findViewById<SmartRefreshLayout>(R.id.srl)
        refresh.pullUp()
        waitFor { list.adapter!!.itemCount == 24 }
        refresh.pullDown()
        waitFor { list.adapter!!.itemCount == 20 }
        assertEquals("Family 1", list.names()[0])
        val join = list.row(0).findViewById<Button>(R.id.tvJoin)
        // After the click the button shows "Joined" and is disabled.
        join.performClick()
        assertEquals("Joined", join.text.toString())
        assertFalse(join.isEnabled)
        // The server took the join: family 501 has left the recommendations.
        val vm = FamilyVM()
        // A separate view model asks for page 0 again. It asks again while family 501 is still
        // first and stops once 502 leads.
        vm.loadFamilyList(0)
        waitFor {
            val first = vm.family.value?.data?.list?.first()?.id
            if (first == 501L) vm.loadFamilyList(0)
            first == 502L
        }

        // The list has not refreshed, so row 1 is still family 502, whose id goes to the detail
        // screen.
        list.row(1).performClick()
        val started = shadowOf(fm.requireActivity()).nextStartedActivity
        assertEquals("com.alsavik.app.ui.FamilyDetailUI", started.component!!.className)
        assertEquals(502L, started.getLongExtra("family_id", 0))
    }

    @Test
    fun scoreDialogRadioGroupSwitchesTheDayWeekAndMonthPages() {
        // A bare Fragment is hosted only to provide a child fragment manager for the dialog.
        val host = host(Fragment())
        val dialog = ScoreDialog()
        dialog.show(host.childFragmentManager)
        ShadowLooper.idleMainLooper()
        val pager = dialog.viewBinding.vp
        // Clicks in the order week, month, day. Each click must land on the page whose index
        // follows the day, week, month order and whose `params.period` matches.
        for ((button, period) in listOf(dialog.viewBinding.rbWeek to "week", dialog.viewBinding.rbMonth to "month", dialog.viewBinding.rbDay to "day")) {
            button.performClick()
            ShadowLooper.idleMainLooper()
            val page = dialog.childFragmentManager.fragments.filterIsInstance<FmChatroomScore>().first { it.isResumed }
            assertEquals(period, page.params.period)
            assertEquals(listOf("day", "week", "month").indexOf(period), pager.currentItem)
        }
    }
}
