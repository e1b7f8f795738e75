/*
 * Shows saved translations from the database in a list where each row can be spoken, copied,
 * deleted, favorited or opened, plus an edit mode for selecting rows to delete or share in bulk.
 * onCreate sets the layout and calls init, which wires the title bar, buttons and pull-to-refresh,
 * then calls loadTranslations. That method reads a page from the DAO at the current offset,
 * replaces or appends the adapter data, and updateEmptyView toggles the empty state. The activity
 * and its inner TextAdapter share the adapter's items, selectedItems and isEditMode: activity
 * listeners change them, and onBindViewHolder reads them to draw check marks and per-day date
 * headers.
 */
package com.dorbevel.great.translator.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.airbnb.lottie.LottieAnimationView
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.UiUtils
import com.tools.app.common.canSpeak
import com.tools.app.common.copyText
import com.tools.app.common.displayText
import com.tools.app.common.extraPhraseGroup
import com.tools.app.common.speak
import com.tools.app.common.speakTranslate
import com.tools.app.db.AppDatabase
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.ui.TranslateActivity
import com.tools.app.ui.adapter.BaseBindingAdapter
import com.tools.app.utils.DateUtils

import java.text.SimpleDateFormat
import java.util.Locale

import databinding.ActivityRecordBinding
import databinding.ItemRecordBinding

import share.ShareHelper

import dialog.ConfirmDialog

class Record : BaseActivity() {
    private val binding by lazy { ActivityRecordBinding.inflate(layoutInflater) }
    /**
     * Start index passed to queryLatest; zero means the loaded page replaces the list, and any
     * other value means it is appended.
     */
    private var offset = 0
    private var adapter = TextAdapter()
    /**
     * Optional group from the launching intent, read once on first use; it is null when
     * Launcher.start got no group or the extra is not a PhraseGroup, and it is passed along
     * whenever a row's favorite state is toggled.
     */
    private val mFavoriteGroup by lazy {
        intent.getSerializableExtra(extraPhraseGroup()) as? PhraseGroup
    }

