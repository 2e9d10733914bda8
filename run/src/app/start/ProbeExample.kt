package app.start

import com.netease.nimlib.SdkCache
import com.netease.nimlib.SdkOptions
import com.netease.nimlib.monitor.EventReporter
import com.netease.nimlib.monitor.event.LoginEventModel
import com.netease.nimlib.push.net.lbs.LbsManager
import com.netease.nimlib.push.websocket.WebSocketLinkCache
import com.netease.nimlib.push.websocket.WebSocketProbeScheduler
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.im.ImLinkServer

/**
 * The IM SDK's WebSocket link probe against the link server stand-in: starts the stub, hands its
 * LBS answer to the link cache, schedules one probe and prints the reported result.
 * Run with `mvn -B -q test-compile exec:java -Dexec.mainClass=app.start.ProbeExample` (see README).
 */
object ProbeExample {
    @JvmStatic
    fun main(args: Array<String>) {
        runLauncher(ProbeLauncher::class.java, "probe")
    }
}

@RunWith(RobolectricTestRunner::class)
class ProbeLauncher {
    @Test
    fun probe() {
        ImLinkServer(acceptedAppKeys = setOf("example-app-key")).start().use { server ->
            SdkCache.init(RuntimeEnvironment.getApplication(), "example-app-key", SdkOptions())
            val reports = LinkedBlockingQueue<EventReporter.Event>()
            EventReporter.setListener { reports.add(it) }
            WebSocketLinkCache.getInstance()
            val lbs = """{"common":{"weblink":["${server.address}"]}}"""
            println("LBS answer: $lbs")
            LbsManager.getInstance().onLbsResponse(200, lbs)
            val scheduler = WebSocketProbeScheduler()
            scheduler.scheduleProbe(LoginEventModel(mapOf("code" to 200, "link" to "tcp")))
            val report = reports.poll(30, TimeUnit.SECONDS)
            scheduler.stop()
            server.logins.forEach { (serial, properties) -> println("stub read login #$serial: $properties") }
            println("reported: ${report ?: "nothing within 30 s"}")
        }
    }
}
