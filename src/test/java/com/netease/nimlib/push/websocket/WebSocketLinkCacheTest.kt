/*
 * Checks the WebSocketLinkCache singleton in two ways. LBS answers given to LbsManager fill its
 * weblink list and are saved in BizCache preferences under a key that contains the app key.
 * Connect failures move the current link forward until the list runs out. setUp initialises
 * SdkCache with the app key cache-app-key and feeds an empty answer, which clears links a previous
 * test left in the singleton.
 */
package com.netease.nimlib.push.websocket

import android.content.Context
import android.net.ConnectivityManager
import com.netease.nimlib.SdkCache
import com.netease.nimlib.SdkOptions
import com.netease.nimlib.biz.BizCache
import com.netease.nimlib.push.net.lbs.LbsManager
import com.netease.nimlib.push.net.lbs.LinkAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebSocketLinkCacheTest {
    /**
     * A getter, so every use reads the singleton afresh.
     */
    private val cache get() = WebSocketLinkCache.getInstance()
    private val twoLinks = """{"common":{"weblink":["127.0.0.1:8443","[::1]:9443"]}}"""

    @Before
    fun setUp() {
        SdkCache.init(RuntimeEnvironment.getApplication(), "cache-app-key", SdkOptions())
        cache.onLbsResponse("{}")
    }

    private fun current() = cache.currentLink?.let { LinkAddress.toShortString(it) }

    @Test
    fun lbsAnswerGivesLinksAndIsStoredPerAppKey() {
        LbsManager.getInstance().onLbsResponse(200, twoLinks)
        assertEquals("127.0.0.1:8443", current())
        assertEquals(twoLinks, BizCache.getPreferences().getString("CachedLbsResponse_cache-app-key", null))

        // A 500 answer does not replace the links.
        LbsManager.getInstance().onLbsResponse(500, """{"common":{"weblink":["other:1"]}}""")
        assertEquals("127.0.0.1:8443", current())
        // After an answer with code 0 and no weblink list, no link is current.
        LbsManager.getInstance().onLbsResponse(0, """{"common":{}}""")
        assertNull(current())
    }

    @Test
    fun failuresAdvanceTheIndexUntilExhaustedAndANewAnswerStartsOver() {
        cache.onLbsResponse(twoLinks)
        val first = cache.currentLink
        // A failure reported for a link that isn't current leaves the first link in place.
        cache.onWebLinkConnectFailed(LinkAddress("[::1]:9443"))
        assertEquals("127.0.0.1:8443", current())

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = manager.activeNetworkInfo
        // With no active network, a failure of the current link doesn't advance it either.
        shadowOf(manager).setActiveNetworkInfo(null)
        cache.onWebLinkConnectFailed(first)
        assertEquals("127.0.0.1:8443", current())
        shadowOf(manager).setActiveNetworkInfo(online)

        // Back online, the same failure moves on to the IPv6 link.
        cache.onWebLinkConnectFailed(first)
        assertEquals("[::1]:9443", current())
        cache.onWebLinkConnectFailed(cache.currentLink)
        // Once the last link fails, there is no current link, and a second read is still null.
        assertNull(current())
        assertNull(current())

        // A new answer starts again from the first link.
        cache.onLbsResponse(twoLinks)
        assertEquals("127.0.0.1:8443", current())
    }
}
