/*
 * Runs the purchase page: it loads SKUs, keeps those for the device's pay channel, lists them with
 * one plan selected, and pays for that plan after login and agreement consent. Data flows from
 * loadData into skuList, is filtered by selectedTab in refreshList, and is handed to
 * PayPlanAdapter. updatePrice and startPay read it back through selectedSku. A static callback
 * given to start runs once, when a purchase succeeds or an account is found, and is then cleared.
 * Tapping a plan rebuilds the price and agreement text and starts the pay flow at once.
 */
package com.tools.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.`fun`.report.sdk.FunReportSdk
import com.dorbevel.great.translator.App
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.*
import com.tools.app.common.UserSettings
import com.tools.app.flowbus.observeEvent
import com.tools.app.PayEventKeys
import com.tools.app.ui.dialog.PayTermsDialog
import com.tools.app.utils.SpanUtils
import com.tools.pay.PaySdk
import com.tools.pay.platform.*
import com.tools.pay.ui.VipAccountDialog
import com.dorbevel.great.translator.R
import kotlinx.coroutines.launch
import databinding.ActivityVip2Binding
import databinding.ItemVipBinding
import dialog.MessageDialog
import model.Sku
import device.DeviceCheck

/**
 * 支付 / 会员页：计划列表 + 支付按钮 + 支付渠道 + 协议同意。
 */
class VipActivity : BaseActivity() {

