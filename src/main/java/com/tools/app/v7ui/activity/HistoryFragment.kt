/*
 * Each history kind is read as a Flow of LineItem rows, which is collected while the view exists
 * and pushed into one LineAdapter. ALL is built from the flows of every other kind, merged and
 * sorted by time.
 */
package com.tools.app.v7ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.ChatStore
import com.dorbevel.great.translator.ui.Chat
import com.dorbevel.great.translator.z.activity.DocTranslateResult
import com.tools.app.common.langName
import com.tools.app.db.AppDatabase
import com.tools.app.ui.PicTranslateActivity
import com.tools.app.ui.adapter.LineAdapter
import com.tools.app.ui.adapter.LineItem
import com.tools.app.ui.adapter.toLineItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Lists the stored records of one [HistoryType], newest first; a tap opens the record. */
class HistoryFragment(type: HistoryType = HistoryType.ALL) : Fragment() {
    init {
        // Kept in the arguments, so a fragment restored by the system lists the same kind.
        if (arguments == null) arguments = bundleOf("type" to type.name)
    }

    /**
     * Read from the arguments rather than the constructor value, because a fragment re-created by
     * the system is built with the default ALL.
     */
    private val type get() = HistoryType.valueOf(requireArguments().getString("type")!!)
    private val adapter = LineAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HistoryFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view's lifecycle, so collection stops when the view is destroyed and starts
        // again with a new view.
        viewLifecycleOwner.lifecycleScope.launch { records(type).collect { adapter.setItems(it) } }
    }

    private fun records(type: HistoryType): Flow<List<LineItem>> {
        val db = AppDatabase.instance
        return when (type) {
            // Int.MAX_VALUE as the limit asks for every text record.
            HistoryType.TEXT -> db.translateDao().getRecent(Int.MAX_VALUE).map { list ->
                list.map { it.toLineItem() }
            }
            HistoryType.PIC -> db.picTranslationDao().allRecords().map { list ->
                list.map { p -> LineItem(p.dateTag(), p.imageCount().toString(), p.createdAt) { PicTranslateActivity.start(it, p.id) } }
            }
            HistoryType.DOC -> db.docTranslationDao().allFlow().map { list ->
                list.map { d -> LineItem(d.title, "${langName(d.srcLang)} → ${langName(d.dstLang)}", d.createdAt) { DocTranslateResult.start(it, d) } }
            }
            // Walks the stored messages in reverse order; a tap on any row opens the chat screen.
            HistoryType.TALK -> ChatStore.messages.map { list ->
                list.asReversed().map { c -> LineItem(c.source, c.target, c.time) { it.startActivity(Intent(it, Chat::class.java)) } }
            }
            // Builds one flow per other kind by recursion. combine first emits once every kind has
            // emitted, then again whenever any one of them changes. Example: text records at 300
            // and 100 plus a picture at 200 give the order 300, 200, 100.
            HistoryType.ALL -> combine(HistoryType.values().filter { it != HistoryType.ALL }.map { records(it) }) { lists ->
                lists.flatMap { it }.sortedByDescending { it.time }
            }
        }
    }
}
