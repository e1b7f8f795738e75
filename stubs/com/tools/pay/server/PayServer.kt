// Stands in for the pay and account server that com.tools.pay calls (its base URL is the string
// pay_api_base_url, or com.tools.pay.net.Request.serverUrl once set). It takes no money: every order
// stays unpaid and no account is VIP, except one that a test makes VIP with makeVip(token).
// The plans come from products.json beside this file.
package com.tools.pay.server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Endpoints (JSON in and out; the signed-in account is named by the "token" header; every answer is
 * `{"message": {"isSuccess", "code", "errorCode", "msg"}, "data"}`):
 * - POST `/api/v1/user/login?type&thirdPlatformCode`, body `{"deviceId"}`: the account of that
 *   platform identity (made on first login): `{"token", "userId"}`.
 * - GET `/api/v1/user/info`: `{"id", "nickname", "avatarUrl", "vip"}`.
 * - GET `/api/v1/product/list`: the plans.
 * - POST `/api/v1/order/create`, body `{"productId"}`: an unpaid order with the channel's pay
 *   parameters (WeChat: prepayId, nonceStr, timeStamp, packageValue, sign; Alipay: orderString).
 * - POST `/api/v1/user/recover`, body `{"deviceId"}`: a VIP account that signed in on that device,
 *   or no data.
 */
class PayServer {
    private class Account(val id: String, val token: String) {
        val devices: MutableSet<String> = ConcurrentHashMap.newKeySet()
        @Volatile var vipUntil = 0L
        val isVip get() = vipUntil > System.currentTimeMillis()
    }

    private val gson = Gson()
    private val mapType = object : TypeToken<Map<String, Any?>>() {}.type
    private val products: List<Map<String, Any?>> = javaClass.getResourceAsStream("products.json")!!
        .reader().use { gson.fromJson(it, object : TypeToken<List<Map<String, Any?>>>() {}.type) }
    private val accounts = ConcurrentHashMap<String, Account>()
    private val orderCount = AtomicInteger()
    private var server: HttpServer? = null

    /** "http://127.0.0.1:port" once started. */
    var baseUrl = ""
        private set

    fun start(port: Int = 0): PayServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    /** Makes the account signed in with [token] VIP for [days] days. Only tests call this. */
    fun makeVip(token: String, days: Int = 31) {
        val account = accounts.values.first { it.token == token }
        account.vipUntil = System.currentTimeMillis() + days * 86_400_000L
    }

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.reader().readText()
        val body: Map<String, Any?> = if (text.isBlank()) emptyMap() else gson.fromJson(text, mapType)
        val token = exchange.requestHeaders.getFirst("token")
        val me = accounts.values.firstOrNull { it.token == token }
        val deviceId = body["deviceId"] as? String
        val reply = when (exchange.requestURI.path) {
            "/api/v1/user/login" -> {
                val type = query["type"]?.toIntOrNull()
                val code = query["thirdPlatformCode"].orEmpty()
                if (type == null || code.isBlank()) fail(300, "H3001", "登录参数错误")
                else accounts.getOrPut("$type:$code") {
                    Account("u${accounts.size + 1}", UUID.randomUUID().toString())
                }.let { account ->
                    deviceId?.let { account.devices.add(it) }
                    ok(mapOf("token" to account.token, "userId" to account.id))
                }
            }

            "/api/v1/user/info" -> if (me == null) fail(401, "H1001", "未登录") else ok(
                mapOf(
                    "id" to me.id, "nickname" to "用户${me.id}", "avatarUrl" to null, "vip" to me.isVip
                )
            )

            "/api/v1/product/list" -> ok(products)

            "/api/v1/order/create" -> {
                val product = products.firstOrNull { it["productId"] == body["productId"] }
                when {
                    me == null -> fail(401, "H1001", "未登录")
                    product == null -> fail(300, "H4001", "商品不存在")
                    else -> ok(order(product))
                }
            }

            "/api/v1/user/recover" ->
                ok(accounts.values.firstOrNull { it.isVip && deviceId in it.devices }
                    ?.let { mapOf("token" to it.token, "userId" to it.id) })

            else -> fail(404, "H0404", "无此接口")
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A new unpaid order and what the product's channel needs to show its pay page. */
    private fun order(product: Map<String, Any?>): Map<String, Any?> {
        val orderId = "o${System.currentTimeMillis()}${orderCount.incrementAndGet()}"
        val amount = BigDecimal((product["price"] as Number).toLong()).movePointLeft(2).toPlainString()
        val nonce = UUID.randomUUID().toString().replace("-", "")
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        return if ((product["payType"] as Number).toInt() == 0) mapOf(
            "orderId" to orderId, "partnerId" to "1900000000", "prepayId" to "wx$orderId",
            "nonceStr" to nonce, "timeStamp" to timeStamp, "packageValue" to "Sign=WXPay",
            "sign" to UUID.nameUUIDFromBytes("$orderId$nonce$timeStamp".toByteArray()).toString()
        ) else mapOf(
            "orderId" to orderId,
            "orderString" to "out_trade_no=$orderId&total_amount=$amount&subject=${product["title"]}&timestamp=$timeStamp"
        )
    }

    private fun ok(data: Any?) = mapOf("message" to message(true, 200, "", "ok"), "data" to data)

    private fun fail(code: Int, errorCode: String, msg: String) =
        mapOf("message" to message(false, code, errorCode, msg), "data" to null)

    private fun message(success: Boolean, code: Int, errorCode: String, msg: String) =
        mapOf("isSuccess" to success, "code" to code, "errorCode" to errorCode, "msg" to msg)
}
