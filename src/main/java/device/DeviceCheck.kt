package device

import android.os.Build

/**
 * Which maker's store the device has, read from the build's manufacturer.
 */
object DeviceCheck {
    fun isHuawei(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)

    fun isHonor(): Boolean = Build.MANUFACTURER.equals("HONOR", ignoreCase = true)
}
