package adapter

/**
 * A list row: a header when [data] is null (its [tag] is the header text), else a record.
 */
open class ListItem<T>(val tag: String = "", val data: T? = null)
