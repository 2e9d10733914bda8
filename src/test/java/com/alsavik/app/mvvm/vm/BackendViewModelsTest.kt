/*
 * Runs each view model's calls against the backend stub through the app's own client and reads the
 * results from their LiveData. A call counts as finished when the view model's scope has no child
 * jobs left, and settle() waits for that while running the main looper. Both outcomes are checked:
 * the data the stub returns on success, and the server's refusal text carried in msg on failure.
 * For several calls, the user held by MyApplication decides which user the stub sees.
 */
package com.alsavik.app.mvvm.vm

import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alsavik.app.fm.waitFor
import com.alsavik.app.chatroom.vm.FamilyVM
import com.alsavik.app.entity.AppEventEntity
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvp.bean.UserBean
import com.base.common.base.BaseApplication
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStub
import java.net.ServerSocket

/** The view models over the backend, driven against the stub through the app's own client. */
@RunWith(RobolectricTestRunner::class)
class BackendViewModelsTest {

    @Before
    fun startBackend() {
        BackendStub.startForApp()
    }

    /** Runs the main looper until every call the view model launched has answered. */
    private fun settle(vm: ViewModel) = waitFor { vm.viewModelScope.coroutineContext[Job]!!.children.none() }

    @Test
    fun myVmLoadsUserWalletRoleAndCustomerService() {
        val vm = MyVM()
        // Before a user is loaded the id is 0: the server refuses both, and its reason reaches msg.
        vm.getUserRole()
        vm.customerService()
        settle(vm)
        assertEquals("user 0 not found", vm.getUserRoleLiveData().value!!.msg)
        // While both calls fail, the role reads as unverified and the customer service value stays
        // null.
        assertFalse(vm.isChatroomVerified())
        assertNull(vm.getCustomerServiceLiveData().value)

        // Loading the user stores id 10001 on MyApplication, after which the same two calls
        // succeed.
        vm.getUser()
        vm.getWallet()
        settle(vm)
        assertEquals("Mia", vm.getUserLiveData().value!!.data!!.user!!.nickname)
        assertEquals(10001L, MyApplication.getInstance().id)
        assertNotNull(vm.getWalletLiveData().value)
        vm.getUserRole()
        vm.customerService()
        settle(vm)
        assertTrue(vm.isChatroomVerified())
        assertNotNull(vm.getCustomerServiceLiveData().value)
    }

    @Test
    fun settingVmReadsTheSignedInUsersRole() {
        val vm = SettingVM()
        // With no signed-in user the role is unverified and no anchor status is set; user 10001 is
        // verified with status 2, and user 10002 is unverified with status 0.
        vm.fetchUserRole()
        settle(vm)
        assertFalse(vm.isChatroomVerified)
        assertNull(vm.anchorVerificationStatus)

        MyApplication.getInstance().currentUser = UserBean(id = 10001)
        vm.fetchUserRole()
        settle(vm)
        assertTrue(vm.isChatroomVerified)
        assertEquals(2, vm.anchorVerificationStatus)

        MyApplication.getInstance().currentUser = UserBean(id = 10002)
        vm.fetchUserRole()
        settle(vm)
        assertFalse(vm.isChatroomVerified)
        assertEquals(0, vm.anchorVerificationStatus)
    }

    @Test
    fun splashVmAppliesTheConfigOnlyOnSuccess() {
        val vm = SplashVM()
        // Snapshots are allowed beforehand, so the test can see whether a config turns them off.
        BaseApplication.setAllowSnapshot(true)
        // Binding and then closing a ServerSocket yields a port nothing listens on, so the config
        // request fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("alsavik.server", "http://127.0.0.1:$closedPort/")
        vm.fetchSystemConfig()
        settle(vm)
        val failed = vm.getSystemConfig().value!!
        assertFalse(failed.isSuccess)
        assertTrue(failed.msg!!.contains("127.0.0.1"))
        // A failed fetch leaves snapshots allowed.
        assertTrue(BaseApplication.snapshotAllowed)

        // startForApp runs again, so the following calls reach the stub.
        BackendStub.startForApp()
        vm.uploadEvent(AppEventEntity(eventId = "1", name = "dns_resolver"))
        vm.fetchSystemConfig()
        vm.fetchUser()
        settle(vm)
        assertEquals("100000000000001", vm.getSystemConfig().value!!.data!!.facebookAppId)
        // The successful config turns snapshots off.
        assertFalse(BaseApplication.snapshotAllowed)
        assertEquals("female", vm.userLiveData.value!!.data!!.user!!.gender)
    }

    @Test
    fun followVmPagesFollowsAndFansByOffset() {
        val vm = FollowVM()
        // Offset 0 gives a full page of 20 with more to come; offset 20 gives the last five ids,
        // 10022 to 10026, with hasMore false, 25 follows in all.
        vm.loadFollows(0)
        settle(vm)
        val first = vm.followLiveData.value!!.data!!
        assertEquals(20, first.list!!.size)
        assertEquals(true, first.hasMore)
        vm.loadFollows(20)
        settle(vm)
        val second = vm.followLiveData.value!!.data!!
        assertEquals(listOf(10022L, 10023L, 10024L, 10025L, 10026L), second.list!!.map { it.id })
        assertEquals(false, second.hasMore)

        vm.loadFans(0)
        settle(vm)
        assertEquals(12, vm.fansLiveData.value!!.data!!.list!!.size)
        // A negative offset is refused, with "invalid offset -1" in msg.
        vm.loadFans(-1)
        settle(vm)
        assertFalse(vm.fansLiveData.value!!.isSuccess)
        assertEquals("invalid offset -1", vm.fansLiveData.value!!.msg)
    }

    @Test
    fun familyVmPagesFamiliesAndJoinsOne() {
        val vm = FamilyVM()
        // The first page holds PAGE_SIZE families, with more to come.
        vm.loadFamilyList(0)
        settle(vm)
        val page = vm.family.value!!.data!!
        assertEquals(FamilyVM.PAGE_SIZE, page.list!!.size)
        assertEquals(true, page.hasMore)
        val joined = page.list!!.first().id

        // A joined family leaves the recommendations; joining it again is refused with a toast.
        vm.joinFamily(joined)
        settle(vm)
        vm.loadFamilyList(0)
        settle(vm)
        assertNotEquals(joined, vm.family.value!!.data!!.list!!.first().id)
        vm.joinFamily(joined)
        settle(vm)
        // An extra idle lets the toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("already a member of family $joined", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)

        // Offset 20 returns the last 3 families, and hasMore is false.
        vm.loadFamilyList(20)
        settle(vm)
        assertEquals(3, vm.family.value!!.data!!.list!!.size)
        assertEquals(false, vm.family.value!!.data!!.hasMore)
    }

    @Test
    fun commonVmPostsTheFeedbackAwardOnce() {
        val vm = CommonVM()
        // The first feedback for call-1 earns 20 gold; a second one, even with another reason, is
        // refused with the server's message.
        vm.submitFeedback("call-1", 2)
        settle(vm)
        assertEquals(20, vm.feedbackAward().value!!.data!!.goldBonus)
        vm.submitFeedback("call-1", 3)
        settle(vm)
        assertFalse(vm.feedbackAward().value!!.isSuccess)
        assertEquals("feedback for call call-1 already submitted", vm.feedbackAward().value!!.msg)
    }
}
