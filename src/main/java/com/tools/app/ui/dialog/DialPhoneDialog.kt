/*
 * Centered dialog that shows a phone number and, on confirm, opens the system dialer with that
 * number filled in. All setup runs in init: the content view, rounded corners and button handlers,
 * then window sizing to contentWidth with wrapped height.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tools.app.base.BaseDialog
import com.tools.app.common.setRoundCorners
import databinding.PhoneDialogBinding

class DialPhoneDialog(context: Context, phone: String) : BaseDialog(context) {

    private val binding = PhoneDialogBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.root.setRoundCorners(10f)
        binding.btnCancel.setOnClickListener { dismiss() }
        binding.tvPhone.text = phone
        // runCatching swallows any failure from startActivity, such as no app handling
        // ACTION_DIAL, so the tap does nothing instead of crashing.
        binding.btnDial.setOnClickListener { runCatching {
            val intent = Intent(Intent.ACTION_DIAL) // 避免直接拨打，使用拨号盘
            intent.data = Uri.parse("tel:$phone")
            // NEW_TASK is needed because context may not be an Activity, and starting an activity
            // from a non-Activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } }
        window?.run {
            // An empty ColorDrawable makes the window background transparent, so the rounded
            // corners of the root stay visible.
            setBackgroundDrawable(ColorDrawable())
            attributes = attributes.apply {
                width = contentWidth
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
    }
}
