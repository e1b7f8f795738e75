/*
 * Keeps the account token and the user, serialized to JSON with Gson, in the private preferences
 * file "auth", so both survive restarts and are read back separately.
 */
package account

import android.content.Context
import com.tools.pay.JsonHelper
import paymodel.UserInfo

/**
 * The signed-in account's token and its user as last read, kept on the device.
 */
object AuthStore {
    private fun prefs(context: Context) = context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    fun getToken(context: Context): String? = prefs(context).getString("token", null)

    /**
     * Saving null removes the key, after which getToken returns null again.
     */
    fun saveToken(context: Context, token: String?) = prefs(context).edit().putString("token", token).apply()

    fun getCachedAccount(context: Context): UserInfo? =
        prefs(context).getString("account", null)?.let { JsonHelper.getGson().fromJson(it, UserInfo::class.java) }

    fun saveAccount(context: Context, user: UserInfo) =
        prefs(context).edit().putString("account", JsonHelper.getGson().toJson(user)).apply()
}
