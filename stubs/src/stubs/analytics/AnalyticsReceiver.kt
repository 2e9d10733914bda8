package stubs.analytics

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the analytics SDK's event receiver (the real one can't be had). It keeps every
 * event of each POSTed {"events": [...]} batch and answers {"code": 0, "received": n}, as
 * app.network.NetworkSender expects. A test may set failNext to have that many batches refused
 * with HTTP 503. Started in-process on this machine: AnalyticsReceiver().start() gives its URL.
 */
class AnalyticsReceiver {
    val events = CopyOnWriteArrayList<JSONObject>()
    @Volatile var failNext = 0
    private val server = MockWebServer()

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method != "POST") return MockResponse().setResponseCode(405)
                synchronized(this@AnalyticsReceiver) {
                    if (failNext > 0) {
                        failNext--
                        return MockResponse().setResponseCode(503).setBody("{\"code\":503}")
                    }
                }
                val batch = try {
                    JSONObject(request.body.readUtf8()).getJSONArray("events")
                } catch (e: Exception) {
                    return MockResponse().setResponseCode(400).setBody("{\"code\":400}")
                }
                for (i in 0 until batch.length()) events.add(batch.getJSONObject(i))
                return MockResponse().setBody("{\"code\":0,\"received\":${batch.length()}}")
            }
        }
        server.start(java.net.InetAddress.getLoopbackAddress(), 0)
        return server.url("/events").toString()
    }

    fun names(): List<String> = events.map { it.optString("_event_name") }

    fun shutdown() = server.shutdown()
}
