/*
 * Binds each list adapter in a RecyclerView under a Robolectric activity and reads back the bound
 * row views. `list` wraps an adapter with a linear layout manager. `rows` loads items through
 * `BaseBindingAdapter.setData` first and then wraps the adapter. `clicks` collects the ids of
 * views that reach an adapter's item click listener. The imported `row` helper is used to reach
 * the row view at a position. Each test then compares texts, visibility, colours, drawable
 * resource ids and sizes with the data it supplied.
 */
package com.alsavik.app.chatroom.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.alsavik.call.R
import app.chat.ui.ChatAdapter
import base.BaseBindingAdapter
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import com.alsavik.app.chatroom.entity.ChatRoomUserContainerEntity
import com.alsavik.app.chatroom.entity.ExchangePriceEntity.PriceEntity
import com.alsavik.app.chatroom.entity.FlowDetailsEntity
import com.alsavik.app.chatroom.entity.PkEntity
import com.alsavik.app.chatroom.entity.RoomInfoEntity
import com.alsavik.app.chatroom.entity.RoomUserStatusEntity
import com.alsavik.app.chatroom.entity.SoundWaveHistoryEntity
import com.alsavik.app.entity.VideoStreamMessageEntity
import com.alsavik.app.fm.row
import com.alsavik.app.mvp.bean.RechargeBean
import com.alsavik.app.mvp.bean.UserBean
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import recharge.RechargeItemAdapter
import java.math.BigDecimal

/** Each list adapter's rows, bound as its code says. */
@RunWith(RobolectricTestRunner::class)
class ListAdaptersTest {
    /**
     * The built activity supplies the context and theme that the inflated rows use.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun list(adapter: RecyclerView.Adapter<*>) =
        RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }

    /**
     * Data is set before the RecyclerView is built, so the first layout already has the items.
     */
    private fun <T> BaseBindingAdapter<*, T>.rows(vararg items: T) = list(this.apply { setData(items.toList(), true) })

    /**
     * Reads the text as a String so plain strings can be compared with it.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Records the views that reached the adapter's item click listener. */
    private fun <VB : ViewBinding, T> BaseBindingAdapter<VB, T>.clicks() = mutableListOf<Int>().also { ids ->
        setOnItemClickListener(object : BaseBindingAdapter.OnItemClickListener<VB, T>() {
            // Only the view id is kept; data, position and binding are ignored.
            override fun onItemClick(view: View, data: T, position: Int, binding: VB) { ids += view.id }
        })
    }

    @Test
    fun chatAdapterRowsFollowTheMessageType() {
        val adapter = ChatAdapter()
        // Messages go straight into the adapter's list before it is attached. Each pair is
        // (message type, text); type 9 carries no text.
        adapter.messages += listOf(2 to "hi", 4 to "plain", 5 to "tap", 9 to null, 7 to "raw").map { (type, text) ->
            VideoStreamMessageEntity(type, "Mia", text)
        }
        var clicked = -1
        adapter.listener = object : ChatAdapter.OnItemClickListener {
            override fun onItemClick(binding: ViewBinding, view: View, position: Int, data: VideoStreamMessageEntity) { clicked = position }
        }
        val list = list(adapter)
        // Type 2 prefixes the sender name, while type 4 shows only the text.
        assertEquals("Mia: hi", list.row(0).text(R.id.tvContent))
        assertEquals("plain", list.row(1).text(R.id.tvContent))
        // The click on the type-5 row must reach the listener with position 2.
        list.row(2).performClick()
        assertEquals(2, clicked)
        // A type the adapter has no layout for, with null text, falls back to the unknown-type
        // label.
        assertEquals("[Unknown Type]", list.row(3).text(R.id.tvContent))
        assertEquals("raw", list.row(4).text(R.id.tvContent))
    }

