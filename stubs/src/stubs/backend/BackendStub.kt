package stubs.backend

import app.network.RetrofitClient
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.net.InetAddress

/**
 * Stand-in for the app's backend, which can't be had here: the base URL
 * https://call.sampleapp.example/api/v1/ and the absolute call.service.example and
 * api.voicechat.example URLs. An in-process HTTP server (okhttp's MockWebServer with this
 * Dispatcher) on 127.0.0.1 serving the endpoints the app's jobs call. Its state starts from
 * stubs/backend/seed.json; requests change it (events, family joins, call feedback, sign-in claims,
 * room follows and visits) and every answer is computed from it.
 *
 * Answers use the app's envelope: {"code": 0, "msg": "ok", "data": ...}; a refused request gets a
 * non-zero code and its reason in msg, an unknown path HTTP 404.
 */
class BackendStub(seed: File) : Dispatcher() {
    private val gson = Gson()
    private val state: JsonObject = JsonParser.parseString(seed.readText()).asJsonObject
    private val events = mutableListOf<JsonObject>()
    private val feedbackCalls = mutableSetOf<String>()

    private class Refused(val code: Int, message: String) : Exception(message)

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl!!
        val body = request.body.readUtf8()
        val data: Any? = try {
            route(request.method!!, url.encodedPath, url, body) ?: return MockResponse().setResponseCode(404)
                .setBody("""{"code":404,"msg":"no such endpoint"}""")
        } catch (e: Refused) {
            return MockResponse().setBody(gson.toJson(mapOf("code" to e.code, "msg" to e.message)))
        }
        MockResponse().setHeader("Content-Type", "application/json")
            .setBody(gson.toJson(mapOf("code" to 0, "msg" to "ok", "data" to if (data == Unit) null else data)))
    }

    private fun route(method: String, path: String, url: HttpUrl, body: String): Any? = when ("$method $path") {
        "GET /api/v1/user/info" -> mapOf("user" to user(state["currentUser"].asLong))
        "GET /api/v1/config/system" -> systemConfig()
        "POST /cloud/v1/analysis/event/metrics/push" -> uploadEvent(JsonParser.parseString(body).asJsonObject)
        "GET /api/v1/payment/feedback/show" -> customerService(longParam(url, "userId"))
        "GET /vchat/v1/user/role/get" -> role(longParam(url, "userId"))
        "GET /api/v1/wallet" -> state["wallet"]
        "GET /api/v1/user/follow/list" -> page(ids("follows").map { user(it.asLong) }, offset(url), pageSize())
        "GET /api/v1/user/fans/list" -> page(ids("fans").map { user(it.asLong) }, offset(url), pageSize())
        "GET /vchat/v1/family/recommend/page" ->
            page(families().filter { it["id"] !in ids("joinedFamilies") }, offset(url), limit(url))
        "POST /vchat/v1/family/join" -> joinFamily(json(body)["familyId"].asLong)
        "POST /api/v1/call/feedback" -> callFeedback(form(body))
        "GET /vchat/v1/room/home/page" -> page(rooms().map(::roomEntity), offset(url), limit(url))
        "GET /vchat/v1/room/home/history" -> roomPage("historyRooms", url)
        "GET /vchat/v1/room/follow/page" -> roomPage("followedRooms", url)
        "GET /vchat/v1/room/joined/page" -> roomPage("joinedRooms", url)
        "POST /vchat/v1/room/follow/add" -> followRoom(json(body)["roomId"].asString, true)
        "POST /vchat/v1/room/follow/del" -> followRoom(json(body)["roomId"].asString, false)
        "POST /vchat/v1/room/user/enter" -> enterRoom(json(body)["roomId"].asString)
        "GET /api/v1/large/recharge/sign/info" -> signInInfo()
        "POST /api/v1/large/recharge/sign/claim" -> claimSignIn()
        else -> null
    }

    private fun ids(key: String): JsonArray = state.getAsJsonArray(key)
    private fun pageSize() = state["pageSize"].asInt
    private fun json(body: String) = JsonParser.parseString(body).asJsonObject
    private fun form(body: String) = "http://form/?$body".toHttpUrl()
    private fun families() = state.getAsJsonArray("families").map { it.asJsonObject }
    private fun rooms() = state.getAsJsonArray("rooms").map { it.asJsonObject }

    private fun longParam(url: HttpUrl, name: String): Long =
        url.queryParameter(name)?.toLongOrNull() ?: throw Refused(400, "$name required")

    private fun offset(url: HttpUrl): Int {
        val offset = url.queryParameter("offset")?.toIntOrNull() ?: 0
        if (offset < 0) throw Refused(400, "invalid offset $offset")
        return offset
    }

    private fun limit(url: HttpUrl): Int = url.queryParameter("limit")?.toIntOrNull()?.takeIf { it > 0 } ?: pageSize()

    private fun user(id: Long): JsonObject =
        state.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { it["id"].asLong == id }
            ?: throw Refused(404, "user $id not found")

    /** One page of [items] from [offset]: hasMore tells whether items follow it. */
    private fun page(items: List<JsonElement>, offset: Int, limit: Int) =
        mapOf("list" to items.drop(offset).take(limit), "hasMore" to (offset + limit < items.size))

    /** The system config; refused while the state's configAvailable is false. */
    private fun systemConfig(): JsonElement {
        if (!state["configAvailable"].asBoolean) throw Refused(503, "system config unavailable")
        return state["config"]
    }

    /** Changes the state under the stub's lock (e.g. the config's appVersion, configAvailable). */
    fun update(change: (JsonObject) -> Unit) = synchronized(this) { change(state) }

    /** The events uploaded so far, oldest first. */
    fun events(): List<JsonObject> = synchronized(this) { events.toList() }

    private fun uploadEvent(event: JsonObject): Any {
        if (event["name"]?.asString.isNullOrEmpty()) throw Refused(400, "event name required")
        events += event
        return events.size
    }

    private fun customerService(userId: Long): JsonObject =
        state.getAsJsonObject("customerService").deepCopy().apply { addProperty("userId", user(userId)["id"].asLong) }

    private fun role(userId: Long): JsonElement {
        user(userId)
        return state.getAsJsonObject("roles")[userId.toString()]
            ?: JsonObject().apply { addProperty("isVerification", false); addProperty("anchorVerificationStatus", 0) }
    }

    private fun joinFamily(familyId: Long) {
        val family = families().firstOrNull { it["id"].asLong == familyId } ?: throw Refused(404, "family $familyId not found")
        if (family["id"] in ids("joinedFamilies")) throw Refused(409, "already a member of family $familyId")
        ids("joinedFamilies").add(familyId)
        family.addProperty("memberCount", family["memberCount"].asInt + 1)
    }

    private fun addGold(amount: Int): Int {
        val wallet = state.getAsJsonObject("wallet")
        wallet.addProperty("gold", wallet["gold"].asInt + amount)
        return wallet["gold"].asInt
    }

    /** The first feedback on a call earns the award, paid into the wallet; a second is refused. */
    private fun callFeedback(form: HttpUrl): Any {
        val callId = form.queryParameter("callId")?.takeIf { it.isNotEmpty() } ?: throw Refused(400, "callId required")
        val reason = form.queryParameter("reason")?.toIntOrNull()
        if (reason == null || reason !in 1..5 && reason != 199) throw Refused(400, "invalid reason $reason")
        if (!feedbackCalls.add(callId)) throw Refused(409, "feedback for call $callId already submitted")
        val award = state["feedbackAward"].asInt
        return mapOf("callId" to callId, "goldBonus" to award, "gold" to addGold(award))
    }

    private fun room(roomId: String) = rooms().firstOrNull { it["id"].asString == roomId } ?: throw Refused(404, "room $roomId not found")

    private fun roomEntity(room: JsonObject) = JsonObject().apply {
        add("room", room.deepCopy().apply { remove("pkRunning") })
        add("pkStatus", JsonObject().apply { addProperty("running", room["pkRunning"].asBoolean) })
    }

    private fun roomPage(key: String, url: HttpUrl) = page(ids(key).map { roomEntity(room(it.asString)) }, offset(url), limit(url))

    private fun followRoom(roomId: String, follow: Boolean) {
        val followed = ids("followedRooms")
        val id = room(roomId)["id"]
        if (follow && id !in followed) followed.add(id) else if (!follow) followed.remove(id)
    }

    /** Entering counts the user online and puts the room first in the history. */
    private fun enterRoom(roomId: String): JsonObject {
        val room = room(roomId)
        room.addProperty("onlineUserCount", room["onlineUserCount"].asInt + 1)
        val history = ids("historyRooms")
        history.remove(room["id"])
        state.add("historyRooms", JsonArray().apply { add(room["id"]); addAll(history) })
        return roomEntity(room)
    }

    private fun signInInfo(): JsonObject {
        val signIn = state.getAsJsonObject("signIn")
        val awards = signIn.getAsJsonArray("awards")
        val today = signIn["claimedDays"].asInt - if (signIn["claimedToday"].asBoolean) 1 else 0
        return JsonObject().apply {
            addProperty("todayIndex", today)
            addProperty("todayAwardAmount", awards[today].asInt)
            addProperty("tomorrowAwardAmount", awards[minOf(today + 1, awards.size() - 1)].asInt)
            addProperty("claimedDays", signIn["claimedDays"].asInt)
            addProperty("claimedToday", signIn["claimedToday"].asBoolean)
        }
    }

    private fun claimSignIn(): Any {
        val signIn = state.getAsJsonObject("signIn")
        if (signIn["claimedToday"].asBoolean) throw Refused(409, "sign-in already claimed today")
        val days = signIn["claimedDays"].asInt
        if (days >= signIn.getAsJsonArray("awards").size()) throw Refused(409, "month's sign-in complete")
        signIn.addProperty("claimedToday", true)
        signIn.addProperty("claimedDays", days + 1)
        addGold(signIn.getAsJsonArray("awards")[days].asInt)
        return Unit
    }

    companion object {
        /** The seed file, found from the project's folder (Maven's working folder). */
        val SEED = File("stubs/backend/seed.json")

        /** The stub that [start] started last. */
        @JvmStatic
        lateinit var last: BackendStub
            private set

        /** Starts a stub with fresh state from the seed on 127.0.0.1; returns its base URL. */
        @JvmStatic
        fun start(): String {
            val server = MockWebServer()
            last = BackendStub(SEED)
            server.dispatcher = last
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            return "http://127.0.0.1:${server.port}/"
        }

        /** Starts a stub and points the app's client at it (the setting [RetrofitClient.SERVER_SETTING]). */
        @JvmStatic
        fun startForApp(): String = start().also { System.setProperty(RetrofitClient.SERVER_SETTING, it) }

        /** Runs a stub alone until stopped: `mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.backend.BackendStub`. */
        @JvmStatic
        fun main(args: Array<String>) {
            println("backend stub: ${start()}")
            Thread.currentThread().join()
        }
    }
}
