/*
 * Builds the whole content when show is called. That content is a flat row list mixing language
 * items and header strings, a RecyclerView laid out as a list or a three-column grid, and a title
 * above it. A tap on a language row calls pick, which hands the changed pair to onPicked and
 * closes the sheet. The chained setters return the dialog and take effect only if they are called
 * before show.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevel.great.translator.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tools.app.common.languageNameOf
import com.tools.app.db.Language

/**
 * Picks the source ([setIsFrom] true) or the target language from [languages]; "auto" is offered
 * for the source only. [onPicked] gets the pair with the picked side replaced.
 * [setShowAll]: rows grouped under their index letters; [setShowGrid]: three columns.
 */
class LanguagePickerDialog(
    context: Context,
    private val from: String,
    private val to: String,
    private val languages: List<Language>,
    private val onPicked: (from: String, to: String) -> Unit
) : BottomSheetDialog(context) {
    private var showAll = false
    private var isFrom = true
    private var showGrid = true

    fun setShowAll(showAll: Boolean) = apply { this.showAll = showAll }

    fun setIsFrom(isFrom: Boolean) = apply { this.isFrom = isFrom }

    fun setShowGrid(showGrid: Boolean) = apply { this.showGrid = showGrid }

    override fun show() {
        // Any auto entry in the input is dropped, so it cannot show in the target list or appear
        // twice in the source list, where Language.auto() is put first.
        val offered = languages.filter { it.code != "auto" }
        val rows = mutableListOf<Any>()
        var letter: String? = null
        for (language in if (isFrom) listOf(Language.auto()) + offered else offered) {
            // A header is added whenever a row's letter differs from the one before it. A letter
            // gets a single header only if its languages sit next to each other in languages.
            if (showAll && language.letter != letter) {
                letter = language.letter
                // The default letter is labelled with the common-languages string instead of
                // itself.
                rows.add(if (letter == Language.defaultLetter()) context.getString(R.string.lang_common) else letter)
            }
            rows.add(language)
        }
        val list = RecyclerView(context).apply {
            layoutManager = if (!showGrid) LinearLayoutManager(context) else GridLayoutManager(context, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Headers span all three columns, so each one starts its own line of the grid.
                    override fun getSpanSize(position: Int) = if (rows[position] is Language) 1 else 3
                }
            }
            adapter = Rows(rows)
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(row(context.getString(if (isFrom) R.string.lang_pick_from else R.string.lang_pick_to), 18f))
            addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
        super.show()
    }

    private fun row(text: String, size: Float) = TextView(context).apply {
        this.text = text
        textSize = size
        gravity = Gravity.CENTER_VERTICAL
        setPadding(32, 24, 32, 24)
    }

    private fun pick(code: String) {
        if (isFrom) onPicked(code, to) else onPicked(from, code)
        dismiss()
    }

    private inner class Rows(private val rows: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(row("", 16f)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as TextView
            val language = rows[position] as? Language
            view.text = language?.let { languageNameOf(it.code) } ?: rows[position].toString()
            // The language already chosen for the side being picked is drawn in the primary
            // colour; headers are grey and other languages black.
            val current = language != null && language.code == if (isFrom) from else to
            view.setTextColor(if (current) ContextCompat.getColor(context, R.color.colorPrimary) else if (language == null) Color.GRAY else Color.BLACK)
            // Header rows get a null listener, so only language rows react to a tap.
            view.setOnClickListener(language?.let { { _ -> pick(it.code) } })
        }
    }
}
