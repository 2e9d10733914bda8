/*
 * Drives VipVM against a MockWebServer whose replies come from BackendStub, checking prices, pay
 * channels, server orders and Google Play purchase handling through the view model's LiveData
 * fields. Each test gets a new server on a free loopback port and points RetrofitClient at it
 * through a system property before any view model is built. Every test follows the same order:
 * call a view model method, settle until its coroutines finish, then read LiveData values or drain
 * the requests the server recorded. Because requests consumes the server's queue, a later call
 * sees only requests made since the previous drain.
 */
package com.alsavik.app.mvvm.vm

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import app.network.RetrofitClient
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvvm.repository.GooglePayRepository
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Job
import okhttp3.mockwebserver.MockWebServer
import com.alsavik.app.fm.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/** VipVM's server pay and Google purchases against the backend stub; Google Play's billing service is absent. */
@RunWith(RobolectricTestRunner::class)
class VipVMTest {
    /**
     * JUnit builds a new test instance for each test, so each test has its own server and its own
     * request queue.
     */
    private val server = MockWebServer()

    @Before
    fun startBackend() {
        // The dispatcher is set before start, so every request, the first included, is answered by
        // BackendStub seeded with SEED.
        server.dispatcher = BackendStub(BackendStub.SEED)
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty(RetrofitClient.SERVER_SETTING, server.url("/").toString())
    }

    /**
     * Shutting down after each test frees the port and stops the server's threads.
     */
    @After
    fun stopBackend() = server.shutdown()

    /** Runs the main looper until [done] holds and the view model's own calls have answered. */
    private fun settle(vm: VipVM, done: () -> Boolean = { true }) =
        waitFor { done() && vm.viewModelScope.coroutineContext[Job]!!.children.none() }

    /**
     * takeRequest with a zero timeout returns null once the queue is empty, and that ends the
     * sequence; the requests taken are removed, so a second call returns only newer ones.
     */
    private fun requests() = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.toList()

    /**
     * Reads the text of the most recent toast from its view's standard message TextView; the !!
     * fails the test if no toast with a view was shown.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Builds a Purchase from raw JSON; the tests below use purchaseState 4 for a pending purchase
     * and 0 for a purchased one.
     */
    private fun purchase(token: String, state: Int) =
        Purchase("""{"productId":"vip_3_months","purchaseToken":"$token","purchaseState":$state}""", "signature")

    /**
     * Each onPurchasesUpdated call below arrives with this result, whose response code is OK.
     */
    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    @Test
    fun pricesConfigAndProductsPostFromTheBackendWithTheExposureLog() {
        val vm = VipVM()
        vm.getPrice()
        vm.getProductList()
        settle(vm)
        assertNotNull(vm.rechargeData.value)
        assertNotNull(vm.vipConfig.value)
        // single() fails if the list holds no product or more than one.
        val product = vm.productListResult.value!!.data!!.list!!.single()
        assertEquals("coins_600", product.iapProductId)
        // channelList[1] is the second channel; toPlainString keeps the BigDecimal as "4.99" and
        // never in exponent form.
        assertEquals("4.99", product.channelList!![1].price!!.money!!.toPlainString())
        // single with a predicate fails unless the metrics path was requested exactly once.
        val log = requests().single { it.path == "/cloud/v1/analysis/pay/metrics/push" }.body.readUtf8()
        // The log body is passed as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(log, log.contains("\"userId\":\"0\"") && log.contains("\"name\":\"eve_price_view\"") && log.contains("\"type\":\"vip\""))
    }

    @Test
    fun payChannelsPostAndAServerErrorReachesTheToast() {
        val vm = VipVM()
        // At an amount of 9.99 the expected channels are Google Pay first, flagged isGooglePay,
        // then Card.
        vm.getPayList("9.99")
        settle(vm)
        val channels = vm.channelListResult.value!!.list!!
        assertEquals(listOf("Google Pay", "Card"), channels.map { it.channel!!.displayName })
        assertTrue(channels[0].channel!!.isGooglePay)
        vm.getSvipPayList("19.99", "3")
        settle(vm)
        // The expected monthly figure equals 19.99 / 3 = 6.663…, kept to two places as 6.66.
        assertEquals("6.66", vm.channelListResult.value!!.list!![1].price!!.vipMonthlyMoney!!.toPlainString())

        // A non-numeric amount gets an error reply; its message must reach the toast, and loading
        // must return to false afterwards.
        vm.getPayList("abc")
        settle(vm)
        assertEquals("invalid money abc", toast())
        assertEquals(false, vm.loading.value)
    }

