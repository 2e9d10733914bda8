// Stand-in for the IM SDK's link server, which can't be had here (see the class comment).
package stubs.im

import java.io.File
import java.security.KeyStore
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import okio.ByteString

/**
 * Stand-in for the IM SDK's link server (the real one can't be had): a WSS server on this
 * machine at `wss://localhost:<port>/websocket` that reads each login packet and answers with a
 * packet header whose result code comes from what it read: 400 for a packet that isn't a whole
 * login packet, 403 for an app key it doesn't accept, 200 otherwise.
 *
 * Wire format (little-endian): header = service id (byte), command id (byte), serial id (short),
 * tag (byte), result code (short); login body = property count (int), then per property its tag
 * (int) and value (UTF-8 byte count as int, then the bytes); tag 1 is the app key.
 *
 * TLS: its certificate is signed by a root written to a PKCS12 trust store; while it runs, the
 * JVM's trust store setting (`javax.net.ssl.trustStore*`) names that file, so clients with the
 * platform's default trust accept it. [fault] makes it misbehave instead of answering.
 */
class ImLinkServer(private val acceptedAppKeys: Set<String>) : AutoCloseable {
    enum class Fault { NONE, CLOSE, GARBAGE, SILENT }

    @Volatile var fault = Fault.NONE
    /** Each login packet read: its serial id and properties by tag. */
    val logins = java.util.concurrent.CopyOnWriteArrayList<Pair<Short, Map<Int, String>>>()

    private val server = MockWebServer()
    private val trustStore = File.createTempFile("im-stub-trust", ".p12").apply { deleteOnExit() }
    private val trustProperties = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword")
    private val savedProperties = trustProperties.associateWith { System.getProperty(it) }

    /** The LBS answer's form of this server's address. */
    val address: String get() = "localhost:${server.port}"

    fun start(): ImLinkServer {
        val root = HeldCertificate.Builder().certificateAuthority(0).commonName("IM stub root").build()
        val certificate = HeldCertificate.Builder().commonName("localhost")
            .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1")
            .signedBy(root).build()
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("im-stub-root", root.certificate)
        }
        trustStore.outputStream().use { keyStore.store(it, PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", trustStore.absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)

        val handshake = HandshakeCertificates.Builder().heldCertificate(certificate, root.certificate).build()
        server.useHttps(handshake.sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/websocket") MockResponse().withWebSocketUpgrade(LoginListener())
                else MockResponse().setResponseCode(404)
        }
        server.start()
        return this
    }

    override fun close() {
        server.shutdown()
        savedProperties.forEach { (name, value) -> if (value == null) System.clearProperty(name) else System.setProperty(name, value) }
        trustStore.delete()
    }

    private inner class LoginListener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            when (fault) {
                Fault.CLOSE -> webSocket.close(CLOSE_REFUSED, "login refused")
                Fault.GARBAGE -> webSocket.send(ByteString.of(1, 2, 3))
                Fault.SILENT -> Unit
                Fault.NONE -> webSocket.send(answer(bytes))
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }
    }

    /** Reads the login packet and writes the reply header for it. */
    private fun answer(packet: ByteString): ByteString {
        val input = Buffer().write(packet)
        var serviceId: Byte = 0
        var commandId: Byte = 0
        var serialId: Short = 0
        val code = try {
            serviceId = input.readByte()
            commandId = input.readByte()
            serialId = input.readShortLe()
            input.readByte()
            input.readShortLe()
            val properties = (0 until input.readIntLe()).associate { input.readIntLe() to input.readUtf8(input.readIntLe().toLong()) }
            logins += serialId to properties
            when {
                serviceId != LOGIN_SERVICE || commandId != LOGIN_COMMAND || !input.exhausted() -> 400
                properties[TAG_APP_KEY] !in acceptedAppKeys -> 403
                else -> 200
            }
        } catch (e: java.io.EOFException) {
            400
        }
        return Buffer().writeByte(serviceId.toInt()).writeByte(commandId.toInt()).writeShortLe(serialId.toInt())
            .writeByte(0).writeShortLe(code).readByteString()
    }

    companion object {
        const val CLOSE_REFUSED = 4003
        private const val PASSWORD = "im-stub"
        private const val LOGIN_SERVICE: Byte = 2
        private const val LOGIN_COMMAND: Byte = 2
        private const val TAG_APP_KEY = 1
    }
}
