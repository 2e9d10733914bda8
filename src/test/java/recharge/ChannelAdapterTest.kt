/*
 * Binds two ChannelAdapter rows by hand and checks what each row shows: the checkbox on the
 * selected index, a divider under the first row but not the last, and the server price on both
 * rows. It also reads GooglePayRepository's private productDetailListeners list. A bound row's
 * root tag must appear there, and recycling the row must remove it.
 */
package recharge

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alsavik.app.mvp.bean.RechargeBean
import com.alsavik.app.mvvm.repository.GooglePayRepository
import databinding.ItemChannelBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ChannelAdapterTest {
    /**
     * Every channel costs $9.99, so both rows are expected to show the same price text.
     */
    private fun channel(name: String, google: Boolean) =
        RechargeBean.ChannelBean(RechargeBean.ChannelInfoBean(name, google), RechargeBean.PriceBean("$", BigDecimal("9.99")))

    @Test
    fun rowsShowSelectionDividerAndServerPriceAndDropTheirListenerOnRecycle() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = ChannelAdapter()
        adapter.setData(listOf(channel("Google Pay", true), channel("Card", false)), true)
        adapter.setSelectedItem(RechargeBean.RechargeItemBean(iapProductId = "vip_1_month"))
        // Index 1 selects the Card row.
        adapter.setSelectedIndex(1)
        val parent = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        // Each row is created and bound directly, with no layout pass, so holders[0] and
        // holders[1] stay at positions 0 and 1.
        val holders = (0..1).map { i -> adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) } }
        // Idling runs any work posted during binding before the rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        val rows = holders.map { ItemChannelBinding.bind(it.itemView) }

        assertEquals(listOf(false, true), rows.map { it.ivCheckbox.isSelected })
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.line.visibility })
        // No billing service loads products, so the Google row falls back to the server price too.
        assertEquals(listOf("Google Pay", "Card"), rows.map { it.tvName.text.toString() })
        assertTrue(rows.all { it.tvPrice.text.contains("$9.99") })

        // The list object is read once; the checks below rely on the repository changing this same
        // list in place.
        val listeners = GooglePayRepository::class.java.getDeclaredField("productDetailListeners")
            .apply { isAccessible = true }.get(GooglePayRepository.getInstance()) as List<*>
        // The row's root tag is the listener registered when row 0 was bound.
        assertTrue(rows[0].root.tag in listeners)
        // Recycling row 0 must take its listener back out of the list.
        adapter.onViewRecycled(holders[0])
        assertFalse(rows[0].root.tag in listeners)
    }
}