    @Test
    fun serverBuyAndSvipBuyCreateUnpaidPayments() {
        val vm = VipVM()
        // Payment ids count up on this test's server: the first payment created is order-1 and the
        // next is order-2.
        vm.buy("2", "2", "vip_page")
        settle(vm)
        assertEquals("order-1", vm.payResult.value!!.data!!.paymentId)
        vm.svipBuy("11", "2", "vip_page")
        settle(vm)
        assertEquals("order-2", vm.payResult.value!!.data!!.paymentId)
        // With channel 1 the server creates no payment and answers with a message, read from
        // payResult.msg.
        vm.buy("2", "1", "vip_page")
        settle(vm)
        assertEquals("channel 1 pays through Google Play", vm.payResult.value!!.msg)

        // Unpaid: the status reads so and the user is not refreshed; an unknown payment is toasted.
        vm.getStatus("order-1")
        settle(vm)
        assertEquals(false, vm.payStatus.value!!.success)
        // No user is loaded for an unpaid status, so the application still has no user info.
        assertNull(MyApplication.getUserInfo())
        // order-9 was never created on this server.
        vm.getStatus("order-9")
        settle(vm)
        assertEquals("payment order-9 not found", toast())
    }

    @Test
    fun aGooglePurchaseWithoutTheBillingServiceEndsUnpaid() {
        val vm = VipVM()
        // setup moves the activity through create, start and resume before processPurchases
        // receives it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Google Play's billing service is absent under Robolectric, so the repository has no
        // connection.
        assertFalse(vm.mGooglePayRepository.isConnected())
        vm.processPurchases(activity, "vip_3_months", "vip_page")
        // The default condition waits only for the scope's child jobs; this call also waits until
        // loading has gone back to false.
        settle(vm) { vm.loading.value == false }
        // order-1 is the first payment on this test's server; it stays unpaid, and purchaseSuccess
        // is never set.
        vm.getStatus("order-1")
        settle(vm)
        assertEquals(false, vm.payStatus.value!!.success)
        assertNull(vm.purchaseSuccess.value)
    }

    @Test
    fun aPurchasedPurchaseIsVerifiedOnceAndCreditsTheUser() {
        val vm = VipVM()
        val loading = mutableListOf<Boolean>()
        // observeForever records every loading value in order, including values overwritten before
        // anything could read them.
        vm.loading.observeForever { loading += it }
        vm.svipProcessPurchases(Robolectric.buildActivity(Activity::class.java).setup().get(), "2", "vip_3_months", "vip_page")
        // Waits for the purchase start to end with loading false.
        settle(vm) { loading.lastOrNull() == false }
        // Drains what the purchase start sent, so the emptiness check below sees only requests
        // caused by the pending update.
        requests()

        // A pending purchase is left alone.
        vm.purchasesUpdatedListener.onPurchasesUpdated(ok, listOf(purchase("token-1", 4)))
        settle(vm)
        assertTrue(requests().isEmpty())

        // After the clear, the list holds only the loading values caused by the purchased update:
        // true, then false.
        loading.clear()
        vm.purchasesUpdatedListener.onPurchasesUpdated(ok, listOf(purchase("token-1", 0)))
        settle(vm) { vm.purchaseSuccess.value != null }
        assertEquals(true, vm.purchaseSuccess.value)
        assertEquals(listOf(true, false), loading)
        // Verification posts form data carrying the purchase token and product id.
        assertEquals("token=token-1&productId=vip_3_months", requests().single { it.path == "/api/v1/pay/google/buy" }.body.readUtf8())
        // After verification the application holds user 10001.
        assertEquals(10001L, MyApplication.getInstance().id)

        // The order reads paid, and its status refreshes the user.
        MyApplication.getInstance().currentUser = null
        // With the cached user cleared, the id check below can only pass if the status call loads
        // the user again.
        vm.getStatus("order-1")
        settle(vm)
        assertEquals(true, vm.payStatus.value!!.success)
        assertEquals(10001L, MyApplication.getInstance().id)

        // The same token arrives a second time; the test ends only when purchaseSuccess becomes
        // false, so a repeated token must be reported as a failure.
        vm.purchasesUpdatedListener.onPurchasesUpdated(ok, listOf(purchase("token-1", 0)))
        settle(vm) { vm.purchaseSuccess.value == false }
    }

    @Test
    fun clearingTheViewModelRemovesItsPurchaseListener() {
        // Reads the private listeners list of the repository singleton by reflection, once; the
        // checks below rely on the repository changing this same list object in place.
        val listeners = GooglePayRepository::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(GooglePayRepository.getInstance()) as List<*>
        val store = ViewModelStore()
        // Creating the view model through ViewModelProvider ties it to store, so store.clear()
        // runs its onCleared.
        val vm = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[VipVM::class.java]
        assertTrue(vm.purchasesUpdatedListener in listeners)
        store.clear()
        assertFalse(vm.purchasesUpdatedListener in listeners)
    }
}