    /**
     * This state is static, so every instance of the page shares it, and each call to start
     * replaces the callback left by an earlier one.
     */
    companion object {
        /**
         * While this is false, onCreate adds FLAG_SECURE, which keeps the window out of
         * screenshots and screen recordings.
         */
        private var secureWindow = false
        private var pendingCallback: (() -> Unit)? = null

        fun setSecureWindow(enable: Boolean) {
            secureWindow = enable
        }

        fun setPendingCallback(cb: (() -> Unit)?) { pendingCallback = cb }

        /**
         * The callback is stored before the activity launches and is read only by
         * finishWithCallback. A null callback clears any earlier one.
         */
        fun start(context: Context, from: String = "", callback: (() -> Unit)? = null) {
            setPendingCallback(callback)
            val intent = Intent(context, VipActivity::class.java).apply {
                // The source tag is lowercased here, so it reaches the d_y events and the
                // vip_sub_suc_ event name in lowercase.
                putExtra("from", from.lowercase())
            }
            // Starting an activity from a context that is not an Activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val binding by lazy { ActivityVip2Binding.inflate(layoutInflater) }

    private val from by lazy { intent.getStringExtra("from") ?: "" }

    /**
     * The adapter exists before onCreate and stays empty until loadData submits a list.
     */
    private val adapter = PayPlanAdapter()
    /**
     * Holds the payType used to filter skuList. It is 1 for Alipay, 0 for WeChat, and -1 for no
     * filter, as on Huawei and Honor devices.
     */
    private var selectedTab = -1
    /**
     * Holds only the SKUs for the chosen channel. The tab filter in refreshList works on this
     * list, not on the full server list.
     */
    private val skuList = mutableListOf<Sku>()
    /**
     * Maps periodType to the label shown before a subscription price. These four types are the
     * only ones with a label.
     */
    private val periodPrefixes = mutableMapOf<Int, String>()

    override fun isFullScreen() = true
    override fun isSwipeBackEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is added before super.onCreate and before the content view is set.
        if (!secureWindow) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        // The prefixes are filled before loadData, so rows bound after the list arrives find their
        // label.
        periodPrefixes[5] = getString(R.string.pay_prefix_week)
        periodPrefixes[2] = getString(R.string.pay_prefix_month)
        periodPrefixes[1] = getString(R.string.pay_prefix_season)
        periodPrefixes[0] = getString(R.string.pay_prefix_year)
        loadData()
        // Keeps the checkbox in step with the stored consent state whenever the agreement is
        // accepted elsewhere.
        observeEvent(PayEventKeys.AGREEMENT_AGREED, sticky = true) {
            binding.checkbox.isChecked = Data.isAgreementAccepted()
        }
        FunReportSdk.getInstance().onEvent("d_y", mapOf("from" to from))
        // This is a one-time flag. It is cleared before the check, so is_ibu_user is sent at most
        // once, even across later visits.
        if (UserSettings.needReportUserType) {
            UserSettings.needReportUserType = false
            if (FunReportSdk.getInstance().isIbuUser()) {
                FunReportSdk.getInstance().onEvent("is_ibu_user")
            }
        }
    }

    // ========== 数据加载 ==========

    override fun onDestroy() {
        // Drops the callback when the page goes away so a later screen never fires a stale one; a
        // page recreated for a configuration change keeps it.
        if (isFinishing) pendingCallback = null
        super.onDestroy()
    }

    /**
     * Runs in lifecycleScope, so the coroutine is cancelled with the activity. The retry button in
     * initView calls this again.
     */
    private fun loadData() = lifecycleScope.launch {
        val skus = Data.getSkuList()
        binding.loading.visibility = View.GONE
        // With no SKUs, the empty view is shown and the agreement checkbox stays hidden.
        if (skus.isEmpty()) {
            binding.empty.visibility = View.VISIBLE
            return@launch
        }
        binding.checkbox.visibility = View.VISIBLE

        // Only pay types 5, 7, 1 and 0 are ever shown. On a device that takes the last branch, a
        // list holding only other types leaves skuList empty and the price untouched.
        val huaweiSkus = skus.filter { it.payType == 5 }
        val honorSkus = skus.filter { it.payType == 7 }
        val alipaySkus = skus.filter { it.payType == 1 }
        val wechatSkus = skus.filter { it.payType == 0 }

        // A Huawei or Honor device uses its own channel only when it has SKUs of that type.
        // Otherwise it falls back to the Alipay and WeChat SKUs.
        if (DeviceCheck.isHuawei() && huaweiSkus.isNotEmpty()) {
            skuList.clear()
            skuList.addAll(huaweiSkus)
            selectedTab = -1
        } else if (DeviceCheck.isHonor() && honorSkus.isNotEmpty()) {
            skuList.clear()
            skuList.addAll(honorSkus)
            selectedTab = -1
            PaySdk.initHonorPay(false)
        } else {
            // Alipay SKUs come first. The combined list is then cut down by the tab that
            // updatePayMethods selects.
            skuList.clear()
            skuList.addAll(alipaySkus)
            skuList.addAll(wechatSkus)
            // This also sets selectedTab, so it must run before refreshList.
            updatePayMethods(alipaySkus.isNotEmpty(), wechatSkus.isNotEmpty())
        }

        refreshList()
    }

    private fun refreshList() {
        // For example, with selectedTab 0 only the WeChat SKUs (payType 0) are shown.
        val filteredSkus = if (selectedTab != -1) {
            skuList.filter { it.payType == selectedTab }
        } else {
            skuList
        }

        // Submitting resets the selection to the default plan, so updatePrice reads the plan that
        // was just chosen.
        adapter.submitList(filteredSkus)
        updatePrice()
    }

    // ========== 初始化 ==========

    private val selectedSku: Sku? get() = adapter.getSelectedSku()

    /**
     * The same flag picks both the label texts and the pages the spans open, so each link opens
     * the page it names.
     */
    private fun buildAgreementSpan(selectedSku: Sku?): SpanUtils {
        val isVipPlan = selectedSku != null && selectedSku.isSubscription()
        return SpanUtils.with(binding.checkbox)
            .append(getString(R.string.vip_check_tip_part1))
            .append(getString(if (isVipPlan) R.string.vip_terms else R.string.user_agreement))
            .setClickSpan(AgreementSpan(isVipPlan, this))
            .append(getString(R.string.vip_check_tip_part2))
            .append(getString(if (isVipPlan) R.string.vip_subscribe else R.string.privacy_policy))
            .setClickSpan(PolicySpan(isVipPlan, this))
    }

    private fun initView() = with(binding) {
        // Before any plan is chosen, the line shows the user agreement and privacy policy links.
        checkbox.text = buildAgreementSpan(null).create()
        back.setOnClickListener { onBackPressed() }
        account.setOnClickListener { onAccountClick() }
        payButton.setOnClickListener { onPayClick() }

        recyclerView.layoutManager = LinearLayoutManager(this@VipActivity)
        recyclerView.adapter = adapter
        alipay.setRoundCorner(5f)
        alipay.setOnClickListener { onAlipayClick() }
        wechat.setRoundCorner(5f)
        wechat.setOnClickListener { onWechatClick() }

        // Retry swaps the empty view back to the loading view and loads again.
        empty.setOnRetryListener {
            empty.visibility = View.GONE
            loading.visibility = View.VISIBLE
            loadData()
        }
    }

    private fun onAccountClick() {
        // A found account counts as a purchase: the callback runs and the page closes. Otherwise
        // the page stays open with a failure toast.
        VipAccountDialog(this) { found ->
            if (found) {
                toast(R.string.pay_sdk_welcome_vip)
                finishWithCallback()
            } else {
                toast(R.string.pay_sdk_failed_to_find_account)
            }
        }.show()
    }

    private fun onAlipayClick() {
        selectTab(1)
        refreshList()
    }

    private fun onWechatClick() {
        selectTab(0)
        refreshList()
    }

    private fun selectTab(tab: Int) {
        selectedTab = tab
        // Only the selected channel button shows as selected. With tab -1, neither does.
        binding.alipay.isSelected = (selectedTab == 1)
        binding.wechat.isSelected = (selectedTab == 0)
    }

    /**
     * The channel buttons are shown only when both channels have SKUs. With one channel they are
     * hidden, but that tab is still selected so the list is filtered to it. With none, selectedTab
     * keeps its current value.
     */
    private fun updatePayMethods(hasAlipay: Boolean, hasWechat: Boolean) = when {
        hasAlipay && hasWechat -> {
            binding.wechat.visibility = View.VISIBLE
            binding.alipay.visibility = View.VISIBLE
            selectTab(1)
        }
        hasWechat -> {
            binding.wechat.visibility = View.GONE
            binding.alipay.visibility = View.GONE
            selectTab(0)
        }
        hasAlipay -> {
            binding.wechat.visibility = View.GONE
            binding.alipay.visibility = View.GONE
            selectTab(1)
        }
        else -> {
            binding.wechat.visibility = View.GONE
            binding.alipay.visibility = View.GONE
        }
    }

    private fun updatePrice() {
        // Returns early when no plan is selected, such as with an empty list, and leaves the old
        // text in place.
        val s = selectedSku ?: return
        if (!s.isSubscription()) {
            val p = salePrice(s)
            binding.payButton.setText(R.string.get_now)
            // A one-time purchase shows its sale price over its period unit, with the get_now
            // label.
            binding.priceText.text = "¥$p/" + s.periodUnit()
        } else {
            val price = renewPrice(s)
            if (s.hasTrial) {
                binding.payButton.setText(R.string.trial_now)
                val firstPeriodPrice = trialPrice(s)
                // For example, with trialDays 3, a trial price of 1 and a renewal price of 15, the
                // text reads 3天¥1，然后¥15/ followed by the period unit.
                binding.priceText.text = "${s.trialDays}天¥$firstPeriodPrice，然后¥$price/${s.periodUnit()}"
            } else {
                binding.payButton.setText(R.string.get_now)
                binding.priceText.text = "¥$price/${s.periodUnit()}"
            }
        }

        // The agreement line is rebuilt for each selection, so its links follow the plan kind.
        // Subscriptions also get a sentence stating the renewal price and period.
        binding.checkbox.text = buildAgreementSpan(s).apply {
            if (s.isSubscription()) {
                append(getString(R.string.vip_check_tip_part3))
                append(renewPrice(s))
                append(getString(R.string.vip_check_tip_part4))
                append(s.periodUnit())
                append(getString(R.string.vip_check_tip_part5))
            }
        }.create()

        // Posting waits until the new text has been laid out, so the scroll reaches the true
        // bottom.
        binding.scrollView.post { scrollToBottom() }
    }

    private fun scrollToBottom() {
        binding.scrollView.fullScroll(android.view.View.FOCUS_DOWN)
    }

    private fun finishWithCallback() {
        // The callback is cleared after it runs, so a second success or a later page cannot fire
        // it again.
        pendingCallback?.invoke()
        pendingCallback = null
        onBackPressed()
    }

    // ========== 支付 ==========

    private fun onPayClick() {
        FunReportSdk.getInstance().onEvent("d_y_b", mapOf("from" to from))
        // After login the checkbox is ticked, so preparePay goes straight to startPay without
        // showing the terms dialog.
        if (PaySdk.isLoggedIn()) {
            preparePay()
        } else {
            UIHelper.showLogin(this) {
                binding.checkbox.isChecked = true
                preparePay()
            }
        }
    }

    private fun preparePay() = when {
        // If the agreement is not yet accepted, the terms dialog opens first. Accepting it ticks
        // the box and pays.
        !binding.checkbox.isChecked -> {
            PayTermsDialog(this) {
                binding.checkbox.isChecked = true
                startPay()
            }.show()
        }
        else -> {
            startPay()
        }
    }

    private fun startPay() {
        // Nothing happens when no plan is selected.
        val sku = selectedSku ?: return
        // Huawei SKUs need prepareHuaweiPay first. If it fails, no payment starts and no message
        // is shown.
        if (sku.payType == 5) {
            PaySdk.prepareHuaweiPay(this, true) { result ->
                if (result.isSuccess) doPay(sku)
            }
        } else {
            doPay(sku)
        }
    }

    private fun doPay(selectedSku: Sku) {
        // On success the page reports, runs the callback and closes. On failure it stays open and
        // shows the message returned by the SDK in a dialog.
        PaySdk.pay(this, selectedSku,
            onSuccess = {
                toast(R.string.pay_sdk_pay_success)
                reportPaySuccess(it)
                finishWithCallback()
            },
            onFailed = { _, _, msg ->
                MessageDialog(this)
                    .setMessage(msg)
                    .setPositiveButton(App.instance.getString(R.string.ok))
                    .show()
            }
        )
    }

    private fun reportPaySuccess(sku: Sku) {
        FunReportSdk.getInstance().onEvent("vip_sub_suc")
        if (from.isNotEmpty()) {
            FunReportSdk.getInstance().onEvent("vip_sub_suc_" + from)
        }

        // Each success sends z_f, then an event for the pay type, then an event for the period
        // type together with its pay-type variant. For example, a WeChat SKU with periodType 2
        // sends z_f, wx_z_f, y_z_f and wx_y_z_f.
        val isWx = sku.payType == 0
        val isZfb = sku.payType == 1
        val isZ = sku.periodType == 5
        val isY = sku.periodType == 2
        val isJ = sku.periodType == 1
        val isN = sku.periodType == 0
        val isZs = sku.periodType == 4

        FunReportSdk.getInstance().onEvent("z_f" )
        if (isWx) FunReportSdk.getInstance().onEvent("wx_z_f")
        if (isZfb) FunReportSdk.getInstance().onEvent("zfb_z_f")

        if (isZ) {
            FunReportSdk.getInstance().onEvent("z_z_f" )
            if (isWx) FunReportSdk.getInstance().onEvent("wx_z_z_f")
            if (isZfb) FunReportSdk.getInstance().onEvent("zfb_z_z_f")
        }
        if (isY) {
            FunReportSdk.getInstance().onEvent("y_z_f")
            if (isWx) FunReportSdk.getInstance().onEvent("wx_y_z_f")
            if (isZfb) FunReportSdk.getInstance().onEvent("zfb_y_z_f")
        }
        if (isJ) {
            FunReportSdk.getInstance().onEvent("j_z_f")
            if (isWx) FunReportSdk.getInstance().onEvent("wx_j_z_f")
            if (isZfb) FunReportSdk.getInstance().onEvent("zfb_j_z_f")
        }
        if (isN) {
            FunReportSdk.getInstance().onEvent("n_z_f")
            if (isWx) FunReportSdk.getInstance().onEvent("wx_n_z_f")
            if (isZfb) FunReportSdk.getInstance().onEvent("zfb_n_z_f")
        }
        if (isZs) {
            FunReportSdk.getInstance().onEvent("zs_z_f")
            if (isWx) FunReportSdk.getInstance().onEvent("wx_zs_z_f")
            if (isZfb) FunReportSdk.getInstance().onEvent("zfb_zs_z_f")
        }
    }

    // ========== RecyclerView Adapter ==========

    inner class PayPlanAdapter : RecyclerView.Adapter<BaseViewHolderWithBinding<ItemVipBinding>>() {
        /**
         * This is a copy of the submitted list, so later changes to skuList do not alter the rows
         * until the next submit.
         */
        private var items: List<Sku> = listOf()
        private var selectedIndex = 0

        fun submitList(list: List<Sku>) {
            items = list.toMutableList()
            // The selection is the first default plan. If there is none, indexOfFirst returns -1,
            // which is clamped to 0, so the first row is selected.
            selectedIndex = list.indexOfFirst { it.isDefaultSelected }.coerceAtLeast(0)
            notifyDataSetChanged()
        }

        /**
         * Returns null for an empty list, which updatePrice and startPay treat as nothing
         * selected.
         */
        fun getSelectedSku(): Sku? = items.getOrNull(selectedIndex)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBinding<ItemVipBinding> {
            val vb = ItemVipBinding.inflate(layoutInflater, parent, false)
            return BaseViewHolderWithBinding(vb)
        }

        /**
         * Tapping a plan both selects it and starts the full pay flow, including the login and
         * terms steps.
         */
        private fun onItemClick(holder: BaseViewHolderWithBinding<ItemVipBinding>) {
            selectedIndex = holder.bindingAdapterPosition
            notifyDataSetChanged()
            updatePrice()
            onPayClick()
        }

        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemVipBinding>, pos: Int) {
            val sku = items[pos]
            with(holder.binding) {
                root.isSelected = (pos == selectedIndex)
                // The badge marks row 0 by position, whatever plan happens to be first.
                badge.visibility = if (pos == 0) View.VISIBLE else View.GONE

                if (sku.hasTrial) {
                    // A trial plan shows only the trial label with its day count, and no price.
                    planButton.text = getString(R.string.pay_prefix_trial, sku.trialDays)
                } else {
                    // A subscription whose periodType has no prefix gets an empty label. A
                    // one-time plan uses its own title.
                    val prefix = if (sku.isSubscription()) (periodPrefixes[sku.periodType] ?: "") else sku.title
                    planButton.text = SpanUtils()
                        .append(prefix).setFontSize(30).append(priceSeparator())
                        .append(if (sku.isSubscription()) renewPrice(sku) else salePrice(sku))
                        .create()
                }
            }
            holder.binding.planButton.setOnClickListener { onItemClick(holder) }
        }

        override fun getItemCount() = items.size
    }
}
