// Stand-in for the report SDK's configuration (see FunReportSdk).
package report

import com.dorbevel.great.translator.DeviceInfoProvider

// Only the callback is used (the stand-in reports nothing); the other settings are taken and dropped.
class ReportConfig private constructor(builder: Builder) {
    val callback = builder.callback

    class Builder {
        internal var callback: ReportCallback? = null

        fun token(token: String?) = this
        fun debug(debug: Boolean) = this
        fun loggedIn(loggedIn: Boolean) = this
        fun callback(callback: ReportCallback) = apply { this.callback = callback }
        fun deviceInfo(provider: DeviceInfoProvider) = this
        fun autoUpload(autoUpload: Boolean) = this
        fun build() = ReportConfig(this)
    }
}
