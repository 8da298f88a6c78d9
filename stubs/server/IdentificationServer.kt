// Stand-in for the identification server (a sign-in service, not rebuilt here), for runs and
// tests on this machine; the SDK reaches it through the baseUrl setting. It answers from what it
// is sent: a photo with no sharp edge is unusable (20); a person it holds, by PINFL or by
// passport (or PINFL) with birth date, gets code 1 and the person's comparison; no identity data
// (FACE) gets the liveness answer, code 1; a person it does not hold gets 4, which is final.
// The [failuresBeforeLock]-th failure of one device locks it for [lockSeconds]: 122 with the
// seconds left.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.math.abs
import org.json.JSONObject

class IdentificationServer(
    private val people: List<Person> = listOf(
        Person("12345678901234", "AA1234567", "1990-01-01", 0.93),
        Person("12345678901235", "AD1234567", "1990-01-01", 0.88),
    ),
    private val lockSeconds: Long = 30,
    private val failuresBeforeLock: Int = 3,
) {
    /**
     * [birthDate] as yyyy-MM-dd, the form the SDK sends.
     */
    data class Person(val pinfl: String, val passport: String, val birthDate: String, val comparison: Double)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val jobs = ConcurrentHashMap<String, Pair<Int, JSONObject>>()
    private val failures = ConcurrentHashMap<String, Int>()
    private val lockedUntil = ConcurrentHashMap<String, Long>()

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/face/jobs") { exchange ->
            if (exchange.requestMethod == "POST") {
                val id = UUID.randomUUID().toString()
                jobs[id] = answer(JSONObject(exchange.requestBody.readBytes().decodeToString()))
                reply(exchange, 200, JSONObject().put("job_id", id))
            } else {
                val job = jobs.remove(exchange.requestURI.path.substringAfterLast('/'))
                reply(exchange, job?.first ?: 404, job?.second ?: error(404, "No such job"))
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(request: JSONObject): Pair<Int, JSONObject> {
        val device = request.optString("uniqueId")
        val left = (lockedUntil[device] ?: 0L) - System.currentTimeMillis()
        if (left > 0) return 400 to error(122, ((left + 999) / 1000).toString())

        val pinfl = request.optString("pinfl")
        val birthDate = request.optString("birthDate")
        val passport = request.optString("passportNumber")
        val passportPinfl = request.optString("passportPinfl")
        val person = people.firstOrNull {
            it.pinfl == pinfl || it.birthDate == birthDate && (it.passport == passport || it.pinfl == passportPinfl)
        }
        val answer = when {
            !isUsable(request.optString("photo")) -> 400 to error(20, "Bad or blurry image")
            pinfl.isEmpty() && passport.isEmpty() && passportPinfl.isEmpty() -> 200 to JSONObject().put("code", 1)
            person != null -> 200 to JSONObject().put("code", 1).put("comparison", person.comparison)
            else -> 400 to error(4, "Person not found")
        }
        if (answer.first == 200) {
            failures.remove(device)
        } else if (failures.merge(device, 1, Int::plus)!! >= failuresBeforeLock) {
            failures.remove(device)
            lockedUntil[device] = System.currentTimeMillis() + lockSeconds * 1000
            return 400 to error(122, lockSeconds.toString())
        }
        return answer
    }

    /**
     * A usable photo decodes and has at least one sharp edge: two neighbouring pixels whose
     * brightness differs by more than 40 of 255.
     */
    private fun isUsable(photo: String): Boolean {
        val image = runCatching { ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(photo))) }.getOrNull()
            ?: return false
        fun brightness(x: Int, y: Int) = image.getRGB(x, y).let { (it shr 16 and 255) + (it shr 8 and 255) + (it and 255) } / 3
        return (0 until image.height).any { y -> (1 until image.width).any { x -> abs(brightness(x, y) - brightness(x - 1, y)) > 40 } }
    }

    private fun error(code: Int, message: String) = JSONObject().put("code", code).put("message", message)

    private fun reply(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
