/*
 * Dialog for creating a phrase group, or renaming one when group is passed. The name field is
 * prefilled and focused, and the keyboard is requested visible. Saving trims the input and rejects
 * blank names, the phrase_book_mine name and names already in the database. It then writes through
 * phraseGroupDao().insert and hands the saved group to callback before closing.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.tools.app.R
import com.tools.app.base.BaseDialog
import com.tools.app.common.getResString
import com.tools.app.common.showToast
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import databinding.FavoriteFolderBinding

class FavoriteFolderDialog(context: Context, private val group: PhraseGroup? = null, private val callback: ((PhraseGroup) -> Unit)? = null) : BaseDialog(context) {

    private val binding = FavoriteFolderBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)

        binding.btnCancel.setOnClickListener { dismiss() }

        binding.tvTitle.setText(if(group != null) R.string.rename_favorite_folder else R.string.add_new_favorite_folder)
        // For a new folder the default name is numbered from the current group count plus 2; with
        // 3 groups stored, the format string receives 5.
        binding.etName.setText(group?.name ?: context.getString(R.string.favorite_folder_default_name, AppDatabase.instance.phraseGroupDao().count() + 2))
        binding.etName.requestFocus()
        binding.btnSave.setOnClickListener {
            val name = binding.etName.text.toString().trim()
            if (name.isBlank()) {
                showToast(R.string.plz_input_folder_name)
                return@setOnClickListener
            }
            // Comparing against the phrase_book_mine string stops a user folder from sharing the
            // built-in book's displayed name.
            if(name == getResString(R.string.phrase_book_mine) || AppDatabase.instance.phraseGroupDao().exists(name)) {
                showToast(R.string.favorite_folder_name_repeat)
                return@setOnClickListener
            }
            group?.name = name
            // New groups get sortOrder 1; a renamed group keeps its existing sortOrder.
            val phraseGroup = group ?: PhraseGroup().also {
                it.name = name
                it.sortOrder = 1
            }
            // The same insert call serves both the rename and the create path.
            AppDatabase.instance.phraseGroupDao().insert(phraseGroup)
            showToast(if(group != null) R.string.rename_success else R.string.add_success)
            callback?.invoke(phraseGroup)
            dismiss()
        }
        window?.run {
            setBackgroundDrawable(ColorDrawable())
            // Together with requestFocus above, this opens the keyboard on the name field when the
            // dialog appears.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            attributes = attributes.apply {
                width = contentWidth
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
    }
}
