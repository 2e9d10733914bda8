/*
 * Shows the app's dialogs on a Robolectric AppCompatActivity and checks what their buttons do: the
 * texts set through builders, which clicks dismiss, which only call back, and what each one
 * launches. DialogFragments are added through shown(), which idles the main looper so the
 * fragment's view exists, and are clicked through click(), which idles again so posted dismissals
 * and transactions have finished before the asserts. Tests that reach the network start the
 * backend stub and wait with the waitFor helper from the fm test package. When a test taps a
 * guarded view again within the debounce window, afterInterval() lets the window pass first.
 */
package com.alsavik.app.dialog

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.viewModelScope
import app.alsavik.call.R
import com.alsavik.app.entity.RechargeSignInEntity
import ext.setOnSingleClickListener
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import com.alsavik.app.fm.waitFor
import stubs.backend.BackendStub
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own activity,
     * and dialogs left over from one test never sit in another's fragment manager.
     */
    private val activity: AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * show() only commits a fragment transaction that runs later, so the looper is idled here;
     * without that, requireView() in the later helpers would fail. The tag is the dialog's simple
     * class name.
     */
    private fun <T : DialogFragment> T.shown(): T = apply {
        show(this@DialogsTest.activity.supportFragmentManager, javaClass.simpleName)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Runs the looper after the click, so a dismiss or a new dialog posted by the handler has
     * happened before the next assertion.
     */
    private fun DialogFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Counts a dialog as open only while its window shows and the fragment is still added; a null
     * dialog reads as closed.
     */
    private val DialogFragment.isShown get() = dialog?.isShowing == true && isAdded

    /**
     * Only View.VISIBLE counts; INVISIBLE and GONE both read false.
     */
    private fun DialogFragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** Lets the click debounce interval pass, so the next tap on the same view counts. */
    private fun afterInterval() = ShadowLooper.idleMainLooper(ext.CLICK_INTERVAL_MS, java.util.concurrent.TimeUnit.MILLISECONDS)


    @Test
    fun confirmDialogThemedAndItsButtonCloses() {
        // ConfirmDialog is a plain Dialog rather than a fragment: it shows with no looper step,
        // and its binding is read directly.
        val dialog = ConfirmDialog(activity)
        dialog.show()
        assertTrue(dialog.isShowing)
        // With no text set, the confirm button shows the dialog_ok string.
        assertEquals(activity.getString(R.string.dialog_ok), dialog.binding.btnConfirm.text.toString())
        dialog.binding.btnConfirm.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmDialog2ShowsBuilderTextsAndHandsItselfToConfirm() {
        // The confirm callback must receive the same dialog instance that was shown.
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
        // The right button only runs its callback and leaves the dialog open; the left button,
        // given no callback, dismisses it.
        dialog.click(R.id.btnRight)
        assertEquals(1, right)
        assertTrue(dialog.isShown)
        dialog.click(R.id.btnLeft)
        assertFalse(dialog.isShown)

        // With a left callback given, the left button hands over the dialog instead of closing it.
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

        // setCoin(30) shows as "+30" in tvCoin, and tapping tvConfig closes the dialog.
        val coin = CoinRewardDialog().setCoin(30).shown()
        assertEquals("+30", coin.text(R.id.tvCoin))
        coin.click(R.id.tvConfig)
        assertFalse(coin.isShown)
    }

    @Test
    fun notificationDialogAsksWhenRationaleElseOpensSettings() {
        val app = RuntimeEnvironment.getApplication()
        // With a rationale to show, OK requests POST_NOTIFICATIONS from the activity and opens no
        // settings screen. nextStartedActivity removes what it returns, so the later check sees
        // only the second dialog's launch.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val ask = NotificationPermissionDialog().shown()
        ask.click(R.id.btnOk)
        assertFalse(ask.isShown)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertNotEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app as Application).nextStartedActivity?.action)

        // Without a rationale, OK starts the app notification settings for this package instead;
        // the dialog closes in both cases.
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
        // Two taps at the same instant count once.
        button.performClick()
        button.performClick()
        assertEquals(1, clicks)
        // The clock moves by exactly CLICK_INTERVAL_MS, so a tap at the very end of the interval
        // already counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ext.CLICK_INTERVAL_MS))
        button.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun feedbackDialogSubmitsTheChosenReasonOnceAndShowsTheAward() {
        BackendStub.startForApp()
        var dismissed = 0
        // feedbackText carries the call id call-1, which the server's refusal message later names.
        val dialog = VideoCallFeedbackDialog().apply { feedbackText = "call-1"; onDialogDismissListener = { dismissed++ } }.shown()
        // Not cancelable, so only the dialog's own buttons close it.
        assertFalse(dialog.isCancelable)
        dialog.click(R.id.btnConfirm)
        // An empty child list of the view model scope's Job shows that no request was launched.
        assertTrue("no reason chosen: nothing sent", dialog.commonVM.viewModelScope.coroutineContext[Job]!!.children.none())
        dialog.requireView().findViewById<View>(R.id.tvReason3).performClick()
        // The first confirm tap opened the debounce window, so the clock has to pass it before
        // confirm counts again.
        afterInterval()
        dialog.click(R.id.btnConfirm)
        // Once the stub answers, the award view style2 replaces the reason view style1, showing
        // the stub's 20 coins.
        waitFor { dialog.visible(R.id.style2) }
        assertFalse(dialog.visible(R.id.style1))
        assertEquals(listOf("You got 20 coins", "20"), listOf(dialog.text(R.id.tvTitle2), dialog.text(R.id.tvCoin)))
        // OK closes the dialog and runs the dismiss callback exactly once.
        dialog.click(R.id.btnOk)
        assertFalse(dialog.isShown)
        assertEquals(1, dismissed)

        // The server takes one feedback a call: a second shows its refusal and stays open.
        val again = VideoCallFeedbackDialog().apply { feedbackText = "call-1" }.shown()
        again.requireView().findViewById<View>(R.id.tvReason1).performClick()
        again.click(R.id.btnConfirm)
        // The refusal arrives as a toast carrying the server's message, while the dialog keeps its
        // reason view and stays open.
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("feedback for call call-1 already submitted",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
        assertTrue(again.visible(R.id.style1) && again.isShown)
    }

    @Test
    fun rechargeSignInStyleFollowsTheDayIndexAndOpensTheMonthlySignIn() {
        BackendStub.startForApp()
        // Each open() builds a new dialog with today's award 30 and tomorrow's 40; only the day
        // index varies.
        fun open(index: Int) = RechargeSignInDialog().setSignInInfo(
            RechargeSignInEntity(todayIndex = index, todayAwardAmount = 30, tomorrowAwardAmount = 40)).shown()
        val first = open(0)
        // Day index 0 shows style1 only.
        assertEquals(listOf(true, false, false), listOf(R.id.style1, R.id.style2, R.id.style3).map { first.visible(it) })
        // The first tap on btnOpen shows today's "+30" and relabels the button with R.string.j; a
        // second tap after the interval switches to style2.
        first.click(R.id.btnOpen)
        assertEquals(listOf("+30", activity.getString(R.string.j)), listOf(first.text(R.id.tvCoin1), first.text(R.id.btnOpen)))
        afterInterval()
        first.click(R.id.btnOpen)
        assertTrue(first.visible(R.id.style2) && !first.visible(R.id.style1))
        // Index 6 shows style3, with today's award in its description.
        val last = open(6)
        assertTrue(last.visible(R.id.style3) && !last.visible(R.id.style2))
        assertEquals("+30", last.text(R.id.tvStyle3Desc))

        // A middle index such as 3 shows style2 with today's and tomorrow's awards.
        val middle = open(3)
        assertTrue(middle.visible(R.id.style2))
        assertEquals(listOf("+30", "+40", "Sign in tomorrow to get 40 coins"),
            listOf(R.id.tvTodayCoin, R.id.tvTomorrowCoin, R.id.tvStyle2Desc).map { middle.text(it) })
        // btnOk2 closes this dialog; a SignInDialog is then expected in the activity's fragment
        // manager.
        middle.click(R.id.btnOk2)
        assertFalse(middle.isShown)

        // The monthly sign-in: two days signed in, today's 30 coins claimed through the backend.
        val signIn = activity.supportFragmentManager.findFragmentByTag("SignInDialog") as SignInDialog
        val claim = signIn.requireView().findViewById<Button>(R.id.btnClaim)
        // Claim becomes enabled once the stub's sign-in data arrives: 2 days signed in, +30 today
        // and 40 tomorrow.
        waitFor { claim.isEnabled }
        assertEquals(listOf("Signed in 2 days this month", "+30", "Sign in tomorrow to get 40 coins"),
            listOf(R.id.tvDays, R.id.tvTodayCoin, R.id.tvTomorrowCoin).map { signIn.text(it) })
        signIn.click(R.id.btnClaim)
        // Claiming goes through the backend, raises the count to 3 days and leaves the button
        // disabled.
        waitFor { signIn.text(R.id.tvDays) == "Signed in 3 days this month" }
        assertFalse(claim.isEnabled)
    }

    @Test
    fun rechargeSignInWithoutInfoClosesAndAsksForNotificationsWhenOff() {
        val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With notifications off and no sign-in info set, the dialog closes at once and a
        // NotificationPermissionDialog is added in place of a SignInDialog.
        shadowOf(notifications).setNotificationsEnabled(false)
        val dialog = RechargeSignInDialog().shown()
        assertFalse(dialog.isShown)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("NotificationPermissionDialog") != null)
        assertNull(activity.supportFragmentManager.findFragmentByTag("SignInDialog"))
    }
}
