package payconfig

/**
 * Settings the app hands to the pay SDK.
 */
class PayConfig(
    val debug: Boolean,
    val channel: String? = null,
    val sandbox: Boolean,
    val uiConfig: PayUiConfig
) {
    fun isDebug() = debug
}
