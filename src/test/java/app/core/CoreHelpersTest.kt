/*
 * Covers the core helpers. The logger writes to a swappable sink only while logging is enabled.
 * The retry policy allows a fixed number of retries. The throwable strategy adds suppressed
 * exceptions, and the random source depends on the SDK level. LogConfig is global, so each test
 * restores it afterwards.
 */
package app.core

import app.compat.ThrowableStrategy
import app.log.LogConfig
import app.log.LogSink
import app.log.LogcatLogger
import app.log.Logger
import app.sdk.SdkExtensionHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import platform.ModernRandom
import random.SdkAwareRandom
import retry.RetryPolicy

@RunWith(RobolectricTestRunner::class)
class CoreHelpersTest {
    private class RecordingSink : LogSink {
        val lines = mutableListOf<String>()
        override fun debug(tag: String, msg: String) { lines += "D/$tag $msg" }
        override fun error(tag: String, msg: String?, error: Throwable?) { lines += "E/$tag $msg ${error?.javaClass?.simpleName}" }
        override fun warn(tag: String, msg: String) { lines += "W/$tag $msg" }
        override fun info(tag: String, msg: String) { lines += "I/$tag $msg" }
    }

    /**
     * This resets logging to disabled with the logcat sink, so state a test changed cannot leak
     * into the next one.
     */
    @After
    fun restore() {
        LogConfig.isEnabled = false
        LogConfig.sink = LogcatLogger()
    }

    @Test
    fun loggerWritesOnlyWhileEnabledAndPassesNullMessagesOn() {
        val sink = RecordingSink()
        LogConfig.sink = sink
        // Logging starts disabled, so nothing is recorded.
        Logger.debug("T", "dropped")
        LogConfig.isEnabled = true
        Logger.debug("T", "d")
        Logger.warn("T", "w")
        // With only a message and no throwable, the error line records "null" for the throwable's
        // class.
        Logger.logError("T", "e")
        Logger.logThrowable("T", IllegalStateException())
        assertEquals(listOf("D/T d", "W/T w", "E/T e null", "E/T null IllegalStateException"), sink.lines)
        // A null sink drops writes without throwing.
        LogConfig.sink = null
        Logger.info("T", "nowhere")
        assertEquals(4, sink.lines.size)
    }

    @Test
    fun logcatSinkReachesAndroidLog() {
        LogConfig.isEnabled = true
        Logger.info("CoreTag", "hello")
        assertTrue(ShadowLog.getLogsForTag("CoreTag").any { it.msg == "hello" })
    }

    @Test
    fun retryPolicyAllowsFourRetriesOnlyWhenEnabled() {
        val policy = RetryPolicy()
        assertFalse(policy.shouldRetry())
        policy.setEnabled(true)
        repeat(4) {
            assertTrue(policy.shouldRetry())
            policy.incrementRetryCount()
        }
        assertFalse(policy.shouldRetry())
        // After reset, shouldRetry is false and the count is 0, so reset also turns the policy
        // off; a zeroed count alone would still allow retries.
        policy.reset()
        assertFalse(policy.shouldRetry())
        assertEquals(0, policy.retryCount)
    }

    @Test
    fun strategiesSuppressAndPickTheModernRandomOnNewSdk() {
        val cause = RuntimeException("cause")
        val extra = IllegalArgumentException("extra")
        ThrowableStrategy().addSuppressed(cause, extra)
        assertSame(extra, cause.suppressed.single())

        // Under Robolectric's SDK level, SdkAwareRandom picks ModernRandom.
        val random = SdkAwareRandom().createRandom()
        assertTrue(random is ModernRandom)
        repeat(100) { assertTrue(random.nextInt(5) in 0 until 5) }
        // Three bits give values from 0 to 7.
        assertTrue(random.nextBits(3) in 0..7)
    }

    @Test
    fun sdkExtensionVersionIsReadOnApi30AndUp() {
        // The extension version is compared with the platform's own value for extension 1000000.
        assertEquals(android.os.ext.SdkExtensions.getExtensionVersion(1000000), SdkExtensionHelper.getSdkExtensionVersion())
    }
}
