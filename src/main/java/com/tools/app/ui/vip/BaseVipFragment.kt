/*
 * Loads the purchasable skus, chooses which of them to show based on the build's pay channel, and
 * drives up to two payment-channel views and an agreement checkbox for VIP purchase screens.
 * Calling initData wires a sticky VIP-status observer and the channel click listeners, then starts
 * a coroutine that fills skuList and ends with refreshUi. Subclasses supply the channel views, the
 * default sku and the UI refresh. skuList and selectedChannel are the shared state that refreshUi
 * reads after each load or click.
 */
package com.tools.app.ui.vip

import android.view.View
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import billing.Sku
import channel.isPlayChannel
import channel.isSubscriptionChannel
import com.tools.app.FlowEvent
import com.tools.app.R
import com.tools.app.base.BaseFragment
import com.tools.app.common.Data
import com.tools.app.common.isSubscriptionSku
import com.tools.app.common.openPrivacy
import com.tools.app.common.openTerms
import com.tools.app.common.openVipPrivacy
import com.tools.app.common.openVipTerms
import com.tools.app.common.periodText
import com.tools.app.common.priceText
import com.tools.app.common.resolveColor
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.SpanUtils
import com.tools.pay.PaySdk
import com.tools.pay.utils.PayTool
import com.dorbevel.great.translator.ui.vip.Vip
import kotlinx.coroutines.launch
import paystatus.PayStatus

abstract class BaseVipFragment : BaseFragment() {
    /**
     * Cleared before each refill in initData, so a repeated load replaces the list instead of
     * appending duplicates.
     */
    val skuList: MutableList<Sku> = ArrayList()

    /**
     * 0 means the first channel view, 1 the second, and -1 none. It stays -1 on the Play and
     * subscription paths.
     */
    var selectedChannel = -1

    abstract val isPaySupported: Boolean

    abstract val defaultSku: Sku

    abstract fun refreshUi()

    /**
     * Null when the host activity is not a Vip.
     */
    val vipActivity: Vip?
        get() {
            val activity = requireHostActivity()
            return activity as? Vip
        }

    /**
     * The default null leaves both channel views absent, so visibility and isSelected updates do
     * nothing, though selectedChannel still changes.
     */
    open fun getChannelView(payChannel: Int): View? = null

    open fun updateAgreeCheckBox(checkBox: CheckBox, sku: Sku? = null) {
        // A null sku counts as a non-subscription, so the links open the general terms and privacy
        // policy.
        val isSubscription = sku?.let { isSubscriptionSku(it) } == true
        checkBox.text = SpanUtils.of(checkBox)
            .append(getString(R.string.vip_check_tip_part1))
            .append(getString(if (isSubscription) R.string.vip_terms else R.string.user_agreement))
            .setClickSpan(
                ContextCompat.getColor(
                    requireHostActivity(),
                    R.color.colorPrimary
                ), false
            ) {
                if (isSubscription) {
                    openVipTerms(requireHostActivity())
                } else {
                    openTerms(requireHostActivity())
                }
            }
            .append(getString(R.string.vip_check_tip_part2))
            .append(getString(if (isSubscription) R.string.vip_subscribe else R.string.privacy_policy))
            .setClickSpan(
                ContextCompat.getColor(
                    requireHostActivity(),
                    R.color.colorPrimary
                ), false
            ) {
                if (isSubscription) {
                    openVipPrivacy(requireHostActivity())
                } else {
                    openPrivacy(requireHostActivity())
                }
            }
            .apply {
                // Subscriptions additionally spell out price and period
                sku?.let {
                    if (isSubscriptionSku(it)) {
                        // Any result other than false counts as enabled. The price and period
                        // pieces are colored unless the tool reports false.
                        if (isPlayChannel() && PayTool.tool.isEnabled() != false) {
                            append(getString(R.string.vip_check_tip_part3))
                                .append(getString(R.string.vip_check_tip_part4))
                                .setForegroundColor(resolveColor(R.color.link_dark))
                                .append(it.priceText)
                                .setForegroundColor(resolveColor(R.color.link_dark))
                                .append(getString(R.string.vip_check_tip_part5))
                                .setForegroundColor(resolveColor(R.color.link_dark))
                                .append(it.periodText)
                                .setForegroundColor(resolveColor(R.color.link_dark))
                                .append(getString(R.string.vip_check_tip_part6))
                        } else {
                            // Same wording as the branch above, without the link colors.
                            append(getString(R.string.vip_check_tip_part3))
                                .append(getString(R.string.vip_check_tip_part4))
                                .append(it.priceText)
                                .append(getString(R.string.vip_check_tip_part5))
                                .append(it.periodText)
                                .append(getString(R.string.vip_check_tip_part6))
                        }
                    }
                }
            }
            .create()
    }

