package com.tools.app.common

import android.app.Activity
import android.content.Context
import com.tools.app.ui.VipActivity
import com.tools.pay.PaySdk
import com.tools.pay.utils.PayTool
import java.math.BigDecimal
import model.Sku

/*
 * The paywall. A VIP runs the block at once; anyone else is sent to VipActivity, whose callback runs
 * the block after a payment or a found VIP account. Where the block takes a flag, it is true only
 * then (the callers report their pay-success event on it).
 */

fun Context.requestUnlock(feature: String, block: (unlocked: Boolean) -> Unit) {
    if (PaySdk.isVip()) block(false) else VipActivity.start(this, feature) { block(true) }
}

fun Activity.checkPayment(feature: String, block: (paid: Boolean) -> Unit) = requestUnlock(feature, block)

fun checkPayment(activity: Activity, block: (paid: Boolean) -> Unit) = activity.requestUnlock("", block)

fun Activity.checkVip(block: () -> Unit) = requestUnlock("") { block() }

fun checkFeatureAccess(context: Context, feature: String, block: () -> Unit) = context.requestUnlock(feature) { block() }

/** Pay is on once the pay SDK has been set up (after the user's consent). */
fun isPayEnabled(): Boolean = PayTool.initialized

/**
 * Whether [activity]'s paid feature can be reached: the user is VIP, or pay is on so the VIP screen
 * can sell it (BaseActivity.checkAccess).
 */
fun checkAccess(activity: Activity): Boolean = PaySdk.isVip() || isPayEnabled()

/** Prices in yuan as text, without trailing zeros ("28", "19.9"). */
private fun yuan(fen: Long): CharSequence = BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString()

fun salePrice(sku: Sku): CharSequence = yuan(sku.price)

fun renewPrice(sku: Sku): CharSequence = yuan(sku.renewPrice)

fun trialPrice(sku: Sku): CharSequence = yuan(sku.trialPrice)

/** Between a plan's name and its price. */
fun priceSeparator(): CharSequence = "\n¥"
