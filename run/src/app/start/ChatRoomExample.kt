/*
 * Runs a chat room session as a program: main hands ChatRoomLauncher to runLauncher, whose single
 * test drives ChatRoomManager against BackendStub and a ChatRoomRelay. The test fetches room r1
 * through the repository, registers a listener that prints sent and received messages, and joins
 * the room's relay channel. A second OkHttp socket on the same channel reads the outgoing text and
 * injects a reply as Gson JSON. Each step that waits on asynchronous delivery goes through
 * waitUntil, which drains the Robolectric main looper between checks.
 */
package app.start

import android.os.Looper
import app.chatroom.listener.ChatRoomListener
import com.alsavik.app.chatroom.entity.ChatRoomMessageEntity
import com.alsavik.app.chatroom.entity.ChatRoomMicQueueEntity
import com.alsavik.app.chatroom.manager.ChatRoomManager
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.mvp.bean.UserBean
import com.google.gson.Gson
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub
import stubs.chatroom.ChatRoomRelay

/**
 * A chat room session against the stand-ins: enters room r1 from the backend stub with its channel
 * on the relay stub, exchanges a message with another member and closes the room.
 * Run with `mvn -B -q test-compile exec:java -Dexec.mainClass=app.start.ChatRoomExample` (see README).
 */
object ChatRoomExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // runLauncher never returns: it runs the launcher class through JUnitCore and exits the
        // process with 0 or 1.
        runLauncher(ChatRoomLauncher::class.java, "chat room run")
    }
}

@RunWith(RobolectricTestRunner::class)
class ChatRoomLauncher {
    @Test
    fun session() {
        BackendStub.startForApp()
        // use closes the relay when the block ends, also when the test throws.
        ChatRoomRelay().start().use { relay ->
            MyApplication.getInstance().currentUser = UserBean(10001, "Mia")
            val manager = ChatRoomManager.getInstance()
            // runBlocking waits for the suspending call; data!! throws when the backend returns no
            // room, so the test fails before joining any channel.
            val room = runBlocking { manager.repository().enterRoom(hashMapOf("roomId" to "r1")) }.data!!
            manager.addChatRoomListener(object : ChatRoomListener {
                override fun onRefresh() {}
                override fun onReset() = println("room reset")
                override fun onMicSelected(index: Int) {}
                override fun onMuteAll() {}
                override fun onQueueCleared() {}
                override fun onMicQueueChanged(queue: Map<Int, ChatRoomMicQueueEntity>) {}
                override fun onMicsRemoved(micIndexes: List<Int>) {}
                override fun onVolumesChanged(volumes: MutableMap<Int, Float>) {}
                override fun onMessageSent(message: ChatRoomMessageEntity) = println("sent: ${message.text}")
                override fun onMessageReceived(isSelf: Boolean, message: ChatRoomMessageEntity) =
                    println("received from ${message.nickname} (isSelf $isSelf): ${message.text}")
            })
            manager.enterRoom(room, relay.url("r1"))
            println("entered ${manager.getRoomName()} (online ${room.room?.onlineUserCount}), channel ${relay.url("r1")}")

            // Collects each text frame the second socket gets, so the test thread can wait on it
            // with poll.
            val leo = LinkedBlockingQueue<String>()
            val leoSocket = OkHttpClient().newWebSocket(Request.Builder().url(relay.url("r1")).build(), object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { leo.add(text) }
            })
            // Both sockets must be members before sending, or the message could go out before the
            // second socket can receive it.
            waitUntil { relay.memberCount("r1") == 2 }
            manager.sendTextMessage("hello from Mia")
            // poll gives null after 10 seconds without a frame, which then prints as "null".
            println("Leo's socket got: ${leo.poll(10, TimeUnit.SECONDS)}")
            leoSocket.send(Gson().toJson(ChatRoomMessageEntity(10002, "Leo", "hi Mia", System.currentTimeMillis())))
            // Two entries are expected: the message sent plus the reply injected through the
            // second socket.
            waitUntil { manager.getMessages().size == 2 }
            println("messages: ${manager.getMessages().map { "${it.nickname}: ${it.text}" }}")

            manager.closeRoom()
            // After closeRoom only the second socket is left in the channel, so the count drops
            // from 2 to 1.
            waitUntil { relay.memberCount("r1") == 1 }
            println("closed: hasNoRoom=${manager.hasNoRoom()}, messages ${manager.getMessages().size}, channel members ${relay.memberCount("r1")}")
            // 1000 is the WebSocket normal-closure code; null sends no reason.
            leoSocket.close(1000, null)
        }
    }

    /**
     * Checks condition every 20 ms for up to 10 seconds; on timeout it returns without failing,
     * and the following print shows the state that was reached.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            // Robolectric runs main-thread work only when the looper is idled, so without this
            // posted callbacks would never reach the listener.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < deadline)
    }
}
