package model

/**
 * A list row: a header when [info] is null (its [tag] is the header text), else a record.
 */
open class ListItem<T>(val tag: String, val info: T?)
