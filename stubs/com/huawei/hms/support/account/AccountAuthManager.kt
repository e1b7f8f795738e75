// Stands in for HMS Account Kit sign-in (com.huawei.hms.support.account): no HUAWEI ID is signed in
// on this device, so a sign-in fails with status 2001 (not signed in).
package com.huawei.hms.support.account

import android.app.Activity
import com.huawei.hmf.tasks.Task
import com.huawei.hms.iap.ApiException

class AuthAccount(val authorizationCode: String?)

class AccountAuthService {
    fun silentSignIn(): Task<AuthAccount> = Task(null, ApiException(2001))
}

object AccountAuthManager {
    @JvmStatic
    fun getService(activity: Activity) = AccountAuthService()
}