    private fun init() {
        addStatusBarHeightPaddingTop(binding.root)

        // Toggles edit mode and clears the selection first, so each edit session starts with
        // nothing selected; the title text and the delete bar follow the new mode.
        binding.titleBar.setRightTextClick {
            adapter.clearSelection()
            adapter.isEditMode = !adapter.isEditMode
            binding.titleBar.setRightText(getString(if (adapter.isEditMode) R.string.cancel else R.string.edit))
            binding.deleteGroup.visibility = if (adapter.isEditMode) View.VISIBLE else View.GONE
        }

        // The safe call means this listener is attached only when the inflated layout has a view
        // with this id.
        findViewById<View>(R.id.clear)?.setOnClickListener {
            adapter.selectedItems.clear()
            adapter.isEditMode = !adapter.isEditMode
            binding.titleBar.setRightText(getString(if (adapter.isEditMode) R.string.cancel else R.string.edit))
            binding.deleteGroup.visibility = if (adapter.isEditMode) View.VISIBLE else View.GONE
        }

        // An empty selection does nothing and shows no dialog; on confirm, rows are deleted from
        // the database by id, removed from the adapter list, and the whole list is redrawn because
        // the removed rows can be anywhere in it.
        binding.deleteSelected.setOnClickListener {
            val selectedItems = adapter.selectedItems
            if (selectedItems.isEmpty()) return@setOnClickListener
            ConfirmDialog(this@Record)
                .setMessage(getString(R.string.delete_select_confirm_tip))
                .setPositiveButton(getString(R.string.ok)) {
                    AppDatabase.instance.translateDao().deleteByIds(selectedItems.map { it.id }.toList())
                    adapter.items.removeAll(selectedItems)
                    // Runs after removeAll, so the rows to remove are taken from the selection
                    // before it is cleared.
                    adapter.clearSelection()
                    adapter.notifyDataSetChanged()
                    updateEmptyView()
                }.show()
        }

        // This screen shares the selection and has no delete-all.
        binding.shareButton.visibility = View.VISIBLE
        binding.deleteAll.visibility = View.GONE
        // Shares the selection: each selected row is marked shared, all of them are saved in one
        // update call, and ShareHelper gets a list snapshot of them; an empty selection does
        // nothing.
        binding.shareButton.setOnClickListener {
            val selectedItems = adapter.selectedItems
            if (selectedItems.isEmpty()) return@setOnClickListener
            selectedItems.forEach { translate ->
                translate.markShared(true)
            }
            AppDatabase.instance.translateDao().update(*selectedItems.toTypedArray())
            ShareHelper.share(this@Record, selectedItems.toList())
        }

        // Pull-to-refresh loads the next page after the rows already shown; for example, with 20
        // rows in the list the query runs with offset 20 and the result is appended.
        binding.refreshLayout.setOnRefreshListener {
            this.offset = adapter.itemCount
            loadTranslations()
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.titleBar.setTitle(R.string.text_record)
        binding.recyclerView.adapter = adapter
        loadTranslations()
    }

    /**
     * Calls the DAO directly and then updates the views, so the query runs on whatever thread
     * calls this method.
     */
    private fun loadTranslations() {
        val items = AppDatabase.instance.translateDao().queryLatest(offset)
        // The refresh indicator is stopped before the rows are applied.
        binding.refreshLayout.isRefreshing = false
        if (offset == 0) {
            adapter.setData(items)
        } else {
            adapter.addData(items)
        }
        updateEmptyView()
    }

    private fun updateEmptyView() {
        binding.empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * The content view has to be set before init, because init looks up the clear button with
     * findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        init()
    }

    override fun isTopPaddingEnabled(): Boolean {
        return true
    }

    inner class TextAdapter : BaseBindingAdapter<ItemRecordBinding, Translate>() {
        /**
         * Formats row dates as four-digit year, month and day separated by dots, in the device's
         * default locale.
         */
        private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<ItemRecordBinding> =
            BaseViewHolderWithBinding(
                ItemRecordBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            ).apply {
                // Reports a play event. If the button is a Lottie view, speak gets two lambdas:
                // the first loads and plays the speaking animation, and the second cancels it and
                // shows the static speak icon. Otherwise speakTranslate is used with no animation.
                binding.toSpeak.setOnClickListener {
                    FunReportSdk.getInstance().onEvent("text_dia_play")
                    val position = this.bindingAdapterPosition
                    // bindingAdapterPosition is -1 (NO_POSITION) when the holder has no valid
                    // adapter position, for example while its removal is pending, so the click is
                    // ignored in that case; the other row listeners use the same guard.
                    if (position >= 0) {
                        if (it is LottieAnimationView) {
                            speak(this@TextAdapter.getItem(position), {
                                it.apply {
                                    imageAssetsFolder = "speak/images"
                                    setAnimation("speak/data.json")
                                    playAnimation()
                                }
                            }, {
                                it.apply {
                                    cancelAnimation()
                                    setImageResource(R.drawable.speak_active)
                                }
                            })
                        } else {
                            speakTranslate(this@TextAdapter.getItem(position))
                        }
                    }
                }
                binding.copySourceButton.setOnClickListener {
                    val position = this.bindingAdapterPosition
                    if (position >= 0) {
                        copyText(this@TextAdapter.getItem(position).sourceText)
                    }
                }
                binding.copyTargetButton.setOnClickListener {
                    val position = this.bindingAdapterPosition
                    if (position >= 0) {
                        copyText(this@TextAdapter.getItem(position).targetText)
                    }
                }
                // Deletes a single row from the database and from the adapter list, then updates
                // the empty view in case this was the last row.
                binding.deleteButton.setOnClickListener {
                    val position = this.bindingAdapterPosition
                    if (position >= 0) {
                        val translate = this@TextAdapter.getItem(position)
                        AppDatabase.instance.translateDao().delete(translate)
                        // The row leaves the list too; the rows after it are rebound, so the next
                        // one shows its date when it now heads its day.
                        this@TextAdapter.items.removeAt(position)
                        this@TextAdapter.notifyItemRemoved(position)
                        // The range covers the removed index to the new end; for example, with 5
                        // rows and index 1 deleted, itemCount is 4, so rows 1 to 3 are rebound.
                        this@TextAdapter.notifyItemRangeChanged(position, this@TextAdapter.itemCount - position)
                        updateEmptyView()
                    }
                }

                // Flips the favorite flag and saves the row. setFavorite gets the screen's group
                // id, which may be null, and returns group ids that are passed on to
                // ShareHelper.showFavorite. The button's text and icon are updated in place rather
                // than through a rebind.
                binding.favoriteButton.setOnClickListener {
                    val position = this.bindingAdapterPosition
                    if (position >= 0) {
                        val translate = this@TextAdapter.getItem(position)
                        val favorite = !translate.isFavorite()
                        val currentGroupIds = translate.setFavorite(favorite, mFavoriteGroup?.id)
                        AppDatabase.instance.translateDao().update(translate)
                        binding.favoriteButton.setText(if (translate.isFavorite()) R.string.favorite_yes else R.string.favorite)
                        binding.favoriteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            0,
                            if (translate.isFavorite()) R.drawable.favorite_yes else R.drawable.favorite_no,
                            0,
                            0
                        )
                        UiUtils.findActivity(binding.root.context)?.run {
                            ShareHelper.showFavorite(this, translate, currentGroupIds)
                        }
                    }
                }

                // In edit mode, a tap adds the row to the selection or removes it and swaps the
                // check icon in place. Outside edit mode, the tap opens this translation in
                // TranslateActivity.
                binding.root.setOnClickListener {
                    val position = this.bindingAdapterPosition
                    if (position >= 0) {
                        val translate = this@TextAdapter.getItem(position)
                        if (this@TextAdapter.isEditMode) {
                            if (this@TextAdapter.selectedItems.contains(translate)) {
                                this@TextAdapter.selectedItems.remove(translate)
                                binding.check.setImageResource(R.drawable.check_no)
                            } else {
                                this@TextAdapter.selectedItems.add(translate)
                                binding.check.setImageResource(R.drawable.check_yes)
                            }
                        } else {
                            TranslateActivity.startWithTranslate(this@Record, translate)
                        }
                    }
                }
            }

        /**
         * The date header is shown only when a row starts a new day compared with the row above
         * it, and the first row always shows it; for example, if rows 0 and 1 share a day, row 1
         * hides its date.
         */
        override fun onBindViewHolder(holder: BaseViewHolderWithBinding<ItemRecordBinding>, position: Int) {
            val translate = this.items[position]
            val binding = holder.binding
            binding.time.text = dateFormat.format(translate.createdAt)

            if (position > 0) {
                val prevTranslate = this.items[position - 1]
                binding.time.visibility =
                    if (DateUtils.isSameDay(translate.createdAt, prevTranslate.createdAt)) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            } else {
                binding.time.visibility = View.VISIBLE
            }

            binding.targetText.text = translate.targetText
            binding.sourceText.text = translate.sourceText
            binding.toSpeak.visibility = if (canSpeak(translate)) View.VISIBLE else View.GONE
            binding.sourceLangText.text = displayText(translate.sourceLang)
            binding.targetLangText.text = displayText(translate.targetLang)
            binding.favoriteButton.setText(if (translate.isFavorite()) R.string.favorite_yes else R.string.favorite)
            binding.favoriteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                if (translate.isFavorite()) R.drawable.favorite_yes else R.drawable.favorite_no,
                0,
                0
            )
            // The check mark is visible only in edit mode, and its icon reflects whether this row
            // is in selectedItems, so a rebound row keeps its selection state.
            if (this.isEditMode) {
                binding.check.visibility = View.VISIBLE
                if (this.selectedItems.contains(translate)) {
                    binding.check.setImageResource(R.drawable.check_yes)
                } else {
                    binding.check.setImageResource(R.drawable.check_no)
                }
            } else {
                binding.check.visibility = View.GONE
            }
        }
    }

    /**
     * Starts this screen; the group extra is added only when phraseGroup is non-null, so without
     * it mFavoriteGroup stays null.
     */
    companion object Launcher {
        fun start(context: Context, phraseGroup: PhraseGroup? = null) {
            val intent = Intent(context, Record::class.java)
            phraseGroup?.let {
                intent.putExtra(extraPhraseGroup(), it)
            }
            context.startActivity(intent)
        }
    }
}
