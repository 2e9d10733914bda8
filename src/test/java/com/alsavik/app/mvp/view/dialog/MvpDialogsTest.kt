/*
 * Checks three dialogs on a Robolectric activity: the star rating dialog, the award dialog and the
 * VIP sign dialog. Star images are compared by the resource id each drawable was created from.
 * What the rating dialog stores is read back from the SPUtils store named by StorageConfig. The
 * fragment dialogs are driven by clicking their views and idling the main looper, so dismissals
 * and follow-up dialogs have been committed before the asserts.
 */
package com.alsavik.app.mvp.view.dialog

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.alsavik.call.R
import com.alsavik.app.dialog.NotificationPermissionDialog
import com.blankj.utilcode.util.SPUtils
import feedback.RatingHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import storage.StorageConfig

@RunWith(RobolectricTestRunner::class)
class MvpDialogsTest {
    private val activity: AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The resource id behind each of the five star images, in order.
     */
    private fun stars(dialog: RatingDialog) = with(dialog.binding) {
        listOf(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5).map { shadowOf(it.drawable).createdFromResId }
    }

    @Test
    fun ratingStarsFillUpToTheChosenOneAndOnlyFiveReachesTheListener() {
        val store = SPUtils.getInstance(StorageConfig.getStorageName())
        var submitted = 0
        val dialog = RatingDialog(activity).setOnSubmitListener { submitted++ }
        dialog.show()
        // Tapping star 3 sets stars 1 to 3 to R.mipmap.mz and stars 4 and 5 to R.mipmap.my, and
        // sets the title to R.string.dk.
        dialog.binding.ivStar3.performClick()
        assertEquals(listOf(R.mipmap.mz, R.mipmap.mz, R.mipmap.mz, R.mipmap.my, R.mipmap.my), stars(dialog))
        assertEquals(activity.getString(R.string.dk), dialog.binding.tvTitle.text.toString())
        // Submitting a rating of 3 closes the dialog without calling the listener, but stores 3
        // under KEY_RATING; rating_count then reads 4.
        dialog.binding.btnOK.performClick()
        assertEquals(0, submitted)
        assertFalse(dialog.isShowing)
        assertEquals(3, store.getInt(RatingHelper.KEY_RATING))
        assertEquals(4, store.getInt("rating_count"))

        // Five stars: every image is R.mipmap.mz, the title is R.string.dj, and submitting calls
        // the listener once.
        val five = RatingDialog(activity).setOnSubmitListener { submitted++ }
        five.show()
        five.binding.ivStar5.performClick()
        assertEquals(List(5) { R.mipmap.mz }, stars(five))
        assertEquals(activity.getString(R.string.dj), five.binding.tvTitle.text.toString())
        five.binding.btnOK.performClick()
        assertEquals(1, submitted)
        assertEquals(5, store.getInt(RatingHelper.KEY_RATING))
    }

    @Test
    fun awardDialogShowsItsAwardAndAsksForNotificationsWhenOff() {
        val fm = activity.supportFragmentManager
        // Award type 1 shows the R.mipmap.nw image.
        val dialog = AwardDialog().setTitle("Daily").setAwardText("+10").setAwardType(1)
        dialog.show(fm)
        ShadowLooper.idleMainLooper()
        val view = dialog.requireView()
        assertEquals("Daily", view.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("+10", view.findViewById<TextView>(R.id.tvAward).text.toString())
        assertEquals(R.mipmap.nw, shadowOf(view.findViewById<ImageView>(R.id.ivAward).drawable).createdFromResId)

        // With notifications off when confirm is tapped, the award dialog is removed and a
        // NotificationPermissionDialog is added.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java))
            .setNotificationsEnabled(false)
        view.findViewById<TextView>(R.id.btnConfirm).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isAdded)
        assertTrue(fm.findFragmentByTag("NotificationPermissionDialog") is NotificationPermissionDialog)
    }

    @Test
    fun vipSignConfirmRunsTheBlockAndContentTapsKeepItOpen() {
        var confirmed = 0
        val fm = activity.supportFragmentManager
        // The companion show takes the block to run on confirm; the dialog is then found by its
        // tag, VipSignDialog.
        VipSignDialog.show(fm) { confirmed++ }
        ShadowLooper.idleMainLooper()
        val dialog = fm.findFragmentByTag("VipSignDialog") as VipSignDialog
        // A tap on the content area must leave the dialog added.
        dialog.requireView().findViewById<android.view.View>(R.id.clPlusContent).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isAdded)
        // tvConfig runs the block once and removes the fragment.
        dialog.requireView().findViewById<TextView>(R.id.tvConfig).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, confirmed)
        assertNull(fm.findFragmentByTag("VipSignDialog"))
    }
}
