package com.tools.app

/**
 * Event keys posted on FlowBus.
 */
object AppEvents {
    /** The report SDK finished its start-up. */
    const val READY = "app_ready"

    /** A record was opened from a record list. */
    const val RECORD_VIEWED = "record_viewed"
}

object FlowEvents {
    /** Documents were added or removed. */
    const val DOC_CHANGED = "doc_changed"

    /** The document screen closes. */
    const val CLOSE = "doc_close"
}

object EventKey {
    const val OPEN_DOC_RECORD = AppEvents.RECORD_VIEWED
    const val LANGUAGE_CHANGED = "language_changed"
}

object PayEventKeys {
    /** The user agreed to the pay terms. */
    const val AGREEMENT_AGREED = "agreement_agreed"
}
