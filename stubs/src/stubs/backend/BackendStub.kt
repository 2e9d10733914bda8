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
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress

/**
 * Stand-in for the app's backend, which can't be had here: the base URL
 * https://call.sampleapp.example/api/v1/ and the absolute call.service.example and
 * api.voicechat.example URLs. An in-process HTTP server (okhttp's MockWebServer with this
 * Dispatcher) on 127.0.0.1 serving the endpoints the app's jobs call. Its state starts from
 * stubs/backend/seed.json; requests change it (events, family joins, call feedback, sign-in claims,
 * room follows and visits, pay logs, orders and verified Google purchases) and every answer is
 * computed from it, the room music's songs and each room's playlist too. Orders are numbered
 * order-1, order-2, ... as they are created and read unpaid until a Google purchase of their
 * product is verified; no request here pays a server-pay order.
 *
 * Answers use the app's envelope: {"code": 0, "msg": "ok", "data": ...}; a refused request gets a
 * non-zero code and its reason in msg, an unknown path HTTP 404.
 */
class BackendStub(seed: File) : Dispatcher() {
    private val gson = Gson()
    private val state: JsonObject = JsonParser.parseString(seed.readText()).asJsonObject
    private val events = mutableListOf<JsonObject>()
    private val feedbackCalls = mutableSetOf<String>()
    private val payLogs = mutableListOf<JsonObject>()
    private val orders = mutableListOf<JsonObject>()
    private val purchaseTokens = mutableSetOf<String>()

