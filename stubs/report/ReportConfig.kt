// Stand-in for the report SDK's configuration (see FunReportSdk).
package report

import com.dorbevel.great.translator.DeviceInfoProvider

class ReportConfig private constructor(builder: Builder) {
    val token = builder.token
    val debug = builder.debug
    val loggedIn = builder.loggedIn
    val callback = builder.callback
    val deviceInfo = builder.deviceInfo
    val autoUpload = builder.autoUpload

    class Builder {
        internal var token: String? = null
        internal var debug = false
        internal var loggedIn = false
        internal var callback: ReportCallback? = null
        internal var deviceInfo: DeviceInfoProvider? = null
        internal var autoUpload = true

        fun token(token: String?) = apply { this.token = token }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun loggedIn(loggedIn: Boolean) = apply { this.loggedIn = loggedIn }
        fun callback(callback: ReportCallback) = apply { this.callback = callback }
        fun deviceInfo(provider: DeviceInfoProvider) = apply { this.deviceInfo = provider }
        fun autoUpload(autoUpload: Boolean) = apply { this.autoUpload = autoUpload }
        fun build() = ReportConfig(this)
    }
}
