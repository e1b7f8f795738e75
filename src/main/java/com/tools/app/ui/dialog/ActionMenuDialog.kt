/*
 * Shows a bottom-sheet menu whose entries either report a choice back to the caller or open
 * another screen. bindViews hides the base sheet's close view, rounds every direct child of the
 * menu, then wires each entry. Only the picture entry goes through onItemTap, with the key
 * "PICTURE"; every other entry dismisses the sheet and starts its own activity.
 */
package com.tools.app.ui.dialog

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.view.children
import com.tools.app.R
import com.tools.app.common.setRoundCorners
import com.dorbevel.great.translator.ui.Chat
import com.dorbevel.great.translator.ui.PhraseGroup
import com.dorbevel.great.translator.ui.Realtime
import com.tools.app.ui.DocActivity
import databinding.ActionMenuBinding

class ActionMenuDialog(private val activity: Activity, private val onItemTap: (String) -> Unit) : BaseSheetDialog(activity) {

    /**
     * Inflated at construction, so createContentView and bindViews work on the same view tree.
     */
    private val binding = ActionMenuBinding.inflate(layoutInflater)

    override fun createContentView(): View {
        return binding.root
    }

    override fun bindViews() {
        // findViewById searches the dialog's window, so this close view comes from the base sheet
        // layout, not from this binding.
        findViewById<View>(R.id.close).visibility = View.GONE
        val menu = binding.root
        menu.children.forEach { child ->
            child.setRoundCorners(12f)
        }
        // onItemTap runs before dismiss here, so the caller handles "PICTURE" while the sheet is
        // still showing.
        binding.miPicture.setOnClickListener {
            onItemTap("PICTURE")
            dismiss()
        }
        binding.miDoc.setOnClickListener {
            dismiss()
            DocActivity.start(activity)
        }
        binding.miChat.setOnClickListener {
            dismiss()
            activity.startActivity(Intent(activity, Chat::class.java))
        }
        binding.miRealtime.setOnClickListener {
            dismiss()
            activity.startActivity(Intent(activity, Realtime::class.java))
        }
        binding.miPhraseGroup.setOnClickListener {
            dismiss()
            activity.startActivity(Intent(activity, PhraseGroup::class.java))
        }
    }
}
