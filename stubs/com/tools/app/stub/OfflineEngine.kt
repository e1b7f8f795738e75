// Stands in for the on-device translation engine of the chat's offline mode (on a phone, an SDK that
// translates with a downloaded model). There is no machine translation here: the "model" is the offline
// package that TranslationServer hands out (its glossary), and translation is word by word, the same
// code the server stand-in translates with.
package com.tools.app.stub

/**
 * Word-by-word translation from [glossary] (Chinese<TAB>English a line, read both ways, the first pair
 * winning; "#" lines are comments): unknown words kept, Chinese split by the longest glossary match.
 */
class OfflineEngine(glossary: String) {
    private val zhEn = HashMap<String, String>()
    private val enZh = HashMap<String, String>()
    private var longestZh = 1

    init {
        glossary.lines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .forEach { line ->
                val (zh, en) = line.split('\t')
                zhEn.putIfAbsent(zh, en)
                enZh.putIfAbsent(en.lowercase(), zh)
                longestZh = maxOf(longestZh, zh.length)
            }
    }

    /** Word-by-word translation of [text]; [from] is "zh" or "en" (other pairs keep the text). */
    fun translate(text: String, from: String, to: String): String {
        val map = when (from to to) {
            "zh" to "en" -> zhEn
            "en" to "zh" -> enZh
            else -> return text
        }
        val pieces = mutableListOf<String>()
        Regex("[A-Za-z']+|\\p{IsHan}+|[^A-Za-z'\\p{IsHan}]+").findAll(text).forEach { m ->
            val run = m.value
            when {
                run[0].isLetter() && from == "zh" && Character.isIdeographic(run[0].code) -> segment(run, pieces)
                run[0].isLetter() || run[0] == '\'' -> pieces += map[run.lowercase()] ?: run
                else -> pieces += run
            }
        }
        val out = StringBuilder()
        pieces.forEachIndexed { i, piece ->
            if (to == "en" && i > 0 && piece[0].isLetter() && pieces[i - 1].last().isLetter()) out.append(' ')
            out.append(piece)
        }
        return if (to == "zh") out.replace(Regex("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})"), "") else out.toString()
    }

    private fun segment(run: String, pieces: MutableList<String>) {
        var i = 0
        val unknown = StringBuilder()
        while (i < run.length) {
            val len = (minOf(longestZh, run.length - i) downTo 1).firstOrNull { zhEn.containsKey(run.substring(i, i + it)) }
            if (len == null) {
                unknown.append(run[i++])
                continue
            }
            if (unknown.isNotEmpty()) pieces += unknown.toString().also { unknown.clear() }
            pieces += zhEn.getValue(run.substring(i, i + len))
            i += len
        }
        if (unknown.isNotEmpty()) pieces += unknown.toString()
    }

    companion object {
        /** The language of [text]: "zh" if it holds a Han character, else "en". */
        fun detect(text: String) = if (text.any { Character.isIdeographic(it.code) }) "zh" else "en"
    }
}
