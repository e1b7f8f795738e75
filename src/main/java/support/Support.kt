package support

import android.util.Log
import com.`fun`.report.sdk.FunReportSdk

/** Pay statistics: each step of a channel's pay flow is sent as a report event. */
object PayStats {
    fun log(event: String) {
        Log.d("PaySdk", event)
        FunReportSdk.getInstance().onEvent(event)
    }
}
