package account

import android.content.Context

/**
 * The signed-in account's token, kept on the device.
 */
object AuthStore {
    private fun prefs(context: Context) = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    fun getToken(context: Context): String? = prefs(context).getString("token", null)

    fun getCachedAccount(context: Context): Any? = prefs(context).getString("account", null)

    fun save(context: Context, token: String?, account: String?) {
        prefs(context).edit().putString("token", token).putString("account", account).apply()
    }
}
