package com.dorbevel.great.translator

/**
 * Device facts handed to the report SDK.
 */
interface DeviceInfoProvider {
    fun deviceId(): String
    fun oaid(): String
    fun networkOperator(): String
    fun networkOperatorName(): String?
}
