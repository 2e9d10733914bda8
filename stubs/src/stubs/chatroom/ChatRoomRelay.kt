// Stand-in for the chat rooms' message channel server, which can't be had here (see the class comment).
package stubs.chatroom

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stand-in for the chat rooms' message channel server (the real one can't be had): a WebSocket
 * server on 127.0.0.1 where `ws://127.0.0.1:<port>/room/<roomId>` joins that room's channel. Each
 * text a member sends is relayed as it is to the room's other members; a member leaves when its
 * socket closes or fails.
 */
class ChatRoomRelay : AutoCloseable {
    private val server = MockWebServer()
    private val rooms = ConcurrentHashMap<String, MutableSet<WebSocket>>()

    fun start(): ChatRoomRelay {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val roomId = request.path?.removePrefix("/room/")?.takeIf { it.isNotEmpty() && it != request.path }
                    ?: return MockResponse().setResponseCode(404)
                return MockResponse().withWebSocketUpgrade(Member(roomId))
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    /** The channel URL of room [roomId]. */
    fun url(roomId: String) = "ws://127.0.0.1:${server.port}/room/$roomId"

    /** How many members room [roomId] has now. */
    fun memberCount(roomId: String) = rooms[roomId]?.size ?: 0

    override fun close() = server.shutdown()

    private inner class Member(private val roomId: String) : WebSocketListener() {
        private fun members() = rooms.getOrPut(roomId) { CopyOnWriteArraySet() }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            members().add(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            members().filter { it !== webSocket }.forEach { it.send(text) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            members().remove(webSocket)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            members().remove(webSocket)
        }
    }
}
