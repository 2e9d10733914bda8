/*
 * Checks that SettingsStore round-trips strings, ints, longs and booleans in both init modes. In
 * single-process mode the values go straight to SharedPreferences. In multi-process mode they go
 * through the content provider, which leaves SettingsStore.resolver set. In both modes the values
 * land in the solar_engine_sp file.
 */
package app.solar

import android.content.Context
import app.db.ContentProviderUtils
import app.tracking.AppConfig
import com.reyun.solar.engine.db.SolarEngineContentProvider
import app.tracking.SdkGlobal
import app.tracking.resetSdk
import attribution.AttributionSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSdk()

    private fun init(multiProcess: Boolean) {
        // preInit runs before init, with the key "k" and no other options.
        AttributionSdk.getInstance().preInit(app)
        SdkGlobal.getInstance().init(app, "k", null, AppConfig().apply { supportMultiProcess = multiProcess }, null)
    }

    private fun roundTrip() {
        SettingsStore.putStringValue("account_id", "acc")
        SettingsStore.putIntValue("n", 7)
        SettingsStore.putLongValue("t", 1234567890123L)
        SettingsStore.putBooleanValue("on", true)
        SettingsStore.putBooleanValue("off", false)
        assertEquals("acc", SettingsStore.getStringValue("account_id"))
        assertEquals(7, SettingsStore.getIntValue("n", 0))
        assertEquals(1234567890123L, SettingsStore.getLongValue("t"))
        assertTrue(SettingsStore.getBooleanOrDefault("on", false))
        assertFalse(SettingsStore.getBooleanOrDefault("off", true))
        // A missing long reads as -1, and a missing boolean returns the default it is given.
        assertEquals(-1L, SettingsStore.getLongValue("missing"))
        assertTrue(SettingsStore.getBooleanOrDefault("missing", true))
        // This reads the file directly, proving the int landed in solar_engine_sp whichever path
        // wrote it.
        val stored = app.getSharedPreferences("solar_engine_sp", Context.MODE_PRIVATE)
        assertEquals(7, stored.getInt("n", 0))
    }

    @Test
    fun singleProcessUsesSharedPreferences() {
        init(multiProcess = false)
        assertFalse(SdkGlobal.getInstance().isLifecycleEnabled)
        roundTrip()
        // In single-process mode no resolver is set.
        assertNull(SettingsStore.resolver)
    }

    @Test
    fun multiProcessGoesThroughTheContentProvider() {
        init(multiProcess = true)
        // With multi-process support, init marks the provider as available before any value is
        // written.
        assertTrue(SdkGlobal.getInstance().providerAvailable)
        roundTrip()
        assertNotNull(SettingsStore.resolver)
        // A removal request through the provider clears the key.
        ContentProviderUtils.clearValue(SettingsStore.resolver, "n", SolarEngineContentProvider.UPDATE_INT)
        // After the removal, the getter's default -5 comes back.
        assertEquals(-5, SettingsStore.getIntValue("n", -5))
    }
}
