// Stand-in for the outside event-report SDK (FunReportSdk): it keeps the events it is given in
// memory and writes them to the log. It sends nothing anywhere.
package com.`fun`.report.sdk

import android.app.Application
import android.util.Log
import report.ReportConfig

class FunReportSdk private constructor() {
    enum class PaymentCurrency { CNY }

    class Event(val name: String, val params: Map<String, String>)

    val events = mutableListOf<Event>()
    fun init(app: Application, config: ReportConfig) {
        config.callback?.onReady()
    }

    fun onEvent(name: String) = onEvent(name, emptyMap())

    fun onEvent(name: String, params: Map<String, String>) {
        events.add(Event(name, params))
        Log.d("FunReportSdk", "$name $params")
    }

    /** An event with an amount of money. */
    fun zyfygk(name: String, amount: Double, currency: PaymentCurrency, params: Map<String, String>) =
        onEvent(name, params + mapOf("amount" to amount.toString(), "currency" to currency.name))

    /** Whether the report server counts the user as an IBU user; the stand-in has no server, so nobody is. */
    fun isIbuUser(): Boolean = false

    /** Reports that the device's permissions were granted. */
    fun a() = onEvent("permissions_granted")

    companion object {
        private val sdk = FunReportSdk()

        @JvmStatic
        fun getInstance() = sdk
    }
}
