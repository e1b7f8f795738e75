package api

import com.tools.pay.JsonHelper
import okhttp3.MediaType
import okhttp3.RequestBody
import paymodel.UserInfo

/**
 * Hears the end of a login: [onSuccess] with the signed-in user (null when the user info could not be
 * read), or [onFail]. [onStart] is called when a store's login page opens.
 */
interface LoginListener : IWXAPIListener {
    fun onStart() {}

    fun onSuccess(user: UserInfo?)
}

fun Map<String, Any?>.toJsonBody(): RequestBody =
    RequestBody.create(MediaType.get("application/json; charset=utf-8"), JsonHelper.getGson().toJson(this))
