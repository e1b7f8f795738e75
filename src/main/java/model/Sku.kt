package model

/**
 * A plan sold by the pay server. Prices are in fen (1/100 yuan); a store (Huawei, Honor) may
 * replace them with its own through [applyProductInfo].
 */
class Sku(
    val productId: String? = null,
    val title: String = "",
    /** 0 WeChat, 1 Alipay, 5 Huawei, 7 Honor. */
    val payType: Int = 0,
    /** 1 one-time (kept for good), 2 subscription, 3 consumable. */
    val type: Int = 2,
    /** 5 week, 2 month, 1 season, 0 year, 4 lifetime. */
    val periodType: Int = 2,
    var price: Long = 0,
    var renewPrice: Long = 0,
    var trialPrice: Long = 0,
    val trialDays: Int = 0,
    val isDefaultSelected: Boolean = false
) {
    val hasTrial: Boolean get() = trialDays > 0

    fun isSubscription(): Boolean = type == 2

    fun periodUnit(): String = when (periodType) {
        5 -> "周"
        2 -> "月"
        1 -> "季"
        0 -> "年"
        else -> "永久"
    }

    /** Takes the store's price (in micro units) for this product. */
    fun applyProductInfo(info: StoreProduct) {
        price = info.microsPrice / 10_000
        if (isSubscription()) renewPrice = price
    }
}

/** A product as a device store (Huawei, Honor) lists it. */
class StoreProduct(val productId: String?, val microsPrice: Long)
