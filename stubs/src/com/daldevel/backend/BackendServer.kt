// Stand-in for the app's backend (adapi.cleaner.example) and for the speed-test server
// (www2.unicomtest.com): one small HTTP server on 127.0.0.1. The app's named hosts reach it through
// the JVM's proxy setting (http.proxyHost/http.proxyPort), so it takes request lines of any host.
package com.daldevel.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList

class BackendServer private constructor(private val downloadSize: Long) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port get() = server.address.port

    /** What the app sent, in order: each login's form and each push-id report's query. */
    val logins = CopyOnWriteArrayList<Map<String, String>>()
    val pushIds = CopyOnWriteArrayList<Map<String, String>>()
    val uploads = CopyOnWriteArrayList<Long>()

    init {
        server.createContext("/sign/login.php") { exchange ->
            val form = parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            logins.add(form)
            answer(exchange, 200, """{"code":0,"openid":"${form["openid"]}","logins":${logins.size}}""")
        }
        server.createContext("/push/PushIdRpt.php") { exchange ->
            pushIds.add(parse(exchange.requestURI.rawQuery ?: ""))
            answer(exchange, 200, """{"code":0,"reports":${pushIds.size}}""")
        }
        server.createContext("/speedtest/random4000x4000.jpg") { exchange ->
            exchange.sendResponseHeaders(200, downloadSize)
            val random = Random()
            val buffer = ByteArray(64 * 1024)
            exchange.responseBody.use { out ->
                var left = downloadSize
                while (left > 0) {
                    random.nextBytes(buffer)
                    val n = minOf(left, buffer.size.toLong()).toInt()
                    out.write(buffer, 0, n)
                    left -= n
                }
            }
        }
        server.createContext("/speedtest/upload.php") { exchange ->
            var received = 0L
            val buffer = ByteArray(64 * 1024)
            exchange.requestBody.use { input ->
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    received += n
                }
            }
            uploads.add(received)
            answer(exchange, 200, """{"received":$received}""")
        }
        server.createContext("/") { exchange -> answer(exchange, 404, """{"code":404}""") }
    }

    private fun parse(form: String): Map<String, String> = form.split("&").filter { it.isNotEmpty() }.associate {
        val pair = it.split("=", limit = 2)
        URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
    }

    private fun answer(exchange: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Points this JVM's HTTP proxy setting at the server, so the app's own URLs reach it. */
    fun useAsProxy(): BackendServer {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        return this
    }

    fun stop() = server.stop(0)

    companion object {
        fun start(downloadSize: Long = 2L * 1024 * 1024) = BackendServer(downloadSize).also { it.server.start() }

        /** Runs the server until the process is stopped: `BackendServer [download bytes]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toLong() ?: 2L * 1024 * 1024)
            println("backend stand-in on 127.0.0.1:${server.port}; use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=${server.port}")
        }
    }
}
