/*
 * Checks what SDK init hands on to its helpers. Network type follows the network callbacks. The
 * settings sync runs only once its stored time has passed. A flush sends stored events once a
 * sender is set. The distinct id is derived from the Android ID, stored and reported. Each test
 * starts from a fresh init with no receiver url, after the install has been tracked.
 */
package app.tracking

import android.Manifest
import android.net.NetworkCapabilities
import android.provider.Settings
import android.telephony.TelephonyManager
import app.network.NetworkSender
import app.network.NetworkTask
import app.solar.OsUtil
import app.solar.PresetProperties
import app.solar.SettingsStore
import attribution.AttributionSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.analytics.AnalyticsReceiver

/** What init hands on: network type, settings sync and flush, the distinct id. */
@RunWith(RobolectricTestRunner::class)
class HandOnTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val codes = mutableListOf<Int>()

    @Before
    fun setUp() {
        resetSdk()
        AttributionSdk.getInstance().preInit(app)
        SdkGlobal.getInstance().init(app, "k", null, AppConfig(), null)
        // Waiting for the install flag ensures init's background work has finished before a test
        // begins.
        assertTrue(waitFor { SettingsStore.getBooleanOrDefault("install_tracked", false) })
    }

    /**
     * This builds shadow NetworkCapabilities that carry just one transport type.
     */
    private fun capabilities(transport: Int) = ShadowNetworkCapabilities.newInstance()
        .also { shadowOf(it).addTransportType(transport) }

    @Test
    fun networkTypeFollowsTheNetwork() {
        val listener = NetworkChangeListener()
        listener.onCapabilitiesChanged(null, capabilities(NetworkCapabilities.TRANSPORT_WIFI))
        assertTrue(waitFor { PresetProperties.get("_network_type") == 9 })
        // Losing the network sets type 0 immediately, without waiting.
        listener.onLost(null)
        assertEquals(0, PresetProperties.get("_network_type"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        listener.onCapabilitiesChanged(null, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR))
        // Cellular reports the telephony type, so READ_PHONE_STATE is granted and LTE is set
        // first; LTE maps to 4.
        assertTrue(waitFor { PresetProperties.get("_network_type") == 4 })
        assertEquals(4, listener.networkType)
    }

    @Test
    fun syncRunsOnlyWhenItsTimeHasCome() {
        val config = SdkGlobal.getInstance().configLoader
        config.uploadBatchSize = 20
        // Init's own sync set the next time; a stored time already past lets the sync run.
        SettingsStore.putLongValue("setting_request_time", 0)
        RequestScheduler.getInstance().syncSettings()
        // The sync copies the batch size and pushes the next request time into the future.
        assertEquals(20, SettingsStore.getIntValue("upload_batch_size", 0))
        assertTrue(SettingsStore.getLongValue("setting_request_time") > System.currentTimeMillis())
        config.uploadBatchSize = 30
        RequestScheduler.getInstance().syncSettings()
        // Because the next time is now in the future, this sync does not run and the stored 20
        // stays.
        assertEquals(20, SettingsStore.getIntValue("upload_batch_size", 0))
    }

    @Test
    fun flushSendsPendingEvents() {
        // Init had no receiver, so its install event waits in the table.
        assertTrue(waitFor { countRows("se_track_event") == 1 })
        val receiver = AnalyticsReceiver()
        // This swaps in a sender that points at the new receiver; the pending row stays where it
        // is.
        SdkGlobal.getInstance().sender = NetworkSender(NetworkTask(true, receiver.start()))
        RequestScheduler.getInstance().flushSettings()
        assertTrue(waitFor { receiver.names() == listOf("_appInstall") && countRows("se_track_event") == 0 })
        receiver.shutdown()
    }

    @Test
    fun distinctIdComesFromTheAndroidIdAndIsStored() {
        SdkGlobal.getInstance().initCallback = InitCallback { codes.add(it) }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        OsUtil.initDistinctId()
        val first = SettingsStore.getStringValue("distinct_id")
        // A successful distinct id init reports code 0 once.
        assertEquals(listOf(0), codes)
        assertEquals(first, SdkGlobal.getInstance().sdkInfo.distinctId)
        // An id derived from the Android ID is stored with type 1001.
        assertEquals(1001, SettingsStore.getIntValue("distinct_id_type", 0))
        assertEquals(mapOf<Any, Any>("distinctId" to first, "distinctIdType" to 1001), OsUtil.getDistinctIdInfo())
        OsUtil.initDistinctId()
        // A second init with the same Android ID keeps the stored id.
        assertEquals(first, SettingsStore.getStringValue("distinct_id"))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "other")
        OsUtil.initDistinctId()
        // A changed Android ID produces a new stored id.
        assertNotEquals(first, SettingsStore.getStringValue("distinct_id"))
    }
}
