package com.tools.app.databinding

/** The date header row of the record lists: one binding for the one item_header layout. */
typealias ItemTextBinding2 = databinding.ItemTextBinding2
