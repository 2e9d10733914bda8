/*
 * Drives ChatRoomManager through a whole room session in Robolectric. Before each test it starts
 * the backend stub and a channel relay, fetches a room from the stub through ChatRoomApi,
 * registers a recording listener, and enters the room on the relay's channel for room r1. The
 * listener turns each callback into a short string in events, and assertions test membership in
 * that list, so callback order is not checked. Work reaching the main looper only runs when a test
 * idles it, which is why most calls are followed by idle() or waitFor. After each test, close()
 * releases the manager and stops the relay.
 */
package com.alsavik.app.chatroom.manager

import android.os.Looper
import app.chatroom.listener.ChatRoomListener
import app.network.RetrofitClient
import com.alsavik.app.bus.LiveDataBus
import com.alsavik.app.chatroom.ChatRoomApi
import com.alsavik.app.chatroom.entity.ChatRoomMessageEntity
import com.alsavik.app.chatroom.entity.ChatRoomMicQueueEntity
import com.alsavik.app.chatroom.entity.ChatroomSongEntity
import com.alsavik.app.chatroom.provider.ChatroomMusicPlayer
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvp.bean.UserBean
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendStub
import stubs.chatroom.ChatRoomRelay
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The room session through ChatRoomManager, against the backend stub and the channel relay stub. */
@RunWith(RobolectricTestRunner::class)
class ChatRoomManagerTest {
    /**
     * Obtained from getInstance() rather than built per test; each test enters a room on it in
     * enterRoom and releases it in close.
     */
    private val manager = ChatRoomManager.getInstance()
    private lateinit var relay: ChatRoomRelay
    /**
     * Callback log, with entries such as "mic 3" or "removed [2]"; tests check entries with in, so
     * neither their count nor their order matters.
     */
    private val events = mutableListOf<String>()

    /**
     * Records the callbacks the tests check as strings; onMuteAll and onQueueCleared record
     * nothing, so no test can observe them.
     */
    private val listener = object : ChatRoomListener {
        override fun onRefresh() { events += "refresh" }
        override fun onReset() { events += "reset" }
        override fun onMicSelected(index: Int) { events += "mic $index" }
        override fun onMuteAll() {}
        override fun onQueueCleared() {}
        // The key set prints as a bracketed list of seat indexes, so a queue holding only seat 3
        // logs "queue [3]".
        override fun onMicQueueChanged(queue: Map<Int, ChatRoomMicQueueEntity>) { events += "queue ${queue.keys}" }
        override fun onMicsRemoved(micIndexes: List<Int>) { events += "removed $micIndexes" }
        override fun onVolumesChanged(volumes: MutableMap<Int, Float>) { events += "volumes $volumes" }
        override fun onMessageSent(message: ChatRoomMessageEntity) { events += "sent ${message.text}" }
        // isSelf is part of the entry, so a message from another member logs as "received false"
        // followed by its text.
        override fun onMessageReceived(isSelf: Boolean, message: ChatRoomMessageEntity) { events += "received $isSelf ${message.text}" }
    }

    /**
     * runBlocking lets the suspending ChatRoomApi call run inside a plain JUnit setup method.
     */
    @Before
    fun enterRoom() = runBlocking {
        BackendStub.startForApp()
        relay = ChatRoomRelay().start()
        // The signed-in user has id 10001; the tests later expect this id on relayed messages and
        // this user's nickname in seat 3.
        MyApplication.getInstance().currentUser = UserBean(10001, "Mia")
        // The room comes from the backend stub through the app's Retrofit client, and data!!
        // throws if the response carries none; the room name, start time and pk asserted later
        // come from here.
        val room = RetrofitClient.create(ChatRoomApi::class.java).enterRoom(hashMapOf("roomId" to "r1")).data!!
        manager.addChatRoomListener(listener)
        manager.enterRoom(room, relay.url("r1"))
        // Waits until the relay counts one member in r1, so no test sends anything before the
        // manager's channel is open.
        waitFor { relay.memberCount("r1") == 1 }
    }

    /**
     * Runs after every test, failed ones included, so the manager's room and the relay are
     * released each time.
     */
    @After
    fun close() {
        manager.releaseResources()
        relay.close()
    }