    /**
     * The second view goes with ali and the first with wx. Example: ali only hides the first view
     * and selects index 1; both shown also select 1. With neither enabled, both views are hidden
     * and selectedChannel keeps its old value.
     */
    open fun updateChannelVisibility(aliEnable: Boolean, wxEnable: Boolean) {
        if (aliEnable && wxEnable) {
            firstChannelView?.visibility = View.VISIBLE
            secondChannelView?.visibility = View.VISIBLE
            updateChannelSelection(1)
        } else if (wxEnable) {
            firstChannelView?.visibility = View.VISIBLE
            secondChannelView?.visibility = View.GONE
            updateChannelSelection(0)
        } else if (aliEnable) {
            firstChannelView?.visibility = View.GONE
            secondChannelView?.visibility = View.VISIBLE
            updateChannelSelection(1)
        } else {
            firstChannelView?.visibility = View.GONE
            secondChannelView?.visibility = View.GONE
        }
    }

    fun initData() {
        // Sticky delivery reports the current status on subscribe. The event payload is ignored
        // and Data.isVip() is read instead.
        FlowBus.observe<Boolean>(this, FlowEvent.VIP_STATUS_CHANGED, isSticky = true) {
            onVipStatusChanged(Data.isVip())
        }

        val firstView = firstChannelView
        val secondView = secondChannelView

        // Selection is updated before refreshUi so the refresh sees the new selectedChannel.
        firstView?.setOnClickListener {
            updateChannelSelection(0)
            refreshUi()
        }
        secondView?.setOnClickListener {
            updateChannelSelection(1)
            refreshUi()
        }

        lifecycleScope.launch {
            val serverSkus = Data.loadSkus()
            val aliSkus = ArrayList<Sku>()
            val wxSkus = ArrayList<Sku>()
            val playSkus = ArrayList<Sku>()
            val playSubscriptionSkus = ArrayList<Sku>()

            // Group the loaded skus by their pay type
            serverSkus.forEach { sku ->
                when (sku.type) {
                    0 -> wxSkus.add(sku)
                    1 -> aliSkus.add(sku)
                    5 -> playSkus.add(sku)
                    7 -> playSubscriptionSkus.add(sku)
                }
            }

            when {
                // The order matters: a Play build with no Play skus falls through to the
                // subscription check and then to the ali/wx path.
                isPlayChannel() && playSkus.isNotEmpty() -> {
                    skuList.clear()
                    skuList.addAll(playSkus)
                    selectedChannel = -1
                }

                isSubscriptionChannel() && playSubscriptionSkus.isNotEmpty() -> {
                    skuList.clear()
                    skuList.addAll(playSubscriptionSkus)
                    selectedChannel = -1
                    // Turns pay status off in the pay SDK only on the subscription path.
                    PayStatus.setEnabled(PaySdk.sdk, false)
                }

                else -> {
                    skuList.clear()
                    skuList.addAll(aliSkus)
                    skuList.addAll(wxSkus)
                    // Ali skus come before wx skus. updateChannelVisibility also sets
                    // selectedChannel, except when both lists are empty, where skuList stays
                    // empty.
                    updateChannelVisibility(aliSkus.isNotEmpty(), wxSkus.isNotEmpty())
                }
            }

            // Runs after every branch, including one that leaves skuList empty.
            refreshUi()
        }
    }

    /**
     * Both views' isSelected flags are set, so at most one view appears selected, and -1 clears
     * both.
     */
    protected fun updateChannelSelection(channel: Int) {
        selectedChannel = channel
        secondChannelView?.isSelected = (selectedChannel == 1)
        firstChannelView?.isSelected = (selectedChannel == 0)
    }

    /**
     * Recomputed on each access through getChannelView, not cached.
     */
    protected val firstChannelView: View?
        get() = getChannelView(0)

    protected val secondChannelView: View?
        get() = getChannelView(1)

    abstract fun onVipStatusChanged(isVip: Boolean)
}
