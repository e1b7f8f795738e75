package com.tools.app.v7ui.activity

import com.dorbevel.great.translator.R

/** The kinds of records the history lists, with the title of each tab. */
enum class HistoryType(val title: Int) {
    ALL(R.string.history_all),
    TEXT(R.string.history_text),
    PIC(R.string.history_pic),
    TALK(R.string.history_talk),
    DOC(R.string.history_doc)
}
