// Stands in for the translation API server that com.tools.app.request.BaiduTranslator calls (text,
// documents, recorded speech, pictures). There is no machine translation, speech recognition or OCR
// here: every answer is computed from the request, word by word from glossary.tsv (Chinese <-> English,
// unknown words kept as they are, Chinese split by the longest glossary match).
package com.tools.app.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/**
 * Endpoints: POST with the parameters in the query and the payload as the raw body; answers are JSON,
 * refusals a 4xx/5xx with `{"error": ...}`. `from` may be "auto" (Chinese if the text holds a Han
 * character, else English).
 * - `text?from&to`, body UTF-8 text: `{"from", "to", "trans_result": [{"source", "target"}]}`, one
 *   segment per non-blank line.
 * - `doc?name&from&to`, body the file: `{"dstUrl", "format", "size"}`; `GET dstUrl` gives the file.
 *   txt/html/htm/xml keep their markup; zip-based files (docx, xlsx, pptx...) have the text of their
 *   xml entries translated; any other file becomes a txt of the text runs found in it.
 * - `speech?from&to`, body the recording; `picture?from&to`, body a picture: `{"source", "target"}`.
 *   A recording is "recognized" when its bytes are UTF-8 text; a picture by its PNG tEXt chunk (value
 *   read as UTF-8), else, when ImageIO decodes it, as the glossary names of its main colours (each
 *   [PALETTE] colour nearest to at least an eighth of its pixels, most first, joined by "and"; Chinese
 *   when `from` is "zh"); otherwise 422.
 * - `realtime?session&from&to`, body a chunk of speech: streaming results ([RealtimeSessions]).
 * - `offline`: the offline package of the on-device engine ([OfflineEngine]), `{"glossary"}` (glossary.tsv).
 * More endpoints (e.g. a streaming one) are added with [route] before [start].
 */
class TranslationServer {
    private val gson = Gson()
    private val routes = linkedMapOf<String, HttpHandler>()
    private val files = CopyOnWriteArrayList<Pair<String, ByteArray>>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val glossary = javaClass.getResourceAsStream("glossary.tsv")!!.reader().readText()
    private val words = OfflineEngine(glossary)
    private val realtime = RealtimeSessions()

    /** The path and query of every request received, in order. */
    val received = CopyOnWriteArrayList<String>()

    /** "http://host:port/" once started. */
    var baseUrl = ""
        private set

    private class Refusal(val status: Int, message: String) : Exception(message)

    init {
        route("/text", api { p, body ->
            val text = String(body, Charsets.UTF_8)
            if (text.isBlank()) throw Refusal(400, "empty text")
            val from = from(p, text)
            val to = p.target()
            mapOf("from" to from, "to" to to, "trans_result" to text.lines().filter { it.isNotBlank() }
                .map { mapOf("source" to it, "target" to translate(it, from, to)) })
        })
        route("/doc", api { p, body -> translateDoc(p["name"] ?: throw Refusal(400, "no name"), body, p) })
        route("/speech", api { p, body -> recognized(utf8Text(body), p) })
        route("/picture", api { p, body -> recognized(pngText(body) ?: colours(body, p["from"]), p) })
        route("/realtime", api { p, body -> realtime.answer(p["session"], body) { translate(it, from(p, it), p.target()) } })
        route("/files/", HttpHandler { ex ->
            ex.use {
                val file = ex.requestURI.path.split('/').getOrNull(2)?.toIntOrNull()?.let { files.getOrNull(it) }
                if (file == null) send(ex, 404, "text/plain", "no such file".toByteArray())
                else send(ex, 200, file.first, file.second)
            }
        })
        route("/offline", api { _, _ -> mapOf("glossary" to glossary) })
    }

    /** Serves [path] (and the paths under it) with [handler]. */
    private fun route(path: String, handler: HttpHandler) {
        routes[path] = handler
    }

    /** Starts on the loopback address; port 0 takes a free port. Returns [baseUrl]. */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        routes.forEach { (path, handler) -> s.createContext(path, handler) }
        executor = Executors.newCachedThreadPool().also { s.executor = it }
        s.start()
        server = s
        baseUrl = "http://${s.address.hostString}:${s.address.port}/"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** Word-by-word translation of [text] ([OfflineEngine]); [from] is "zh" or "en" (other pairs keep the text). */
    fun translate(text: String, from: String, to: String) = words.translate(text, from, to)

    /** Translates the text between the tags and keeps the tags. */
    private fun translateMarkup(text: String, from: String, to: String) =
        Regex("<[^>]*>|[^<]+").findAll(text).joinToString("") {
            if (it.value.startsWith("<")) it.value else translate(it.value, from, to)
        }

