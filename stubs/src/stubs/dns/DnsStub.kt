package stubs.dns

import com.alsavik.app.ui.SplashUI
import org.xbill.DNS.ARecord
import org.xbill.DNS.DClass
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.Rcode
import org.xbill.DNS.Section
import org.xbill.DNS.Type
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Stand-in for the public DNS resolvers (1.1.1.1, 8.8.8.8) that SplashUI asks: a UDP server on
 * 127.0.0.1 answering A queries for the names in [records] (name to IPv4 address) and NXDOMAIN for
 * any other. Messages are read and written with dnsjava. [queries] keeps each asked name.
 */
class DnsStub(private val records: Map<String, String>) : AutoCloseable {
    private val socket = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
    val queries = CopyOnWriteArrayList<String>()

    /** The stub's address in the form the app's setting takes ("127.0.0.1:port"). */
    val address = "127.0.0.1:${socket.localPort}"

    init {
        thread(isDaemon = true, name = "dns-stub") { serve() }
    }

    private fun serve() {
        val buffer = ByteArray(512)
        while (!socket.isClosed) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                socket.receive(packet)
            } catch (e: IOException) {
                return
            }
            val query = Message(packet.data.copyOf(packet.length))
            val question = query.question
            val name = question.name.toString(true).lowercase()
            queries += name
            val answer = Message(query.header.id)
            answer.header.setFlag(Flags.QR.toInt())
            answer.header.setFlag(Flags.RA.toInt())
            answer.addRecord(question, Section.QUESTION)
            val address = records[name]
            if (question.type == Type.A && address != null) {
                answer.addRecord(ARecord(question.name, DClass.IN, 60, InetAddress.getByName(address)), Section.ANSWER)
            } else if (address == null) {
                answer.header.rcode = Rcode.NXDOMAIN
            }
            val wire = answer.toWire()
            socket.send(DatagramPacket(wire, wire.size, packet.socketAddress))
        }
    }

    /** Points the app's resolvers at this stub (the setting [SplashUI.DNS_SETTING]). */
    fun forApp(): DnsStub = apply { System.setProperty(SplashUI.DNS_SETTING, address) }

    override fun close() = socket.close()
}
