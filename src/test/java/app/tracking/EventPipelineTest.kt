/*
 * Runs the event pipeline end to end against a local analytics receiver. Init reports the install,
 * events are stored in se_track_event, sent, and then deleted. Refused batches are marked state 3
 * and retried until the receiver accepts them. Debug events with no receiver stay in their own
 * table. resetSdk clears global SDK state before each test.
 */
package app.tracking

import android.app.Activity
import app.event.TrackEventType
import app.solar.AppUtils
import attribution.AttributionConfig
import attribution.AttributionSdk
import com.reyun.solar.engine.tracker.TrackEvent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.analytics.AnalyticsReceiver

@RunWith(RobolectricTestRunner::class)
class EventPipelineTest {
    private val receiver = AnalyticsReceiver()
    /**
     * This collects the codes passed to initialize's callback.
     */
    private val codes = mutableListOf<Int>()

    @Before
    fun setUp() = resetSdk()

    @After
    fun tearDown() = receiver.shutdown()

    /**
     * The default url starts the receiver on each call. A null url skips setReceiverUrl, leaving
     * the SDK with no receiver.
     */
    private fun start(debug: Boolean = false, url: String? = receiver.start()) {
        val config = AttributionConfig.Builder().setDebug(debug).apply { if (url != null) setReceiverUrl(url) }.build()
        AttributionSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), "key-2", config) { codes.add(it) }
    }

    private fun track(name: String) = SdkGlobal.getInstance().eventTracker
        .track(TrackEvent(TrackEventType.CUSTOM, name, JSONObject().put("price", 5)))

    @Test
    fun eventsAreStoredSentAndRemovedAndFailedBatchesRetried() {
        start()
        // The install event is the first event sent, with no others before it.
        assertTrue(waitFor { receiver.names() == listOf("_appInstall") })
        val install = receiver.events[0]
        assertEquals("key-2", install.getString("_appkey"))
        assertEquals(SdkGlobal.getInstance().getSessionId(), install.getString("_session_id"))
        // Once sent, the event's row is deleted.
        assertTrue(waitFor { countRows("se_track_event") == 0 })

        // The lifecycle tracker reports the app's first started activity.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(waitFor { receiver.names().contains("_appStart") })

        // The receiver refuses the next 100 batches, far more than the retries checked here.
        receiver.failNext = 100
        track("buy")
        // A refused batch is kept and marked for retry, then sent again once the receiver takes it.
        assertTrue(waitFor { countRows("se_track_event", "state = 3 AND trackEventName = 'buy'") == 1 })
        // The sender's retry count rises while the receiver refuses.
        assertTrue(waitFor { SdkGlobal.getInstance().sender.retryPolicy.retryCount > 0 })
        receiver.failNext = 0
        assertTrue(waitFor { receiver.names().contains("buy") })
        assertTrue(waitFor { countRows("se_track_event") == 0 })
        // The price property arrives as a top-level field of the sent event.
        assertEquals(5, receiver.events.last().getInt("price"))
        // A successful send resets the retry count to 0.
        assertEquals(0, SdkGlobal.getInstance().sender.retryPolicy.retryCount)
    }

    @Test
    fun impressionWithoutAdEcpmCountsItAsZero() {
        val event = TrackEvent(TrackEventType.CUSTOM, "imp", null).apply { predefinedData = JSONObject().put("_event_id", "e1") }
        val json = AppUtils.buildPredefinedEventJson(event)!!
        assertEquals("e1", json.getString("_event_id"))
        // With no ecpm in predefinedData, the built JSON still carries _ad_ecpm as 0.0.
        assertEquals(0.0, json.getDouble("_ad_ecpm"), 0.0)
    }

    @Test
    fun debugEventsGoToTheDebugTableAndStayWithoutReceiver() {
        start(debug = true, url = null)
        track("debug_buy")
        assertTrue(waitFor { countRows("se_debug_track_event", "trackEventName = 'debug_buy'") == 1 })
        // Debug events never enter se_track_event.
        assertEquals(0, countRows("se_track_event"))
    }
}