    private fun translateDoc(name: String, body: ByteArray, p: Map<String, String>): Map<String, Any> {
        if (body.isEmpty()) throw Refusal(400, "empty file")
        val ext = name.substringAfterLast('.', "").lowercase()
        val text = String(body, Charsets.UTF_8)
        val from = from(p, text)
        val to = p.target()
        val zip = body.size > 4 && body[0] == 'P'.code.toByte() && body[1] == 'K'.code.toByte() && body[2] == 3.toByte()
        val (format, bytes) = when {
            ext == "txt" -> ext to translate(text, from, to).toByteArray()
            ext in listOf("html", "htm", "xml") -> ext to translateMarkup(text, from, to).toByteArray()
            zip -> ext to translateZip(body, from, to)
            else -> {
                val runs = Regex("[\\p{L}\\p{N}][\\p{L}\\p{N}\\p{P}\\p{Zs}]{3,}").findAll(text)
                    .map { it.value.trim() }.filter { run -> run.any { it.isLetter() } }.toList()
                if (runs.isEmpty()) throw Refusal(422, "no text found in the file")
                "txt" to runs.joinToString("\n") { translate(it, from, to) }.toByteArray()
            }
        }
        val type = when (format) {
            "txt" -> "text/plain; charset=utf-8"
            "html", "htm" -> "text/html; charset=utf-8"
            "xml" -> "application/xml; charset=utf-8"
            else -> "application/octet-stream"
        }
        val id = synchronized(files) { files.add(type to bytes); files.size - 1 }
        val outName = if (format == ext) name else "$name.txt"
        val url = baseUrl + "files/$id/" + URLEncoder.encode(outName, "UTF-8").replace("+", "%20")
        return mapOf("dstUrl" to url, "format" to format, "size" to bytes.size.toLong())
    }

    private fun translateZip(body: ByteArray, from: String, to: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zout ->
            ZipInputStream(body.inputStream()).use { zin ->
                generateSequence { zin.nextEntry }.forEach { entry ->
                    val data = zin.readBytes()
                    zout.putNextEntry(ZipEntry(entry.name))
                    zout.write(
                        if (entry.name.endsWith(".xml")) translateMarkup(String(data, Charsets.UTF_8), from, to).toByteArray()
                        else data
                    )
                    zout.closeEntry()
                }
            }
        }
        return out.toByteArray()
    }

    private fun recognized(source: String?, p: Map<String, String>): Map<String, String> {
        if (source == null) throw Refusal(422, "nothing recognized")
        return mapOf("source" to source, "target" to translate(source, from(p, source), p.target()))
    }

    private fun utf8Text(bytes: ByteArray): String? =
        runCatching { Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString().trim() }.getOrNull()
            ?.takeIf { text -> text.isNotEmpty() && text.none { it.isISOControl() && !it.isWhitespace() } }

    private fun pngText(bytes: ByteArray): String? {
        if (bytes.size < 8 || !bytes.copyOf(8).contentEquals(PNG)) return null
        val buf = ByteBuffer.wrap(bytes, 8, bytes.size - 8)
        while (buf.remaining() >= 12) {
            val len = buf.int
            val type = String(ByteArray(4).also { buf.get(it) }, Charsets.ISO_8859_1)
            if (len < 0 || len + 4 > buf.remaining()) return null
            val data = ByteArray(len).also { buf.get(it) }
            buf.int
            val keyEnd = data.indexOf(0)
            if (type == "tEXt" && keyEnd >= 0) {
                String(data, keyEnd + 1, len - keyEnd - 1, Charsets.UTF_8).trim().takeIf { it.isNotEmpty() }?.let { return it }
            }
        }
        return null
    }

    private fun colours(bytes: ByteArray, from: String?): String? {
        val image = runCatching { ImageIO.read(bytes.inputStream()) }.getOrNull() ?: return null
        val counts = IntArray(PALETTE.size)
        for (x in 0 until image.width) for (y in 0 until image.height) {
            val rgb = image.getRGB(x, y)
            counts[PALETTE.indices.minBy { i -> (0..16 step 8).sumOf { ((rgb shr it and 255) - (PALETTE[i].second shr it and 255)).let { d -> d * d } } }]++
        }
        val names = PALETTE.indices.filter { counts[it] * 8 >= image.width * image.height }.sortedByDescending { counts[it] }
            .joinToString(" and ") { PALETTE[it].first }
        return if (from == "zh") translate(names, "en", "zh") else names
    }

    private fun from(p: Map<String, String>, text: String) =
        p["from"].takeUnless { it == null || it == "auto" } ?: OfflineEngine.detect(text)

    private fun Map<String, String>.target() = this["to"] ?: throw Refusal(400, "no target language")

    private fun api(handle: (Map<String, String>, ByteArray) -> Any) = HttpHandler { ex ->
        ex.use {
            received += ex.requestURI.toString()
            val params = (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val (status, answer) = try {
                200 to handle(params, ex.requestBody.readBytes())
            } catch (e: Refusal) {
                e.status to mapOf("error" to e.message)
            } catch (e: Exception) {
                500 to mapOf("error" to e.toString())
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** Colours a picture is named by: their English names in glossary.tsv, with their RGB. */
        private val PALETTE = listOf("black" to 0x000000, "white" to 0xFFFFFF, "grey" to 0x808080, "red" to 0xFF0000,
            "green" to 0x00FF00, "blue" to 0x0000FF, "yellow" to 0xFFFF00)
        private val PNG = byteArrayOf(-119, 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10)

        /** A 1x1 grey PNG carrying [text] in a tEXt chunk: a picture this server "recognizes". */
        fun pngWithText(text: String): ByteArray {
            val out = ByteArrayOutputStream().apply { write(PNG) }
            fun chunk(type: String, data: ByteArray) {
                val typed = type.toByteArray(Charsets.ISO_8859_1) + data
                out.write(ByteBuffer.allocate(4).putInt(data.size).array())
                out.write(typed)
                out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(typed) }.value.toInt()).array())
            }
            chunk("IHDR", ByteBuffer.allocate(13).putInt(1).putInt(1).put(8).put(0).array())
            chunk("tEXt", "Comment".toByteArray() + byteArrayOf(0) + text.toByteArray())
            val pixels = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(byteArrayOf(0, -128)) } }
            chunk("IDAT", pixels.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }
    }
}
