/*
 * Shows the stored document translation records as one list grouped under date headers, with an
 * edit mode for selecting and deleting records. initViews collects the DAO's allRecords flow in
 * lifecycleScope, and each emission rebuilds the adapter's flat item list, adding a header item
 * whenever the record's dateTag changes. The selection state lives in SelectableAdapter's items,
 * selectedItems and selectMode. The title bar toggle, both delete buttons and RecordHolder's click
 * handlers all share that state. Changing selectMode rebinds every row, which shows or hides the
 * check icons and makes a tap select a row instead of opening its result.
 */
package com.tools.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.EventKey
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.DataSource
import com.tools.app.common.FileUtils
import com.tools.app.common.dpToPx
import com.tools.app.common.downloadFile
import com.tools.app.common.formatFileSize
import com.tools.app.common.getLanguageName
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.AppLogger
import com.tools.app.utils.SpanUtils
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.z.activity.DocTranslateResult
import databinding.ActivityRecordBinding
import databinding.ItemDocRecordBinding
import databinding.ItemHeaderBinding
import dialog.MessageDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import adapter.ListItem

class DocRecordActivity : BaseActivity() {

    companion object Launcher {

        /**
         * Starts the screen with a bare intent that carries no extras, because the screen loads
         * everything it needs from the database.
         */
        fun start(context: Context) {
            val intent = Intent(context, DocRecordActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Inflated lazily on first access, which happens in onCreate just before setContentView.
     */
    private val binding: ActivityRecordBinding by lazy {
        ActivityRecordBinding.inflate(layoutInflater)
    }

    private val adapter = DocRecordAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
    }

    /**
     * Returns the collecting coroutine's Job, which onCreate ignores, so the collection lasts as
     * long as lifecycleScope does.
     */
    private fun initViews(): Job {
        //右上角编辑按钮
        binding.titleBar.setRightTextClick {
            // The selection is cleared before the mode flips, so entering or leaving edit mode
            // always starts with nothing selected; the selectMode setter then rebinds all rows.
            adapter.selectedItems.clear()
            adapter.selectMode = !adapter.selectMode
            binding.titleBar.setRightText(
                if (adapter.selectMode) getString(R.string.cancel)
                else getString(R.string.edit)
            )
            binding.deleteGroup.visibility = if (adapter.selectMode) View.VISIBLE else View.GONE
        }
        //删除
        binding.deleteSelected.setOnClickListener {
            // This is the adapter's live set, not a copy, so the confirm callback deletes whatever
            // is selected at the moment of confirmation.
            val items = adapter.selectedItems
            if (items.isEmpty()) {
                return@setOnClickListener
            }
            MessageDialog(this)
                .setMessage(getString(R.string.delete_select_confirm_tip))
                .setNegativeButton(getString(R.string.cancel))
                .setPositiveButton(getString(R.string.ok)) {
                    val dao = AppDatabase.instance.docTranslationDao()
                    dao.deleteByIds(
                        ArrayList<Long>(items.size).apply {
                            for (item in items) {
                                // An item without data contributes id 0 to the list of ids to
                                // delete.
                                add(item.data?.id ?: 0)
                            }
                        }
                    )
                    // Only the selected rows are removed locally, so a date header can remain with
                    // no records under it until buildItems runs again.
                    adapter.items.removeAll(items)
                    adapter.selectedItems.clear()
                    adapter.notifyDataSetChanged()
                }
                .show()
        }
        //全部删除
        binding.deleteAll.setOnClickListener {
            // Every item, headers included, is marked while the confirm dialog is open; the
            // dismiss listener clears the mark whether the user confirms or cancels.
            adapter.selectAll()
            val dialog = MessageDialog(this)
                .setMessage(getString(R.string.delete_all_confirm_tip))
                .setNegativeButton(getString(R.string.cancel))
                .setPositiveButton(getString(R.string.ok)) {
                    val dao = AppDatabase.instance.docTranslationDao()
                    dao.deleteAll(this)
                    // The local list and selection are emptied at once, so the list is blank
                    // without waiting for the next flow emission.
                    adapter.items.clear()
                    adapter.selectedItems.clear()
                    adapter.notifyDataSetChanged()
                }
            dialog.setOnDismissListener {
                adapter.clearSelection()
            }
            dialog.show()
        }

        // Pull-to-refresh is off because the list updates itself from the database flow.
        binding.refreshLayout.isEnabled = false
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.titleBar.setTitle(R.string.doc_trans_record)
        binding.recyclerView.adapter = adapter
        return lifecycleScope.launch {
            // Each emission is the complete record list, and setRecords rebuilds every item from
            // it.
            AppDatabase.instance.docTranslationDao().allRecords().collect {
                AppLogger.d("allRecords => $it")
                adapter.setRecords(it)
                // itemCount counts headers too, but a header is only added together with a record,
                // so the empty view appears exactly when there are no records.
                binding.empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * A header item has a tag and null data; a record item has data and the default empty tag.
     * getItemViewType tells the two apart only by whether data is null.
     */
    class DocRecordItem(tag: String = "", info: DocTranslation? = null) :
        ListItem<DocTranslation>(tag, info)

    inner class DocRecordAdapter : SelectableAdapter() {

        private val viewTypeTitle = 1
        private val viewTypeRecord = 2

        fun setRecords(translations: List<DocTranslation>) {
            buildItems(translations)
        }

        /**
         * Headers merge only adjacent records with the same tag, so for one header per date the
         * input must already be ordered by date. Example: tags A, A, B give [header A, r1, r2,
         * header B, r3]. Empty input gives an empty list.
         */
        private fun buildItems(translations: List<DocTranslation>) {
            items.clear()
            var lastDate = ""
            translations.forEach {
                val tag = it.dateTag()
                if (lastDate == tag) {
                    items.add(DocRecordItem(info = it))
                } else {
                    items.add(DocRecordItem(tag))
                    items.add(DocRecordItem(info = it))
                    lastDate = tag
                }
            }
            notifyDataSetChanged()
            AppLogger.d("items size:${items.size}")
        }

        override fun getItemViewType(position: Int): Int {
            return if (items[position].data == null) {
                viewTypeTitle
            } else {
                viewTypeRecord
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == viewTypeTitle) {
                val binding = ItemHeaderBinding
                    .inflate(LayoutInflater.from(parent.context), parent, false)
                TextItemHolder(binding)
            } else {
                val binding = ItemDocRecordBinding
                    .inflate(LayoutInflater.from(parent.context), parent, false)
                RecordHolder(binding)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is TextItemHolder) {
                holder.bindText(items[position])
            } else if (holder is RecordHolder) {
                // True only when another item follows and it is a record. For example, the last
                // record before a new date header gets false, and so does the final item.
                val hasNextRecord = position != items.size - 1 && items[position + 1].data != null
                holder.bind(items[position], hasNextRecord)
            }
        }

        /**
         * 文本标签
         */
        inner class TextItemHolder(
            binding: ItemHeaderBinding,
            onBindings: ((ItemHeaderBinding) -> Unit)? = null
        ) :
            BaseViewHolderWithBinding<ItemHeaderBinding>(binding, onBindings) {

            fun bindText(item: DocRecordItem) {
                binding.title.setText(item.tag)
            }

        }

        /**
         * 记录item
         */
        inner class RecordHolder(
            binding: ItemDocRecordBinding,
            onBindings: ((ItemDocRecordBinding) -> Unit)? = null
        ) : BaseViewHolderWithBinding<ItemDocRecordBinding>(binding, onBindings) {

            /**
             * Listeners are set again on every bind because holders are recycled across positions.
             */
            fun bind(item: DocRecordItem, hasNextRecord: Boolean) {
                val info = item.data
                if (info != null) {
                    binding.title.text = info.title
                    binding.icon.setImageResource(DataSource.getDocumentIcon(info.format))
                    // Builds the subtitle as the source language, a 4dp gap, the exchange icon,
                    // another 4dp gap, then the target language.
                    binding.subtitle.text = SpanUtils()
                        .append(getLanguageName(info.srcLang))
                        .setSpace(4.dpToPx())
                        .appendImage(R.drawable.exchange_small)
                        .setSpace(4.dpToPx())
                        .append(getLanguageName(info.dstLang))
                        .create()
                    binding.size.text = formatFileSize(info.size)
                    binding.root.setOnClickListener {
                        // selectMode is read when the tap happens, not when the row was bound.
                        if (adapter.selectMode) {
                            return@setOnClickListener
                        } else {
                            DocTranslateResult.start(this@DocRecordActivity, info)
                            FlowBus.post(EventKey.OPEN_DOC_RECORD)
                        }
                    }
                    binding.download.setOnClickListener {
                        if (adapter.selectMode) {
                            return@setOnClickListener
                        } else {
                            // Saves dstUrl to the record's download path, running through the
                            // downloadFile wrapper with a callback that is labelled with the
                            // record's title.
                            val filePath = info.downloadFilePath()
                            downloadFile(this@DocRecordActivity) {
                                FileUtils.downloadFile(
                                    info.dstUrl,
                                    filePath,
                                    DownloadCallback(this@DocRecordActivity, info.title)
                                )
                            }
                        }
                    }
                    // In edit mode this branch replaces the root listener set above, so a tap
                    // toggles selection instead of opening the result.
                    if (adapter.selectMode) {
                        binding.check.visibility = View.VISIBLE
                        if (adapter.selectedItems.contains(item)) {
                            binding.check.setImageResource(R.drawable.check_yes)
                        } else {
                            binding.check.setImageResource(R.drawable.check_no)
                        }
                        binding.root.setOnClickListener {
                            // The check icon is updated directly, without notifying the adapter,
                            // so only this row is touched.
                            if (adapter.selectedItems.contains(item)) {
                                adapter.selectedItems.remove(item)
                                binding.check.setImageResource(R.drawable.check_no)
                            } else {
                                adapter.selectedItems.add(item)
                                binding.check.setImageResource(R.drawable.check_yes)
                            }
                        }
                    } else {
                        binding.check.visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * Holds the selection state that the activity and the row holders read and change directly.
     */
    abstract class SelectableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items = arrayListOf<DocRecordItem>()
        /**
         * Whether an item is in this set decides its check icon and whether the delete button
         * removes it.
         */
        val selectedItems = mutableSetOf<DocRecordItem>()
        /**
         * The setter rebinds every row so that each row's check icon and click behaviour follow
         * the new mode.
         */
        var selectMode = false
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Adds header items as well as records.
         */
        fun selectAll() {
            selectedItems.addAll(items)
            notifyDataSetChanged()
        }

        fun clearSelection() {
            selectedItems.clear()
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }
}
