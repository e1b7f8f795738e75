package payconfig

import android.content.Context
import android.widget.ImageView
import paymodel.OrderInfo

/**
 * What the pay SDK's screens ask the app to do.
 */
class PayUiConfig(
    val loadProfileImage: (ImageView) -> Unit,
    val onOpenAgreement: (type: String) -> Unit,
    val onShowHistory: (Context, OrderInfo) -> Unit
)
