package com.tools.app.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dorbevel.great.translator.App
import com.tools.app.R
import java.util.concurrent.Executor
import java.util.concurrent.Executors

private val executor: Executor by lazy { Executors.newSingleThreadExecutor() }

fun backgroundExecutor(): Executor = executor

/** The user's consent to the user agreement and the privacy policy. */
fun isAgreed(): Boolean = DebugSettings.isPrivacyAccepted()

/** Starts [intent] from [activity], or from the application in a new task when there is none. */
fun startFrom(activity: Activity?, intent: Intent) {
    if (activity != null) activity.startActivity(intent)
    else App.instance.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

private fun openPage(activity: Activity?, url: String) = startFrom(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun openUserAgreement() = openPage(ActivityTracker.currentActivity, App.instance.getString(R.string.user_agreement_url))

fun openPrivacy() = openPage(ActivityTracker.currentActivity, App.instance.getString(R.string.privacy_policy_url))

fun openUserAgreement(activity: Activity) = openPage(activity, activity.getString(R.string.user_agreement_url))

fun openPrivacyPolicy(activity: Activity) = openPage(activity, activity.getString(R.string.privacy_policy_url))

fun openVipTerms(activity: Activity) = openPage(activity, activity.getString(R.string.vip_terms_url))

@JvmName("openUserAgreementOf")
fun Activity.openUserAgreement() = openUserAgreement(this)

@JvmName("openPrivacyPolicyOf")
fun Activity.openPrivacyPolicy() = openPrivacyPolicy(this)

@JvmName("openVipTermsOf")
fun Activity.openVipTerms() = openVipTerms(this)

fun Activity.openSubscribeTerms() = openPage(this, getString(R.string.subscribe_terms_url))