    @Test
    fun rechargeItemShowsTheSelectionColoursAndAThirdOfTheWidth() {
        // The arguments are currency symbol, total price and monthly price. Rows 0 and 1 are the
        // unselected and selected states as the adapter decides them.
        val price = RechargeBean.PriceBean("$", BigDecimal("29.99"), BigDecimal("9.99"))
        val item = RechargeBean.RechargeItemBean(month = 3, channelList = listOf(RechargeBean.ChannelBean(price = price)))
        val list = RechargeItemAdapter().rows(item, RechargeBean.RechargeItemBean(month = 1, tag = "Hot", discountInfo = "-20%"))
        val first = list.row(0)
        val selected = list.row(1)
        assertEquals(Color.parseColor("#929292"), first.findViewById<TextView>(R.id.tvTotalPrice).currentTextColor)
        assertFalse(first.findViewById<View>(R.id.content).isSelected)
        assertEquals(Color.WHITE, selected.findViewById<TextView>(R.id.tvTotalPrice).currentTextColor)
        assertTrue(selected.findViewById<View>(R.id.content).isSelected)
        // Each item takes a third of the screen width less 76 dp. For example, on a 1080 px screen
        // at density 3, 76 dp is 228 px, so the width is (1080 − 228) / 3 = 284.
        assertEquals((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(76f)) / 3, first.layoutParams.width)
        // The monthly price gets a "/mo." suffix, and the total is prefixed with its currency.
        assertEquals("9.99/mo.", first.text(R.id.tvPrice))
        assertEquals("$29.99", first.text(R.id.tvTotalPrice))
        // With no tag the tag view is GONE. With no discount the discount view is only INVISIBLE,
        // so it still keeps its space.
        assertEquals(View.GONE, first.findViewById<View>(R.id.tvTag).visibility)
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.tvDiscount).visibility)
        assertEquals("Hot", selected.text(R.id.tvTag))
        assertEquals("-20%", selected.text(R.id.tvDiscount))
    }

    @Test
    fun memberListShowsTheSettingsButtonByPermission() {
        val adapter = ChatRoomMemberListAdapter()
        // The permission check hides the settings button for role 100 and shows it for any other
        // role.
        adapter.checkManagePermissions = { _, role -> role != 100 }
        val clicks = adapter.clicks()
        val owner = ChatRoomUserContainerEntity(UserBean(1, "Mia"), RoomUserStatusEntity(100), wealthLevel = 12)
        val list = adapter.rows(owner, ChatRoomUserContainerEntity(UserBean(2, "Leo"), RoomUserStatusEntity(0)))
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.ivSetting).visibility)
        assertEquals("Lv.12", list.row(0).text(R.id.wealthTagView))
        // Role 100 picks the `role_owner` mipmap, checked through the resource id the drawable was
        // made from.
        assertEquals(R.mipmap.role_owner, shadowOf(list.row(0).findViewById<ImageView>(R.id.ivIdentity).drawable).createdFromResId)
        assertEquals(View.VISIBLE, list.row(1).findViewById<View>(R.id.ivSetting).visibility)
        assertEquals(SizeUtils.dp2px(60F), list.row(1).layoutParams.height)
        // A click on the settings icon goes to the item click listener with that icon as the view.
        list.row(1).findViewById<View>(R.id.ivSetting).performClick()
        assertEquals(listOf(R.id.ivSetting), clicks)
    }

    @Test
    fun walletRecordSignsTheAmountByGroup() {
        // The entities differ only in the third argument, 1 to 3. That argument picks a plus sign,
        // a minus sign or no sign for the same amount "5".
        val list = WalletRecordAdapter().rows(*(1..3).map { SoundWaveHistoryEntity("Gift", 0, it, "5") }.toTypedArray())
        assertEquals(listOf("+5", "-5", "5"), (0..2).map { list.row(it).text(R.id.tvWalletAmount) })
        assertEquals("Gift", list.row(0).text(R.id.tvWalletTitle))
        // The row spans the screen width less 16 dp on each side.
        assertEquals(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(16F) * 2, list.row(0).layoutParams.width)
    }

    @Test
    fun roomOnlineUserExchangeAndFlowRows() {
        // Type 1 is labelled "Sing" and type 9 "Chat". An active PK shows the PK tag.
        val rooms = RoomListAdapter().rows(
            ChatRoomEntity(RoomInfoEntity(name = "Room 2", intro = "Voice", type = 1, onlineUserCount = 3), PkEntity(true)),
            ChatRoomEntity(RoomInfoEntity(name = "Room 1", type = 9)),
            ChatRoomEntity(pkStatus = PkEntity(false))
        )
        assertEquals(listOf("Room 2", "Voice", "Sing", "3"), listOf(R.id.tvName, R.id.tvDesc, R.id.tvTag, R.id.tvUserCount).map { rooms.row(0).text(it) })
        assertEquals(View.VISIBLE, rooms.row(0).findViewById<View>(R.id.ivPkTag).visibility)
        assertEquals("Chat", rooms.row(1).text(R.id.tvTag))
        assertEquals(View.GONE, rooms.row(1).findViewById<View>(R.id.ivPkTag).visibility)
        // An entry without its room shows an empty tag.
        assertEquals("", rooms.row(2).text(R.id.tvTag))

        // An `active` value of 1 shows the online marker, and 0 hides it.
        val users = OnlineUserAdapter().rows(UserBean(7, "Mia", active = 1), UserBean(8, "Leo", active = 0))
        assertEquals("ID: 7", users.row(0).text(R.id.tvId))
        assertEquals(View.VISIBLE, users.row(0).findViewById<View>(R.id.llOnlineView).visibility)
        assertEquals(View.GONE, users.row(1).findViewById<View>(R.id.llOnlineView).visibility)

        // The selection is set before the rows bind. Only row 1, whose first value matches the
        // selection, gets the second background.
        val exchange = ExchangePriceAdapter().apply { selectedPrice = PriceEntity(2, 0) }
        val prices = exchange.rows(PriceEntity(1, 100), PriceEntity(2, 500))
        assertEquals("500", prices.row(1).text(R.id.tvPrice))
        assertEquals(R.drawable.x1, shadowOf(prices.row(0).background).createdFromResId)
        assertEquals(R.drawable.wv, shadowOf(prices.row(1).background).createdFromResId)

        // The totals come from the adapter's `details`, not from the bound item, which is empty
        // here.
        val flow = FlowDetailsAdapter().apply { details = FlowDetailsEntity("99.5") }
        val clicks = flow.clicks()
        val flows = flow.rows(FlowDetailsEntity())
        assertEquals("99.5", flows.row(0).text(R.id.tvTotalIncome))
        flows.row(0).findViewById<View>(R.id.tvStartDate).performClick()
        flows.row(0).findViewById<View>(R.id.tvEndDate).performClick()
        // Both date views reach the click listener, in the order they were tapped.
        assertEquals(listOf(R.id.tvStartDate, R.id.tvEndDate), clicks)
    }
}
