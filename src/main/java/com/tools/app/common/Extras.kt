package com.tools.app.common

/** Name of the Intent extra that carries a screen's key (a title, an index or a phrase group). */
fun extraKey() = "extra_key"

/** Name of the Intent extra that carries the PhraseGroup a record screen is opened for. */
fun extraPhraseGroup() = "extra_phrase_group"
