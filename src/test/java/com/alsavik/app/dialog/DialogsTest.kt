package com.alsavik.app.dialog

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.alsavik.call.R
import ext.setOnSingleClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity: AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun <T : DialogFragment> T.shown(): T = apply {
        show(this@DialogsTest.activity.supportFragmentManager, javaClass.simpleName)
        ShadowLooper.idleMainLooper()
    }

    private fun DialogFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private val DialogFragment.isShown get() = dialog?.isShowing == true && isAdded

    @Test
    fun confirmDialogThemedAndItsButtonCloses() {
        val dialog = ConfirmDialog(activity)
        dialog.show()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.dialog_ok), dialog.binding.btnConfirm.text.toString())
        dialog.binding.btnConfirm.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmDialog2ShowsBuilderTextsAndHandsItselfToConfirm() {
        var confirmed: ConfirmDialog2? = null
        val dialog = ConfirmDialog2.Builder().setTitle("Title").setContent("Body")
            .setConfirm("Go") { confirmed = it }.build().shown()
        assertEquals(listOf("Title", "Body", "Go"),
            listOf(dialog.text(R.id.tvTitle), dialog.text(R.id.tvContent), dialog.text(R.id.btnConfirm)))
        dialog.click(R.id.btnConfirm)
        assertSame(dialog, confirmed)
        assertTrue("confirm leaves closing to its callback", dialog.isShown)
    }

    @Test
    fun twoButtonDialogLeftDismissesByDefaultRightOnlyCallsBack() {
        var right = 0
        val dialog = TwoButtonDialog.Builder().setTitle("T").setContent("C").setLeft("No")
            .setRight("Yes") { right++ }.build().shown()
        assertEquals("No", dialog.text(R.id.btnLeft))
        dialog.click(R.id.btnRight)
        assertEquals(1, right)
        assertTrue(dialog.isShown)
        dialog.click(R.id.btnLeft)
        assertFalse(dialog.isShown)

        var left: TwoButtonDialog? = null
        val other = TwoButtonDialog.Builder().setLeft("L") { left = it }.build().shown()
        other.click(R.id.btnLeft)
        assertSame(other, left)
        assertTrue(other.isShown)
    }

    @Test
    fun simpleOkAndCoinRewardDialogs() {
        var ok = 0
        val simple = SimpleOkDialog().apply { onOkClickListener = View.OnClickListener { ok++ } }.shown()
        simple.click(R.id.btnOk)
        assertEquals(1, ok)

        val coin = CoinRewardDialog().setCoin(30).shown()
        assertEquals("+30", coin.text(R.id.tvCoin))
        coin.click(R.id.tvConfig)
        assertFalse(coin.isShown)
    }

    @Test
    fun notificationDialogAsksWhenRationaleElseOpensSettings() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val ask = NotificationPermissionDialog().shown()
        ask.click(R.id.btnOk)
        assertFalse(ask.isShown)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertNotEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app as Application).nextStartedActivity?.action)

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false)
        val open = NotificationPermissionDialog().shown()
        open.click(R.id.btnOk)
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertFalse(open.isShown)
    }

    @Test
    fun singleClickDropsTapsWithinTheIntervalOnly() {
        var clicks = 0
        val button = Button(activity)
        button.setOnSingleClickListener { clicks++ }
        button.performClick()
        button.performClick()
        assertEquals(1, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ext.CLICK_INTERVAL_MS))
        button.performClick()
        assertEquals(2, clicks)
    }
}
