// Stand-in for the SDK's sign-in and game server, which cannot be had here: accounts, sessions and
// real-name verification in memory, served on this machine with the JDK's HTTP server.
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

object SdkServer {
    private val passwords = HashMap<String, String>() // account -> password, set by its first login
    private val uids = HashMap<String, Int>()
    private val sessions = HashMap<String, String>() // token -> account
    private val verified = HashSet<String>()

    /** Starts on localhost, on any free port; gives the base URL for KyzhBaseUrl.httpUrl. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val answer = when (exchange.requestURI.path) {
                "/user/login" -> {
                    val name = form["user_name"].orEmpty()
                    val password = form["password"].orEmpty()
                    if (name.isEmpty() || passwords.getOrPut(name) { password } != password) refuse("账号或密码错误")
                    else login(name)
                }
                "/user/sms_login" -> if (form["code"].orEmpty().length != 6) refuse("验证码错误") else login(form["phone"].orEmpty())
                "/user/verify" -> verify(sessions[form["token"]], form["name"].orEmpty(), form["number"].orEmpty())
                "/pay/promotion" -> mapOf("code" to 0, "img" to "") // no promotion runs here
                else -> refuse("未知请求")
            }
            val bytes = Gson().toJson(answer).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    private fun refuse(message: String) = mapOf("code" to 0, "message" to message)

    private fun login(name: String): Map<String, Any> {
        val token = UUID.randomUUID().toString()
        sessions[token] = name
        val uid = uids.getOrPut(name) { uids.size + 1 }
        val data = mapOf("token" to token, "idcard_verify" to if (name in verified) 1 else 0, "uid" to "$uid", "user_name" to name)
        return mapOf("code" to 1, "message" to "登录成功", "data" to data)
    }

    private fun verify(account: String?, name: String, number: String) = when {
        account == null -> refuse("请先登录")
        name.isEmpty() || !number.matches(Regex("\\d{17}[\\dXx]")) -> refuse("姓名或身份证号码有误")
        else -> {
            verified.add(account)
            mapOf("code" to 1, "message" to "实名认证成功", "data" to "")
        }
    }
}