    /**
     * Runs the tasks already due on the paused main looper without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 10 seconds and runs the main looper between polls, so results
     * handed to the looper from socket threads can land.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        // Checks once more after the loop, so a condition that turns true right at the deadline
        // still passes and one that never held fails the test.
        assertTrue(condition())
    }

    @Test
    fun messagesGoThroughTheRoomChannel() {
        // These values come from the stub's enterRoom response: the room name, a positive start
        // time and a pk that is not running.
        assertEquals("Room 1", manager.getRoomName())
        assertFalse(manager.hasNoRoom())
        assertTrue(manager.getStartTime() > 0)
        assertFalse(manager.getPk()!!.running!!)

        // A second member of r1: a raw OkHttp socket that queues every text frame it receives, so
        // the test can see what the relay forwards.
        val other = LinkedBlockingQueue<String>()
        val otherSocket = OkHttpClient().newWebSocket(Request.Builder().url(relay.url("r1")).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { other.add(text) }
        })
        // With two members in the channel, the next message has a receiver besides the manager.
        waitFor { relay.memberCount("r1") == 2 }

        assertTrue(manager.sendTextMessage("hello"))
        idle()
        // The assertion follows a single idle(), so the sender's own message must enter the list
        // without waiting for the relay.
        assertEquals(listOf("hello"), manager.getMessages().map { it.text })
        assertTrue("sent hello" in events)
        // poll waits up to 10 seconds; the frame the other member received must decode as the
        // manager's message with sender id 10001.
        val relayed = Gson().fromJson(other.poll(10, TimeUnit.SECONDS), ChatRoomMessageEntity::class.java)
        assertEquals(10001L, relayed.userId)

        // A message from user 10002, written as the same JSON shape the manager sends, goes
        // through the relay to the manager's socket.
        otherSocket.send(Gson().toJson(ChatRoomMessageEntity(10002, "Leo", "hi Mia", 1)))
        waitFor { manager.getMessages().size == 2 }
        assertEquals("Leo", manager.getMessages()[1].nickname)
        // The listener must report it with isSelf false, since the sender is not the signed-in
        // user 10001.
        assertTrue("received false hi Mia" in events)
        // Close code 1000 is the WebSocket normal closure.
        otherSocket.close(1000, null)
    }

    @Test
    fun micCallsChangeTheSeatsAndAudioState() {
        assertTrue(manager.isRoomEmpty())
        // Taking seat 2 and then seat 3 moves the user instead of seating them twice: one seat
        // stays occupied, seat 2 is emptied, and seat 3 holds the user.
        manager.setMicPosition(2)
        manager.setMicPosition(3)
        idle()
        assertEquals(1, manager.getMicCount())
        // getMicEntry looks a user up by id string; an id with no seat gives key -1.
        assertEquals(3, manager.getMicEntry("10001").key)
        assertEquals(-1, manager.getMicEntry("10002").key)
        assertEquals("Mia", manager.getUserContainer(3).user!!.nickname)
        assertNull(manager.getMicInfo(2))
        // The move fires three callbacks (seat 2 removed, seat 3 selected, a queue holding only
        // seat 3), and all checks them without regard to order.
        assertTrue(listOf("removed [2]", "mic 3", "queue [3]").all { it in events })
        assertTrue(manager.isStreaming() && manager.isMicOpen())

        // Muting closes the mic, while the volume is kept separately: 0.4 is stored and reported
        // per seat as {3=0.4}.
        manager.setMuted(true)
        manager.setMicVolume(0.4f)
        idle()
        assertTrue(manager.isMuted() && !manager.isMicOpen())
        assertEquals(0.4f, manager.getMicVolume())
        assertTrue("volumes {3=0.4}" in events)

        // Seat -1 leaves the seats; streaming stops and the room counts as empty again, with no
        // looper step needed.
        manager.setMicPosition(-1)
        assertFalse(manager.isStreaming())
        assertTrue(manager.isRoomEmpty())
    }

    @Test
    fun musicPlaysTheRoomPlaylistInOrder() = runBlocking {
        // The stub offers three songs, while the room's playlist holds two, in the order Song 2
        // then Song 1.
        assertEquals(3, manager.fetchSongList().size)
        val playlist = manager.fetchPlaylist()
        assertEquals(listOf("Song 2", "Song 1"), playlist.map { it.name })
        // Robolectric's media player plays only sources registered with it; each playlist URL gets
        // a 1000 ms duration and no preparation delay.
        playlist.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.url), ShadowMediaPlayer.MediaInfo(1_000, 0)) }

        val started = mutableListOf<String?>()
        val musicListener = object : ChatroomMusicPlayer.MusicListener {
            override fun onMusicStart(song: ChatroomSongEntity) { started += song.name }
            override fun onMusicComplete(song: ChatroomSongEntity) {}
        }
        manager.setMusicVolume(0.5f)
        // Plays the first playlist entry and registers musicListener, whose onMusicStart appends
        // each started song's name.
        manager.playSongWithListeners(playlist[0], musicListener)
        idle()
        assertTrue(manager.isMusicPlaying())
        assertEquals("Song 2", manager.getCurrentSong()!!.name)
        assertEquals(0.5f, manager.getMusicVolume())

        // Advances the fake clock by 400 ms, so the 1000 ms song reports 400 through both
        // getPlaybackTime and getElapsed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        assertEquals(400, manager.getPlaybackTime())
        assertEquals(400L, manager.getElapsed())

        // At its end the next song of the queue plays; after the last one nothing does.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700))
        // 400 + 700 = 1100 ms passes Song 2's 1000 ms end, so the queue has moved on to Song 1.
        assertEquals("Song 1", manager.getCurrentSong()!!.name)
        manager.removeMusicListener(musicListener)
        // Another 1100 ms runs past Song 1's end; with no next song, playback stops and the
        // current song clears. The listener was removed after Song 1 had already started, so
        // started holds exactly the two names.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1_100))
        assertEquals(listOf<String?>("Song 2", "Song 1"), started)
        assertFalse(manager.isMusicPlaying())
        assertNull(manager.getCurrentSong())
    }

    @Test
    fun minimizeFlagAndServerTime() {
        // A bus channel keyed chat_room_minimize carrying Boolean values.
        val bus = LiveDataBus.with("chat_room_minimize", Boolean::class.java)
        val seen = mutableListOf<Boolean>()
        // Idling before observing and clearing right after drops any value the bus already held,
        // since LiveData replays its latest value to a new observer.
        idle()
        bus.observeForever { seen += it }
        seen.clear()
        manager.minimize()
        // Nothing arrives before idle(), so minimize() hands the value to the main looper instead
        // of delivering it at once.
        assertEquals(listOf<Boolean>(), seen)
        idle()
        assertEquals(listOf(true), seen)
        // The test expects two resetMinimized() calls to yield a single false after the true.
        manager.resetMinimized()
        idle()
        manager.resetMinimized()
        idle()
        assertEquals(listOf(true, false), seen)

        // A server time 60 s ahead gives an offset of at most 60000 ms; the 59000 lower bound
        // allows up to a second between computing the argument and the call.
        manager.syncServerTime(System.currentTimeMillis() + 60_000)
        val offset = manager.serverTimeOffset
        assertTrue(offset in 59_000..60_000)
        // A null server time leaves the offset unchanged.
        manager.syncServerTime(null)
        assertEquals(offset, manager.serverTimeOffset)
    }

    @Test
    fun closeRoomEmptiesTheRoom() {
        // Fills messages, a seat and a song, so closing has something to clear.
        manager.sendTextMessage("bye")
        manager.setMicPosition(1)
        manager.addSong(ChatroomSongEntity(1, "Song"))
        manager.closeRoom()
        idle()
        assertTrue(manager.hasNoRoom())
        assertEquals(0L, manager.getStartTime())
        assertTrue(manager.getMessages().isEmpty() && manager.getMicQueue().isEmpty())
        assertTrue("reset" in events)
        // The manager's socket leaves the relay channel asynchronously, hence waitFor rather than
        // a single check.
        waitFor { relay.memberCount("r1") == 0 }
        // With no room open, sending is refused with false.
        assertFalse(manager.sendTextMessage("after"))
    }
}
