// Stand-in for the mods web server, on 127.0.0.1: WordPress-style posts (dir/posts.json) and files.
package modsserver

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class ModsServer(private val dir: File) {
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port = server.address.port

    init {
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI
            requests += uri.toString()
            // Only the last path segment picks the file, so folders or a language prefix in the
            // URL are ignored, unlike a real site.
            val file = File(dir, uri.path.substringAfterLast('/'))
            val body = if (uri.path.endsWith("/posts")) posts(uri.query) else if (file.isFile) file.readBytes() else null
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let(exchange.responseBody::write)
            exchange.close()
        }
        server.start()
    }

    private fun posts(query: String): ByteArray {
        val params = query.split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val all = JSONObject(File(dir, "posts.json").readText().replace("{site}", "http://127.0.0.1:$port"))
        val posts = params.getValue("include").split(',').mapNotNull(all::optJSONObject)
        return JSONArray(posts.take(params.getValue("per_page").toInt())).toString().toByteArray()
    }
}
