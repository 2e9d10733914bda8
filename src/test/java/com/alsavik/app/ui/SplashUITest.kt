/*
 * Launches SplashUI as a new activity and follows its start-up path: a host lookup through
 * DnsStub, an event reporting that lookup, the config fetch from BackendStub, SDK setup, the
 * splash image, update handling, and routing to login, main or profile completion depending on the
 * token and cached user. setUp starts the backend and the analytics receiver, maps the app's host
 * in DnsStub, clears dnsjava's cache and removes any saved token, so each test starts logged out.
 * Tests change backend state through stub.update, then launch and read the result through
 * runUntil: the short name of the next activity, or null once the expected dialog is shown.
 */
package com.alsavik.app.ui

import android.os.Looper
import androidx.fragment.app.DialogFragment
import app.network.RetrofitClient
import app.tracking.SdkGlobal
import com.alsavik.app.bus.LiveDataBus
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvp.bean.UserBean
import com.alsavik.app.mvp.bean.WelcomeSplashBean
import com.bumptech.glide.R as GlideR
import com.facebook.FacebookSdk
import com.google.gson.JsonParser
import com.blankj.utilcode.util.SPUtils
import dialog.MessageDialog
import dialog.UpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.xbill.DNS.DClass
import org.xbill.DNS.Lookup
import stubs.analytics.AnalyticsReceiver
import stubs.backend.BackendStub
import stubs.dns.DnsStub
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** The splash, started as Android starts the launcher, against the backend, DNS and analytics stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SplashUITest {
    /**
     * Started again in each setUp; the address that start returns goes into the
     * attribution.receiver property.
     */
    private lateinit var receiver: AnalyticsReceiver
    private lateinit var dns: DnsStub
    /**
     * Declared as a getter, so every read returns the current BackendStub.last rather than a value
     * captured once.
     */
    private val stub get() = BackendStub.last

    @Before
    fun setUp() {
        BackendStub.startForApp()
        receiver = AnalyticsReceiver()
        System.setProperty("attribution.receiver", receiver.start())
        // DnsStub answers call.sampleapp.example with 127.0.0.1.
        dns = DnsStub(mapOf("call.sampleapp.example" to "127.0.0.1")).forApp()
        // dnsjava keeps a process-wide cache for each DNS class; clearing the IN cache forces a
        // real query in every test, which the dns.queries check depends on.
        Lookup.getDefaultCache(DClass.IN).clearCache()
        // Removing the token makes logged-out the default; tests that need a login call
        // storeToken.
        SPUtils.getInstance().remove("login_user_token")
    }

    @After
    fun tearDown() {
        dns.close()
        receiver.shutdown()
    }

    /** Runs the splash until it starts a screen or shows [dialog]; returns the started screen's name. */
    private fun SplashUI.runUntil(dialog: Class<out DialogFragment>? = null): String? {
        // 100 rounds with a 100 ms sleep each cap the wait at about 10 seconds plus idle time.
        repeat(100) {
            // Idling runs work posted to the main looper, including results that background calls
            // post back.
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity also consumes the intent; substringAfterLast turns a short class
            // name such as ".ui.LoginUI" into "LoginUI".
            shadowOf(this).nextStartedActivity?.let { return it.component!!.shortClassName.substringAfterLast('.') }
            // A timeout also returns null, so the dialog tests look up the fragment again
            // afterwards.
            if (dialog != null && supportFragmentManager.fragments.any { dialog.isInstance(it) }) return null
            // The sleep gives background threads time to answer between idles.
            Thread.sleep(100)
        }
        return null
    }

    /**
     * setup runs create through resume, so the splash's start-up work begins inside launch.
     */
    private fun launch() = Robolectric.buildActivity(SplashUI::class.java).setup().get()

    /** The login token, as the login screen stores it. */
    private fun storeToken() = SPUtils.getInstance().put("login_user_token", "token-1")

    /**
     * Replaces config.appVersion in the backend's JSON state; latest false marks an available
     * update, and force sets forceUpdate.
     */
    private fun setVersion(latest: Boolean, force: Boolean) = stub.update {
        it.getAsJsonObject("config").add("appVersion", JsonParser.parseString("""{"latest":$latest,"forceUpdate":$force}"""))
    }

    @Test
    fun withoutTokenResolvesUploadsFetchesSetsUpAndRoutesToLogin() {
        // Clearing the Facebook app id, the attribution key and the stored solar_key lets the
        // checks below prove that the splash sets them from the config.
        FacebookSdk.setApplicationId("unset")
        SdkGlobal.getInstance().appKey = null
        SPUtils.getInstance().remove("solar_key")
        val splash = launch()
        assertEquals("LoginUI", splash.runUntil())
        assertTrue(splash.isFinishing)
        // single() requires exactly one event, the dns_resolver report.
        val event = stub.events().single()
        assertEquals("dns_resolver", event["name"].asString)
        // Source "custom" marks an answer from the configured resolver; the next test expects
        // "fallback" instead.
        assertEquals("""{"addresses":["127.0.0.1"],"host":"call.sampleapp.example","source":"custom"}""", event["data"].toString())
        // Exactly one query reached DnsStub, for the app's host.
        assertEquals(listOf("call.sampleapp.example"), dns.queries)
        assertEquals("100000000000001", FacebookSdk.getApplicationId())
        assertTrue(FacebookSdk.isInitialized())
        assertEquals("attribution-key", SdkGlobal.getInstance().appKey)
        assertEquals("attribution-key", SPUtils.getInstance().getString("solar_key"))
        // Glide keeps its request in the view's tag under glide_custom_view_target_tag; the
        // request's private model field holds what it was asked to load.
        val request = splash.getViewBinding().ivWelcome.getTag(GlideR.id.glide_custom_view_target_tag)
        val model = request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
        // RetrofitClient.resolve maps the image URL the same way the app does, so the expected
        // model follows this test's server.
        assertEquals(RetrofitClient.resolve("https://call.service.example/splash.png"), model)
        // Waits up to about 5 seconds for the image to decode; return ends the test early once the
        // image shows.
        repeat(50) {
            if (splash.getViewBinding().ivWelcome.drawable != null) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        assertNotNull("the splash image from the stub shows", splash.getViewBinding().ivWelcome.drawable)
    }

    @Test
    fun unansweredResolversFallBackToTheFixedAddresses() {
        // The replacement DnsStub has an empty map, so the app's query gets no answer.
        dns.close()
        dns = DnsStub(emptyMap()).forApp()
        assertEquals("LoginUI", launch().runUntil())
        val data = stub.events().single()["data"].asJsonObject
        assertEquals("fallback", data["source"].asString)
        // The addresses then come from a fixed list, compared in this order.
        assertEquals("""["203.0.113.10","203.0.113.11","203.0.113.12"]""", data["addresses"].toString())
    }

    @Test
    fun lookupsLeaveTheMainThreadFree() {
        // This resolver hands the query on to the DNS stub only once the splash is up, so a lookup
        // on the main thread would time out and fall back.
        DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { held ->
            held.soTimeout = 5000
            // Points the splash's resolver at the held socket, which receives queries but answers
            // only when this test relays them.
            System.setProperty(SplashUI.DNS_SETTING, "127.0.0.1:${held.localPort}")
            val splash = launch()
            // This receive can start only after launch() has returned; soTimeout limits the wait
            // to 5 seconds.
            val query = DatagramPacket(ByteArray(512), 512).also { held.receive(it) }
            DatagramSocket().use { relay ->
                relay.send(DatagramPacket(query.data, query.length, InetAddress.getByName("127.0.0.1"), dns.address.substringAfter(':').toInt()))
                val answer = DatagramPacket(ByteArray(512), 512).also { relay.receive(it) }
                // Sends the answer back to the address the query came from, so the splash's lookup
                // completes with DnsStub's record.
                held.send(DatagramPacket(answer.data, answer.length, query.socketAddress))
            }
            assertEquals("LoginUI", splash.runUntil())
        }
        // Source "custom" shows the late answer was used, not the fallback list.
        assertEquals("custom", stub.events().single()["data"].asJsonObject["source"].asString)
    }

    @Test
    fun tokenAndCompleteCachedUserRouteToMain() {
        storeToken()
        // A cached user with both nickname and gender, together with a token, routes straight to
        // main.
        MyApplication.getInstance().currentUser = UserBean(nickname = "Mia", gender = "female")
        assertEquals("MainUI", launch().runUntil())
    }

    @Test
    fun incompleteCachedUserIsLoadedThenRoutesToMainOrCompleteProfile() {
        storeToken()
        // A cached user without gender makes the splash load the user from the backend, whose
        // record supplies gender female.
        MyApplication.getInstance().currentUser = UserBean(nickname = "Mia")
        assertEquals("MainUI", launch().runUntil())
        assertEquals("female", MyApplication.getUserInfo()?.gender)

        MyApplication.getInstance().currentUser = null
        // With no cached user, and the backend's first user holding an empty gender, the route is
        // profile completion.
        stub.update { users -> users.getAsJsonArray("users")[0].asJsonObject.addProperty("gender", "") }
        assertEquals("CompleteProfileUI", launch().runUntil())
    }

    @Test
    fun failedUserLoadShowsMessageDialogWhoseRetryLoadsAgain() {
        storeToken()
        // Setting currentUser to 1 makes the user load fail, so the splash stops at MessageDialog.
        stub.update { it.addProperty("currentUser", 1) }
        val splash = launch()
        assertNull(splash.runUntil(MessageDialog::class.java))
        // Restoring 10001 before the retry lets the second load succeed.
        stub.update { it.addProperty("currentUser", 10001) }
        val dialog = splash.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().single()
        dialog.viewBinding.btnAction.performClick()
        assertEquals("MainUI", splash.runUntil())
    }

    @Test
    fun optionalUpdatePostsUpdateAppAndGoesOn() {
        setVersion(latest = false, force = false)
        // Clearing the bus value first means the read below proves that this launch posted it.
        LiveDataBus.with("update_app").value = null
        assertEquals("LoginUI", launch().runUntil())
        // The posted value is the config's appVersion, cast to its bean type.
        val posted = LiveDataBus.with("update_app").value as WelcomeSplashBean.AppVersionBean
        assertEquals(false, posted.forceUpdate)
    }

    @Test
    fun forcedUpdateShowsUpdateDialogAndStays() {
        setVersion(latest = false, force = true)
        val splash = launch()
        assertNull(splash.runUntil(UpdateDialog::class.java))
        val dialog = splash.supportFragmentManager.fragments.filterIsInstance<UpdateDialog>().single()
        // The forced update dialog can't be cancelled, and the splash does not finish.
        assertTrue(!dialog.isCancelable && !splash.isFinishing)
    }

    @Test
    fun failedConfigShowsMessageDialogWhoseRetryFetchesAgain() {
        // configAvailable false makes the config fetch fail, so the splash shows its load-failed
        // dialog.
        stub.update { it.addProperty("configAvailable", false) }
        val splash = launch()
        assertNull(splash.runUntil(MessageDialog::class.java))
        val dialog = splash.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().single()
        assertEquals("Load failed", dialog.viewBinding.tvTitle.text.toString())
        // Making the config available again before the click lets the retry succeed.
        stub.update { it.addProperty("configAvailable", true) }
        dialog.viewBinding.btnAction.performClick()
        assertEquals("LoginUI", splash.runUntil())
        // A non-null app id shows that SDK setup ran after the retry.
        assertNotNull(FacebookSdk.getApplicationId())
    }
}
