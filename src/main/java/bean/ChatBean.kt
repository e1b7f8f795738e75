package bean

import android.content.Context
import com.dorbevel.great.translator.App
import com.google.gson.Gson
import com.tools.app.v7ui.adapter.MultiTextBeanList
import com.tools.app.v7ui.adapter.MultipleBeanList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * One message of the chat: what was said (typed, or heard in the recording at [path]) and its
 * translation. [type] picks the row that shows it.
 */
class ChatBean(
    val type: Int,
    val source: String,
    val target: String,
    val fromLang: String,
    val toLang: String,
    val path: String = "",
    val duration: Int = 0,
    val time: Long = System.currentTimeMillis()
) {
    companion object {
        /** A text and its one-line translation. */
        const val TYPE_TEXT = 0

        /** A text the translation left as it was: shown once. */
        const val TYPE_SINGLE_TEXT = 1

        /** A text of several lines, translated line by line. */
        const val TYPE_MULTI_TEXT = 2
        const val TYPE_VOICE = 3
    }
}

/**
 * The conversation, kept on the device as a JSON list. The translation history's TALK tab reads
 * [messages].
 */
object ChatStore {
    private val gson = Gson()
    private val prefs get() = App.instance.getSharedPreferences("chat", Context.MODE_PRIVATE)
    private val changes = MutableStateFlow(0)

    /** The messages, oldest first; emits again after each [add]. */
    val messages: Flow<List<ChatBean>> = changes.map { load() }

    fun load(): ArrayList<ChatBean> =
        prefs.getString("messages", null)?.let { gson.fromJson<ArrayList<ChatBean>>(it, MultipleBeanList().type) } ?: ArrayList()

    fun add(bean: ChatBean) {
        prefs.edit().putString("messages", gson.toJson(load().apply { add(bean) }, MultiTextBeanList().type)).apply()
        changes.value++
    }
}
