package com.dorbevel.great.translator.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevel.great.translator.view.TitleBar
import com.dorbevel.great.translator.z.activity.PracticeV7
import com.google.gson.Gson
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.extraKey
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate7
import com.tools.app.ui.dialog.FavoriteFolderDialog
import com.tools.app.v7ui.adapter.Phrase7Adapter
import com.tools.app.db.PhraseGroup as Folder

/**
 * The phrase book. Without an extra it lists the built-in phrase groups (assets/phrases.json), the
 * default "mine" folder and the user's favorite folders; the title bar adds a folder, a long press
 * renames one. Started with a built-in group's index under extraKey(), it lists that group's phrases
 * and the title bar starts a practice of them.
 */
class PhraseGroup : BaseActivity() {

    private class Group(val name: String, val phrases: List<Translate7>)

    private val titleBar by lazy { findViewById<TitleBar>(R.id.title_bar) }
    private val list by lazy { findViewById<ListView>(R.id.list) }
    private val groups by lazy {
        assets.open("phrases.json").reader().use { Gson().fromJson(it, Array<Group>::class.java) }.toList()
    }
    private var folders = listOf<Folder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phrase_group)
        val group = groups.getOrNull(intent.getIntExtra(extraKey(), -1))
        if (group == null) showGroups() else showPhrases(group)
    }

    private fun showPhrases(group: Group) {
        titleBar.setTitle(group.name)
        titleBar.setRightText(getString(R.string.practice))
        titleBar.setRightTextClick { PracticeV7.start(this, group.name, group.phrases) }
        list.visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(this@PhraseGroup)
            adapter = Phrase7Adapter().also { it.setTranslates(group.phrases) }
        }
    }

    private fun showGroups() {
        titleBar.setTitle(R.string.phrase_book)
        titleBar.setRightText(getString(R.string.add_new_favorite_folder))
        titleBar.setRightTextClick { FavoriteFolderDialog(this) { loadFolders() }.show() }
        // Rows: the built-in groups, then the default folder, then the user's folders.
        list.setOnItemClickListener { _, _, position, _ ->
            if (position < groups.size) {
                start(this, position)
            } else {
                Record.start(this, folders.getOrNull(position - groups.size - 1))
            }
        }
        list.setOnItemLongClickListener { _, _, position, _ ->
            val folder = folders.getOrNull(position - groups.size - 1)
            folder?.let { FavoriteFolderDialog(this, it) { loadFolders() }.show() }
            folder != null
        }
        loadFolders()
    }

    private fun loadFolders() {
        folders = AppDatabase.instance.phraseGroupDao().getAll()
        val names = groups.map { it.name } + getString(R.string.phrase_book_mine) + folders.map { it.name }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
    }

    companion object {
        /** Opens the built-in group at [index]. */
        fun start(context: Context, index: Int) {
            context.startActivity(Intent(context, PhraseGroup::class.java).putExtra(extraKey(), index))
        }
    }
}
