package com.tools.app.request

/** One translated picture: the picture with its translation drawn on it ([path]), and the texts. */
class ResultItem(val path: String, val source: String, val target: String)
