/*
 * Tests each request of BaiduTranslator (text, document, speech and picture) against a local
 * TranslationServer. The server's address replaces baseUrl before every test and is cleared after
 * it. Every call answers through a callback, so await gives the request a sink and waits until a
 * value arrives. The adapters audio and doc turn either outcome into that single value: the result
 * object, or the string "fail". Each test then asserts on that one value.
 */
package com.tools.app.request

import android.net.Uri
import com.tools.app.stub.TranslationServer
import com.tools.pay.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import kotlin.io.path.createTempFile

@RunWith(RobolectricTestRunner::class)
class BaiduTranslatorTest {
    /**
     * JUnit builds a new instance for every test, so each test starts its own server and none is
     * shared.
     */
    private val server = TranslationServer()

    @Before
    fun setUp() {
        BaiduTranslator.baseUrl = server.start()
    }

    @After
    fun tearDown() {
        server.stop()
        // BaiduTranslator is a shared object, so baseUrl is blanked here; otherwise it would keep
        // pointing at the server just stopped.
        BaiduTranslator.baseUrl = ""
    }

    /** Runs [request] and idles the main looper until it calls back. */
    private fun await(request: ((Any) -> Unit) -> Unit): Any {
        // Written by the callback, which may run after request returns; waitFor keeps checking
        // until it is set or 10 000 ms pass, and if it never arrives the !! below throws.
        var answer: Any? = null
        request { answer = it }
        waitFor(10_000) { answer != null }
        return answer!!
    }

    /**
     * The name is used only as the temp file's suffix, so the file keeps its extension, for
     * example ".html"; the prefix is generated.
     */
    private fun file(name: String, bytes: ByteArray) =
        createTempFile(suffix = name).toFile().apply { writeBytes(bytes) }

    private fun audio(done: (Any) -> Unit) = object : AudioTranslateCallback {
        override fun onSuccess(result: TranslationResult) = done(result)
        override fun onFail() = done("fail")
    }

    private fun doc(done: (Any) -> Unit) = object : TranslateCallback {
        override fun onSuccess(result: TranslateResult) = done(result)
        override fun onFailure() = done("fail")
    }

    @Test
    fun textIsTranslatedWordByWord() {
        val answer = await { done ->
            BaiduTranslator.textTranslate("你好世界", "en", object : TextTranslateCallback {
                // The expected "zh>en:hello world" is the reported source and target language,
                // then every segment's target joined with a space.
                override fun onResult(from: String, tolang: String, trans_result: List<TranslationSegment>) =
                    done("$from>$tolang:" + trans_result.joinToString(" ") { it.target })

                override fun onFail() = done("fail")
            })
        }
        assertEquals("zh>en:hello world", answer)
    }

    @Test
    fun documentIsTranslatedAndDownloaded() {
        val page = file(".html", "<p class=\"a\">Hello world</p>".toByteArray())
        val result = await { done ->
            BaiduTranslator.translate(Uri.fromFile(page), "a.html", "en", "zh", doc(done))
        } as TranslateResult
        // dstUrl points at the stub server, so this downloads the translated file; result.size
        // must equal the length of what was downloaded.
        val downloaded = URL(result.dstUrl).readBytes()
        assertEquals("<p class=\"a\">你好世界</p>", String(downloaded))
        assertEquals("html", result.format)
        assertEquals(downloaded.size.toLong(), result.size)
    }

    @Test
    fun speechIsRecognizedAndTranslated() {
        val recording = file(".m4a", "今天天气很好".toByteArray())
        val result = await { BaiduTranslator.audioTranslate(recording.path, "zh", "en", audio(it)) }
        result as TranslationResult
        assertEquals("今天天气很好 -> today weather very good", "${result.source} -> ${result.target}")
    }

    @Test
    fun pictureTextIsTranslated() {
        val picture = file(".png", TranslationServer.pngWithText("I love my cat"))
        val result = await { BaiduTranslator.picTranslate(picture.path, "auto", "zh", audio(it)) }
        assertEquals("我爱我的猫", (result as TranslationResult).target)
    }

    @Test
    fun refusedRequestsFail() {
        // 64 zero bytes, once as an m4a recording and once as a .bin document; both calls are
        // expected to end in the failure callback and so become "fail".
        val silence = file(".m4a", ByteArray(64))
        assertEquals("fail", await { BaiduTranslator.audioTranslate(silence.path, "zh", "en", audio(it)) })
        val binary = file(".bin", ByteArray(64))
        assertEquals("fail", await { done ->
            BaiduTranslator.translate(Uri.fromFile(binary), "a.bin", "en", "zh", doc(done))
        })
    }
}
