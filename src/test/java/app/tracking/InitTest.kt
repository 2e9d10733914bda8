/*
 * Checks SDK start-up under Robolectric: one successful `initialize` through AttributionSdk, and
 * the codes that rejected calls hand to their callback. Before each test the SDK singletons are
 * reset and the `attribution.receiver` system property is cleared. Callback codes go into a list
 * that stays safe to read while callbacks add to it from any thread. `waitFor` polls that list and
 * the database.
 */
package app.tracking

import app.db.DatabaseManager
import attribution.AttributionConfig
import attribution.AttributionSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class InitTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric holds at
     * that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Codes are kept in arrival order, because `initAnswersErrorCodes` compares the whole list.
     */
    private val codes = CopyOnWriteArrayList<Int>()

    @Before
    fun setUp() {
        // Without this, a receiver address set earlier in the process would carry into the next
        // test.
        System.clearProperty("attribution.receiver")
        resetSdk()
    }

    @Test
    fun initSucceedsThroughAttributionSdkAndStoresInstallEvent() {
        // The result is not checked right away; the test polls until code 0 arrives.
        AttributionSdk.getInstance().initialize(app, "key-1", AttributionConfig.Builder().build()) { codes.add(it) }
        assertTrue(waitFor { codes.contains(0) })
        val g = SdkGlobal.getInstance()
        assertTrue(InitState.getInstance().initSuccess)
        assertEquals(32, g.getSessionId().length)
        assertNotNull(g.getLifecycleTracker())
        assertNotNull(DatabaseManager.getInstance().dbHelper)
        // No receiver is configured, so the install event stays stored.
        assertTrue(waitFor { countRows("se_track_event", "trackEventName = '_appInstall' AND state = 0") == 1 })
    }

    @Test
    fun initAnswersErrorCodes() {
        // A null context comes first, so 103 must be the first code recorded.
        SdkGlobal.getInstance().init(null, "k", null, AppConfig()) { codes.add(it) }
        // Without pre-init, SdkGlobal.init refuses even a good key.
        SdkGlobal.getInstance().init(app, "k", null, AppConfig()) { codes.add(it) }
        AttributionSdk.getInstance().initialize(app, "", AttributionConfig.Builder().build()) { codes.add(it) }
        // An enabled custom domain without a receiver address fails the domain check.
        AttributionSdk.getInstance().initialize(app, "k", AttributionConfig.Builder().setReceiverUrl("").build()) { codes.add(it) }
        // The four codes follow call order: null context, no pre-init, empty key, empty receiver
        // address.
        assertEquals(listOf(103, 101, 102, 110), codes)
        // None of the rejected calls may set `initSuccess`.
        assertFalse(InitState.getInstance().initSuccess)
    }
}
