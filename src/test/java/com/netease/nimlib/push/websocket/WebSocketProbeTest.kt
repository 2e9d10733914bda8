/*
 * Runs WebSocket login probes from WebSocketProbeScheduler against an ImLinkServer on a local
 * port, reading each outcome from the events EventReporter hands to the listener set in setUp.
 * answer feeds a weblink list through LbsManager; probe schedules one probe and waits up to 20
 * seconds for its report. The report's code carries the outcome: -1 for a dead link, the reply
 * header code, a server close code, -3 or -4 for the GARBAGE and SILENT faults, and -2 when the
 * login packet can't be queued. tearDown stops the scheduler, drops the listener, sets the probe
 * timeout back to 15000 ms and closes the server, since that SDK state is process-wide.
 */
package com.netease.nimlib.push.websocket

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.netease.nimlib.SdkCache
import com.netease.nimlib.SdkOptions
import com.netease.nimlib.abtest.AbTestConfig
import com.netease.nimlib.monitor.EventReporter
import com.netease.nimlib.monitor.event.LoginEventModel
import com.netease.nimlib.push.net.lbs.LbsManager
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemClock
import stubs.im.ImLinkServer

@RunWith(RobolectricTestRunner::class)
class WebSocketProbeTest {
    /**
     * The server is built with APP_KEY only; a probe under another app key gets code 403.
     */
    private val server = ImLinkServer(setOf(APP_KEY)).start()
    /**
     * A blocking queue lets the test thread wait for reports that arrive from probe threads.
     */
    private val reports = LinkedBlockingQueue<EventReporter.Event>()
    private val scheduler = WebSocketProbeScheduler()

    @Before
    fun setUp() {
        SdkCache.init(RuntimeEnvironment.getApplication(), APP_KEY, SdkOptions())
        EventReporter.setListener { reports.add(it) }
        WebSocketLinkCache.getInstance()
    }

    @After
    fun tearDown() {
        scheduler.stop()
        EventReporter.setListener(null)
        AbTestConfig.setWebSocketProbeTimeout(15_000)
        server.close()
    }

    private fun answer(vararg links: String) = LbsManager.getInstance().onLbsResponse(200,
        JSONObject().put("common", JSONObject().put("weblink", JSONArray(links.toList()))).toString())

    private fun probe(): EventReporter.Event {
        scheduler.scheduleProbe(LoginEventModel(mapOf("code" to 200)))
        // poll returns null after 20 seconds, and !! then fails the test.
        return reports.poll(20, TimeUnit.SECONDS)!!
    }

    /**
     * Binding port 0 finds a free port; closing the socket straight away leaves an address where
     * connections are refused.
     */
    private fun deadAddress() = "localhost:" + ServerSocket(0).use { it.localPort }

    @Test
    fun replyHeaderCodeIsReportedAndFailureMovesToTheNextLink() {
        // The dead address comes first, so the first probe reports -1 and the cache moves on to
        // the server's link.
        answer(deadAddress(), server.address)
        assertEquals(-1, probe().code)
        val success = probe()
        // A reply header code of 200 is reported as -200 with success false, and the detail
        // contains resCode=200.
        assertEquals(-200, success.code)
        assertEquals(false, success.success)
        assertTrue(success.detail, success.detail.contains("resCode=200"))
        // The server's link stays current after the successful probe.
        assertEquals(server.address, WebSocketLinkCache.getInstance().currentLink.let { "${it.host}:${it.port}" })

        // Re-initialising with an app key the server doesn't know makes the login probe report
        // 403.
        SdkCache.init(RuntimeEnvironment.getApplication(), "unknown-key", SdkOptions())
        assertEquals(403, probe().code)
    }

    @Test
    fun closeBadReplyTimeoutAndRefusedSendAreReported() {
        // A 1-second probe timeout keeps the SILENT case short.
        AbTestConfig.setWebSocketProbeTimeout(1_000)
        // Each fault is paired with its expected code: CLOSE gives the server's CLOSE_REFUSED,
        // GARBAGE gives -3, SILENT gives -4.
        for ((fault, code) in listOf(ImLinkServer.Fault.CLOSE to ImLinkServer.CLOSE_REFUSED,
                ImLinkServer.Fault.GARBAGE to -3, ImLinkServer.Fault.SILENT to -4)) {
            server.fault = fault
            answer(server.address)
            assertEquals(fault.name, code, probe().code)
        }
        // A login packet over OkHttp's 16 MiB send queue can't be queued.
        server.fault = ImLinkServer.Fault.NONE
        // 17 shl 20 makes a 17 MiB app key, which pushes the login packet past the 16 MiB limit.
        SdkCache.init(RuntimeEnvironment.getApplication(), "k".repeat(17 shl 20), SdkOptions())
        answer(server.address)
        assertEquals(-2, probe().code)
    }

    @Test
    fun controllerSkipsStaleAndNetworkChangedTasks() {
        answer(server.address)
        val controller = WebSocketTaskController()
        val stale = WebSocketScheduledTask(LoginEventModel(mapOf("task" to "stale")))
        // stale was created before the clock moved, so by submission it is one millisecond past
        // the maximum probe delay.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AbTestConfig.getWebSocketProbeMaxDelay() + 1))
        setNetwork(ConnectivityManager.TYPE_WIFI)
        val onWifi = WebSocketScheduledTask(LoginEventModel(mapOf("task" to "wifi")))
        // onWifi was created on Wi-Fi and is submitted after the switch to mobile.
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        controller.submit(stale)
        controller.submit(onWifi)
        // Only fresh passes both the age check and the network check.
        controller.submit(WebSocketScheduledTask(LoginEventModel(mapOf("task" to "fresh"))))
        // One thread runs the tasks in order: the first report is the first task that ran.
        val first = reports.poll(20, TimeUnit.SECONDS)!!
        assertTrue(first.detail, first.detail.contains("\"task\":\"fresh\""))
        controller.shutdown()
    }

    private fun setNetwork(type: Int) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Makes a connected NetworkInfo of the given type the active network of the shadowed
        // ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }

    companion object {
        const val APP_KEY = "test-app-key"
    }
}
