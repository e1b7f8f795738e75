package model

/** A list row: a header when data is null (its tag is the header text), else a record. */
typealias TaggedItem<T> = adapter.ListItem<T>
