/*
 * Gives a random id kept in private preferences, plus the network operator code and name from
 * TelephonyManager, which are empty or null when that service is missing.
 */
package device

import android.content.Context
import android.telephony.TelephonyManager
import java.util.UUID

object DeviceInfo {
    /** A random id made on first use and kept on the device. */
    fun getDeviceId(context: Context): String {
        val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // later calls return the same id.
        return prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("id", it).apply()
        }
    }

    private fun telephony(context: Context) =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    fun getNetworkOperator(context: Context): String = telephony(context)?.networkOperator ?: ""

    fun getNetworkOperatorName(context: Context): String? = telephony(context)?.networkOperatorName
}
