package account

import com.tools.pay.PaySdk

/**
 * What the About screen shows of the pay account.
 */
object AboutAccount {
    /** The find-account entry is for users who are not VIP on this device. */
    fun isAccountVisible(): Boolean = !PaySdk.isVip()
}