    private class Refused(val code: Int, message: String) : Exception(message)

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl!!
        if (request.method == "GET" && url.encodedPath.endsWith(".png")) return image(url.encodedPath)
        val body = request.body.clone().readUtf8()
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
        "GET /vchat/v1/room/music/page" -> page(state.getAsJsonArray("songs").toList(), offset(url), limit(url))
        "GET /vchat/v1/room/music/playlist" -> playlist(url.queryParameter("roomId") ?: throw Refused(400, "roomId required"))
        "GET /api/v1/large/recharge/sign/info" -> signInInfo()
        "POST /api/v1/large/recharge/sign/claim" -> claimSignIn()
        "POST /cloud/v1/analysis/pay/metrics/push" -> uploadPayLog(json(body))
        "GET /api/v1/rechargeV2/priceListV2" -> mapOf("list" to recharge("prices").map { priceItem(it, it["month"]?.asInt) })
        "GET /api/v1/rechargeV2/productList" -> page(recharge("products").map { priceItem(it, null) }, 0, Int.MAX_VALUE)
        "GET /api/v1/vip/config" -> state.getAsJsonObject("recharge")["vipConfig"]
        "GET /api/v1/payment/channel/listMore" -> channelList(url, null)
        "GET /api/v1/payment/channel/svip/list" -> channelList(url, url.queryParameter("vipMonths")?.toIntOrNull()?.takeIf { it > 0 }
            ?: throw Refused(400, "invalid vipMonths ${url.queryParameter("vipMonths")}"))
        "POST /api/v1/rechargeV2/submit" -> submitRecharge(form(body))
        "POST /api/v1/rechargeV2/google/submit" -> createGoogleOrder(url)
        "POST /api/v1/pay/google/buy" -> buyGoogleProduct(form(body))
        "GET /api/v1/pay/status" -> mapOf("success" to order(url.queryParameter("paymentId"))["paid"].asBoolean)
        else -> null
    }

    /** An image at any .png path: a small square in a colour drawn from the path. */
    private fun image(path: String): MockResponse {
        val png = java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 16) png.setRGB(x, y, path.hashCode() and 0xFFFFFF)
        val bytes = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(png, "png", it) }
        return MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(bytes.toByteArray()))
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

    /** A room's playlist: its songs in order, from the song list; the whole list is one page. */
    private fun playlist(roomId: String): Any {
        val ids = state.getAsJsonObject("playlists")[room(roomId)["id"].asString]?.asJsonArray ?: JsonArray()
        val songs = state.getAsJsonArray("songs").map { it.asJsonObject }
        return page(ids.map { id -> songs.first { it["id"] == id } }, 0, ids.size())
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

    private fun recharge(key: String) = state.getAsJsonObject("recharge").getAsJsonArray(key).map { it.asJsonObject }

    private fun uploadPayLog(log: JsonObject): Any {
        if (log["name"]?.asString.isNullOrEmpty()) throw Refused(400, "pay log name required")
        payLogs += log
        return payLogs.size
    }

    /** A price or product with a row per pay channel, each priced at its money (per month over [months]). */
    private fun priceItem(item: JsonObject, months: Int?) = item.deepCopy().apply {
        add("channelList", gson.toJsonTree(channels(item["money"].asBigDecimal, months)))
    }

    private fun channels(money: BigDecimal, months: Int?) = recharge("channels").map { channel ->
        val price = JsonObject().apply {
            addProperty("symbol", state.getAsJsonObject("recharge")["symbol"].asString)
            addProperty("money", money)
            if (months != null) addProperty("vipMonthlyMoney", money.divide(months.toBigDecimal(), 2, RoundingMode.HALF_UP))
        }
        mapOf("channel" to channel, "price" to price)
    }

    private fun channelList(url: HttpUrl, months: Int?): Any {
        val money = url.queryParameter("money")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
            ?: throw Refused(400, "invalid money ${url.queryParameter("money")}")
        return page(gson.toJsonTree(channels(money, months)).asJsonArray.toList(), 0, Int.MAX_VALUE)
    }

    private fun newOrder(item: JsonObject, google: Boolean): String {
        val id = "order-${orders.size + 1}"
        orders += JsonObject().apply {
            addProperty("id", id)
            add("item", item)
            addProperty("google", google)
            addProperty("paid", false)
        }
        return id
    }

    private fun order(id: String?) = orders.firstOrNull { it["id"].asString == id } ?: throw Refused(404, "payment $id not found")

    /** A server-pay order for a price through a channel other than Google Pay. */
    private fun submitRecharge(form: HttpUrl): Any {
        val svip = form.queryParameter("svip") == "true"
        val priceId = form.queryParameter("priceId")?.toLongOrNull()
        val item = (if (svip) recharge("svipPrices") else recharge("prices") + recharge("products"))
            .firstOrNull { it["id"].asLong == priceId } ?: throw Refused(404, "price ${form.queryParameter("priceId")} not found")
        val channelId = form.queryParameter("channelId")?.toLongOrNull()
        val channel = recharge("channels").firstOrNull { it["id"].asLong == channelId }
            ?: throw Refused(404, "channel ${form.queryParameter("channelId")} not found")
        if (channel["isGooglePay"].asBoolean) throw Refused(400, "channel $channelId pays through Google Play")
        return mapOf("paymentId" to newOrder(item, false))
    }

    /** A Google order for a product; a priceId other than 0 must be that product's price. */
    private fun createGoogleOrder(url: HttpUrl): Any {
        val productId = url.queryParameter("productId")
        val priceId = url.queryParameter("priceId")?.toLongOrNull() ?: 0
        val item = (recharge("prices") + recharge("svipPrices") + recharge("products"))
            .firstOrNull { it["iapProductId"].asString == productId && (priceId == 0L || it["id"].asLong == priceId) }
            ?: throw Refused(404, "product $productId with price $priceId not found")
        return mapOf("orderId" to newOrder(item, true))
    }

    /** Verifies a purchase token once: the latest open Google order of its product is paid and credited. */
    private fun buyGoogleProduct(form: HttpUrl) {
        val token = form.queryParameter("token")?.takeIf { it.isNotEmpty() } ?: throw Refused(400, "token required")
        val productId = form.queryParameter("productId")
        if (token in purchaseTokens) throw Refused(409, "purchase token already used")
        val order = orders.lastOrNull { it["google"].asBoolean && !it["paid"].asBoolean && it.getAsJsonObject("item")["iapProductId"].asString == productId }
            ?: throw Refused(404, "no open order for product $productId")
        purchaseTokens += token
        order.addProperty("paid", true)
        val item = order.getAsJsonObject("item")
        item["month"]?.let { val user = user(state["currentUser"].asLong); user.addProperty("vipMonths", (user["vipMonths"]?.asInt ?: 0) + it.asInt) }
        item["coins"]?.let { addGold(it.asInt) }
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
