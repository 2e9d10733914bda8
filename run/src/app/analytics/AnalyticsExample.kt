package app.analytics

import app.db.DatabaseManager
import attribution.AttributionConfig
import attribution.AttributionSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.analytics.AnalyticsReceiver

/**
 * Starts the analytics SDK the way SplashUI does (AttributionSdk.initialize) against the stub
 * receiver and prints the init codes, the events the receiver got and the rows left stored.
 * Run with `mvn -B test -Dtest=AnalyticsExample` (the name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsExample {
    @Test
    fun run() {
        val receiver = AnalyticsReceiver()
        System.setProperty("attribution.receiver", receiver.start())
        val codes = mutableListOf<Int>()
        val config = AttributionConfig.Builder().setFacebookAppId("example-app").build()
        AttributionSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), "example-key", config) { codes.add(it) }
        repeat(100) { if (receiver.events.isEmpty()) Thread.sleep(100) }
        Thread.sleep(300)
        println("init codes: $codes")
        receiver.events.forEach { println("receiver got: $it") }
        val db = DatabaseManager.getInstance().dbHelper.readableDatabase
        db.rawQuery("SELECT COUNT(*) FROM se_track_event", null).use { it.moveToFirst(); println("rows left in se_track_event: ${it.getInt(0)}") }
        receiver.shutdown()
    }
}
