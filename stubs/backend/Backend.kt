// Stand-in for the app's backend: google_login keeps users in memory and answers {"userid": n}: the known
// n for a Google id (token), the next n for a new one, 0 without an id or email.
package backend

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

fun mulaiBackend(port: Int): HttpServer {
    val pengguna = HashMap<String, Int>()
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/google_login") { x ->
        val form = x.requestBody.reader().readText().split("&")
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val id = form["token"].orEmpty()
        val userid = if (id.isEmpty() || form["email"].isNullOrEmpty()) 0
            else synchronized(pengguna) { pengguna.getOrPut(id) { pengguna.size + 1 } }
        val body = """{"userid": $userid}""".toByteArray()
        x.sendResponseHeaders(200, body.size.toLong())
        x.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}
