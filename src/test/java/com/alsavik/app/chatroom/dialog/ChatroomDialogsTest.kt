/*
 * Shows the chat room dialog fragments in a Robolectric activity and drives them through their
 * views. `shown` and `click` both idle the main looper, so the fragment transaction, the view
 * creation and any posted dismissal finish before the next assertion. `isShown` needs the dialog
 * to be showing and the fragment to be added. `checkInput` runs the same typing, limit and confirm
 * checks against all three input dialogs.
 */
package com.alsavik.app.chatroom.dialog

import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.alsavik.call.R
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvp.bean.UserBean
import com.alsavik.app.util.RechargeHelper
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatroomDialogsTest {
    private val activity: AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * `show` commits the fragment transaction later; idling runs it, so `requireView` works
     * straight after.
     */
    private fun <T : DialogFragment> T.shown(): T = apply {
        show(this@ChatroomDialogsTest.activity.supportFragmentManager, javaClass.simpleName)
        ShadowLooper.idleMainLooper()
    }

    private fun DialogFragment.click(id: Int) {
        requireView().findViewById<android.view.View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Both conditions must hold, so a dismissed dialog reads as not shown.
     */
    private val DialogFragment.isShown get() = dialog?.isShowing == true && isAdded

    /** Typing past the limit keeps the first `limit` characters; confirm hands on non-blank text. */
    private fun checkInput(dialog: DialogFragment, limit: Int, onConfirm: () -> String?) {
        val edit = dialog.requireView().findViewById<EditText>(R.id.etContent)
        val counter = dialog.requireView().findViewById<TextView>(R.id.tvNum)
        // The counter reads current length / limit.
        edit.setText("ab")
        assertEquals("2/$limit", counter.text.toString())
        // Five characters over the limit are dropped, leaving exactly `limit` characters.
        edit.setText("x".repeat(limit + 5))
        assertEquals("x".repeat(limit), edit.text.toString())
        assertEquals("$limit/$limit", counter.text.toString())
        // With blank text, confirm must neither call back nor dismiss.
        edit.setText("   ")
        dialog.click(R.id.btnConfirm)
        assertNull(onConfirm())
        assertTrue(dialog.isShown)
        edit.setText("name")
        // The main looper clock moves 600 ms forward before the second confirm click.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        dialog.click(R.id.btnConfirm)
        assertEquals("name", onConfirm())
        assertFalse(dialog.isShown)
    }

    @Test
    fun inputDialogsLimitTextTo20And100AndConfirm() {
        var short: String? = null
        // `withContent` pre-fills the edit text before the dialog is shown.
        val shortDialog = InputDialogShort().withContent("old").apply { onConfirm = { short = it } }.shown()
        assertEquals("old", shortDialog.requireView().findViewById<EditText>(R.id.etContent).text.toString())
        // The short dialog is limited to 20 characters; the long and non-cancelable dialogs to
        // 100.
        checkInput(shortDialog, 20) { short }

        var long: String? = null
        checkInput(InputDialogLong().apply { onConfirm = { long = it } }.shown(), 100) { long }
    }

    @Test
    fun nonCancelableInputIgnoresBackAndCancelCloses() {
        // The pre-filled "hi" is counted at once as 2/100.
        val dialog = NonCancelableInputDialog().withContent("hi").shown()
        assertEquals("2/100", dialog.requireView().findViewById<TextView>(R.id.tvNum).text.toString())
        assertFalse(dialog.isCancelable)
        // Back is pressed on the dialog itself; with `isCancelable` false it must stay open.
        @Suppress("DEPRECATION") dialog.requireDialog().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.isShown)
        dialog.click(R.id.btnCancel)
        assertFalse(dialog.isShown)

        var confirmed: String? = null
        checkInput(NonCancelableInputDialog().apply { onConfirm = { confirmed = it } }.shown(), 100) { confirmed }
    }

    @Test
    fun closableDialogFollowsItsCancelableFlagAndCloseButton() {
        // `dialogCancelable` is set before showing and ends up as the fragment's `isCancelable`.
        // The close button still dismisses the dialog, and a dialog left at its default is
        // cancelable.
        val dialog = ClosableDialog().apply { dialogCancelable = false }.shown()
        assertFalse(dialog.isCancelable)
        dialog.click(R.id.ivClose)
        assertFalse(dialog.isShown)
        assertTrue(ClosableDialog().shown().isCancelable)
    }

    @Test
    fun ruleDialogShowsTheRulesWithinTheScreenMargins() {
        val dialog = RuleDialog().shown()
        assertEquals(activity.getString(R.string.score_rule_content),
            dialog.requireView().findViewById<TextView>(R.id.tvContent).text.toString())
        // The dialog window is as wide as the screen less 38 dp.
        assertEquals(ScreenUtils.getScreenWidth() - SizeUtils.dp2px(38f),
            dialog.requireDialog().window!!.attributes.width)
    }

    @Test
    fun webDialogLoadsItsUrlAndAnswersItsBridgeOnlyOnTheAllowedPage() {
        // A current user is set so that `getUser` has something to serialise.
        MyApplication.getInstance().currentUser = UserBean(id = 10001, nickname = "Mia")
        val url = "https://call.service.example/h5/wallet?tab=1"
        val dialog = WebDialog().withUrl(url).withToken("token-1").shown()
        val webView = dialog.requireView().findViewById<WebView>(R.id.webView)
        val web = shadowOf(webView)
        assertEquals(url, web.lastLoadedUrl)
        // The dialog object itself is registered as the page's JavaScript interface.
        assertSame(dialog, web.getJavascriptInterface("DuomeBridge"))
        // Before any page has started, the bridge returns nothing, even though a token is set.
        assertNull("no page started yet", dialog.getToken())

        // The same URL with a fragment counts as the allowed page, so the token and the user JSON
        // are handed out.
        web.webViewClient.onPageStarted(webView, "$url#top", null)
        assertEquals("token-1", dialog.getToken())
        assertEquals("Mia", JsonParser.parseString(dialog.getUser()).asJsonObject["nickname"].asString)
        // `recharge` starts the recharge screen with type 1 and the "WebActivity" origin.
        dialog.recharge()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(RechargeHelper.SCREEN, intent.component!!.className)
        assertEquals(listOf(1, "WebActivity"), listOf(intent.getIntExtra("type", 0), intent.getStringExtra("from")))

        // Another site, or the same host over another scheme or port, gets nothing from the bridge.
        for (other in listOf("https://other.example/h5/wallet", "http://call.service.example/h5", "https://call.service.example:8443/")) {
            // Each page start re-checks the address, so a foreign page that follows the allowed
            // one loses access again.
            web.webViewClient.onPageStarted(webView, other, null)
            assertNull(other, dialog.getToken())
            assertNull(other, dialog.getUser())
        }
        // `finishForJs` dismisses the dialog once the looper has run.
        dialog.finishForJs()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShown)
    }
}
