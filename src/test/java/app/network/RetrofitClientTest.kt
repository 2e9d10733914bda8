/*
 * Drives every backend service interface through RetrofitClient.create against a local stub
 * started before each test. Served calls are checked for success flags, error messages and stub
 * state. Unserved calls are checked through urlOfUnserved, which expects the stub's 404 and
 * returns the request URL that was actually sent.
 */
package app.network

import com.alsavik.app.chatroom.ChatRoomApi
import com.alsavik.app.chatroom.UserVerificationApi
import com.alsavik.app.chatroom.WalletApi
import com.alsavik.app.entity.AppEventEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import stubs.backend.BackendStub

/**
 * The app's client: it creates every backend service, and its setting points each host at the stub.
 * Under Robolectric like the app (a plain JVM run would load okhttp's TLS platform outside it).
 */
@RunWith(RobolectricTestRunner::class)
class RetrofitClientTest {

    @Before
    fun startBackend() {
        BackendStub.startForApp()
    }

    /** The stub's 404 for a call it doesn't serve still proves the call reached it; returns the URL called. */
    private fun urlOfUnserved(call: suspend () -> Any): okhttp3.HttpUrl = runBlocking {
        try {
            call()
            // AssertionError is not an HttpException, so a call that unexpectedly succeeds escapes
            // the catch and fails the test.
            throw AssertionError("served")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
            // This returns the URL of the raw request, after any host rewriting, rather than the
            // one the interface declares.
            e.response()!!.raw().request.url
        }
    }

    @Test
    fun everyServiceIsCreatedAndReachesTheStub() = runBlocking {
        val app = RetrofitClient.create(AppApi::class.java)
        assertTrue(app.getSystemConfig().isSuccess)
        assertTrue(app.reportAppEvent(AppEventEntity(eventId = "1", name = "dns_resolver")).isSuccess)
        // A report without a name fails with the stub's message instead of throwing.
        assertEquals("event name required", app.reportAppEvent(AppEventEntity()).msg)
        // getLocation returns a Response, so its 404 is read from the response, not caught as an
        // HttpException.
        val location = app.getLocation()
        assertEquals("127.0.0.1", location.raw().request.url.host)
        assertEquals(404, location.code())

        assertTrue(RetrofitClient.create(UserListApi::class.java).getFans(0).isSuccess)
        assertTrue(RetrofitClient.create(PayApi::class.java).getWallet().isSuccess)
        assertTrue(RetrofitClient.create(UserVerificationApi::class.java).getVerificationStatus(10001).data!!.isVerification!!)

        val signIn = RetrofitClient.create(SignInApi::class.java)
        assertTrue(signIn.claimSignIn().isSuccess)
        // The stub keeps state, so a second claim in the same run is refused.
        assertEquals("sign-in already claimed today", signIn.claimSignIn().msg)

        val rooms = RetrofitClient.create(ChatRoomApi::class.java)
        assertEquals(listOf("Room 3"), rooms.getHomeHistory(0, 10).data!!.list!!.map { it!!.room!!.name })
        assertTrue(rooms.enterRoom(hashMapOf("roomId" to "r5")).isSuccess)
        // Entering r5 puts it ahead of Room 3, so history lists the newest room first.
        assertEquals(listOf("Room 5", "Room 3"), rooms.getHomeHistory(0, 10).data!!.list!!.map { it!!.room!!.name })
        assertTrue(rooms.followRoom(hashMapOf("roomId" to "r1")).isSuccess)
        // After following r1, three rooms are followed.
        assertEquals(3, rooms.getFollowedRooms(0, 10).data!!.list!!.size)
        // Only the second home room is checked for a running PK.
        assertEquals(true, rooms.getHomeRooms(0, 10).data!!.list!![1]!!.pkStatus!!.running)
        assertFalse(rooms.getJoinedRooms(0, 10).data!!.hasMore!!)

        urlOfUnserved { RetrofitClient.create(CallApi::class.java).getCallRecords(0) }
        // Dialing posts its form, and the upload token request posts its body.
        urlOfUnserved { RetrofitClient.create(CallApi::class.java).dialCall(mapOf("userId" to 7)) }
        urlOfUnserved { RetrofitClient.create(UserVerificationApi::class.java).getImageUploadToken(hashMapOf("type" to 1)) }
        urlOfUnserved { RetrofitClient.create(MessageApi::class.java).getSystemMessages() }
        urlOfUnserved { RetrofitClient.create(PostApi::class.java).likePost("1") }
        // A full URL passed as the argument is still answered by the stub's 404.
        urlOfUnserved { RetrofitClient.create(PrivatePictureApi::class.java).getPrivatePictureConfig("https://call.sampleapp.example/api/v1/picture/config") }
        // The wallet service's host is also rewritten to the stub on 127.0.0.1.
        assertEquals("127.0.0.1", urlOfUnserved { RetrofitClient.create(WalletApi::class.java).getWallet(10001) }.host)
        // startMatch sends each encoder under its own name.
        val match = urlOfUnserved { RetrofitClient.create(MatchApi::class.java).startMatch(1, "h264", "opus") }
        // The path and both query names confirm each encoder travels under its own parameter.
        assertEquals("/api/v1/match2/start", match.encodedPath)
        assertEquals("h264", match.queryParameter("videoEncoder"))
        assertEquals("opus", match.queryParameter("audioEncoder"))
    }
}
