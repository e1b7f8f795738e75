package payconfig

/**
 * A pay configuration given ahead of the app's own; null means the app's UI config is used.
 */
object PayDefaults {
    var instance: PayConfig? = null
}
