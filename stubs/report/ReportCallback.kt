// Stand-in for the report SDK's callback (see FunReportSdk).
package report

import org.json.JSONObject

interface ReportCallback {
    fun onEvent(extraJson: String?)
    fun onError(error: ReportError)
    fun onReady()
    fun shouldIntercept(json: JSONObject): Boolean
}
