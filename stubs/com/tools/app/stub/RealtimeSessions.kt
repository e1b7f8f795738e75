// Stands in for the streaming (realtime speech) endpoint of the translation API server; part of
// TranslationServer, which routes `realtime` here. No speech recognition: see the rule below.
package com.tools.app.stub

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * `realtime?session&from&to`, body a chunk of 16-bit PCM; without a session it opens one. Audio is
 * "heard" by the speech endpoint's rule: the session's bytes other than zero (silence) are read as
 * UTF-8 text, a character split between chunks completing with the next one, other bytes unheard.
 * Answer: `{"session", "results": [{"source", "target", "final"}]}`: for each sentence end (。！？.!?
 * or a line end) the finished sentence with its translation, in the languages of the chunk that ended
 * it, then the grown partial transcript of the sentence being heard (no translation yet).
 */
internal class RealtimeSessions {
    private class Session {
        val bytes = ByteArrayOutputStream()
        var done = 0
        var partial = ""
    }

    private val sessions = ConcurrentHashMap<String, Session>()
    private val count = AtomicInteger()

    fun answer(id: String?, audio: ByteArray, translate: (String) -> String): Map<String, Any> {
        val session = id.takeUnless { it.isNullOrEmpty() } ?: "s${count.incrementAndGet()}"
        val s = sessions.getOrPut(session) { Session() }
        val results = mutableListOf<Map<String, Any>>()
        synchronized(s) {
            audio.forEach { if (it != 0.toByte()) s.bytes.write(it.toInt()) }
            val text = Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.IGNORE)
                .decode(ByteBuffer.wrap(s.bytes.toByteArray())).filter { !it.isISOControl() || it == '\n' }
            for (i in s.done until text.length) {
                if (text[i] !in "。！？.!?\n") continue
                val sentence = text.substring(s.done, i + 1).trim()
                if (sentence.any { it.isLetterOrDigit() }) results += result(sentence, translate(sentence), true)
                s.done = i + 1
                s.partial = ""
            }
            val partial = text.substring(s.done).trim()
            if (partial.isNotEmpty() && partial != s.partial) results += result(partial, "", false)
            s.partial = partial
        }
        return mapOf("session" to session, "results" to results)
    }

    private fun result(source: String, target: String, final: Boolean) =
        mapOf("source" to source, "target" to target, "final" to final)
}
