// Stand-in for the app's backend: google_login keeps users in memory and answers {"userid": n}: the known
// n for an email, the next n for a new one, 0 without an ID token or email.
package backend

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

fun mulaiBackend(port: Int): HttpServer {
    val pengguna = HashMap<String, Int>()
    val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    server.createContext("/google_login") { x ->
        val form = x.requestBody.reader().readText().split("&")
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val email = form["email"].orEmpty()
        val userid = if (email.isEmpty() || form["token"].isNullOrEmpty()) 0
            else pengguna.getOrPut(email) { pengguna.size + 1 }
        val body = """{"userid": $userid}""".toByteArray()
        x.sendResponseHeaders(200, body.size.toLong())
        x.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}
