/*
 * Lists saved document translations grouped under header rows, and lets the user open, download,
 * select and delete them. The activity starts a coroutine that collects the DAO's record stream,
 * and each emission goes to DocRecordAdapter, which flattens the records into header and record
 * items and redraws. Edit mode and the selection set live in SelectableAdapter and are shared by
 * the activity's delete buttons and each RecordHolder's click listeners. Deletes run against the
 * database first and are then applied to the adapter's own item list.
 */
package com.dorbevel.great.translator.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.AppEvents
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.FileUtils
import com.tools.app.common.SupportedFormats
import com.tools.app.common.UiUtils
import com.tools.app.common.dp
import com.tools.app.common.formatTime
import com.tools.app.common.languageName
import com.tools.app.common.requestStorage
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.Logger
import com.tools.app.utils.SpanUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import databinding.ActivityDocRecordBinding
import databinding.ItemHeaderBinding
import databinding.ItemRecordBinding
import dialog.ConfirmDialog
import adapter.ListItem
import com.dorbevel.great.translator.z.activity.DocTranslateResult

class DocRecord : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DocRecord::class.java))
        }
    }

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    private val binding: ActivityDocRecordBinding by lazy { ActivityDocRecordBinding.inflate(layoutInflater) }
    private var adapter = DocRecordAdapter()

    override fun isHomeEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
    }

    /**
     * Wires the buttons, sets up the list and returns the Job of the collecting coroutine;
     * onCreate discards it, so collection lasts until lifecycleScope is cancelled with the
     * activity.
     */
    private fun initViews(): Job {
        // Clearing the selection before toggling means edit mode always starts with nothing
        // checked; the editMode setter redraws every row, so each RecordHolder rebinds with or
        // without its check icon.
        binding.editButton.setOnClickListener {
            adapter.selectedItems.clear()
            adapter.editMode = !adapter.editMode
            binding.editButton.text = getString(if (adapter.editMode) R.string.cancel else R.string.edit)
            binding.deleteGroup.visibility = if (adapter.editMode) View.VISIBLE else View.GONE
        }
        // findViewById returns null when the layout has no view with this id, so the listener is
        // set only if it exists; it repeats the edit button's toggle.
        findViewById<View>(R.id.clear)?.setOnClickListener {
            adapter.selectedItems.clear()
            adapter.editMode = !adapter.editMode
            binding.editButton.text = getString(if (adapter.editMode) R.string.cancel else R.string.edit)
            binding.deleteGroup.visibility = if (adapter.editMode) View.VISIBLE else View.GONE
        }
        binding.deleteSelectedButton.setOnClickListener {
            val selectedItems = adapter.selectedItems
            // With nothing selected no dialog is shown.
            if (selectedItems.isEmpty()) return@setOnClickListener
            ConfirmDialog(this@DocRecord).setMessage(getString(R.string.delete_select_confirm_tip))
                .setPositiveButton(getString(R.string.ok)) {
                    // Only RecordHolder adds to the selection, so every selected item should
                    // carry data. The 0L only covers a null case.
                    val ids = selectedItems.map { it.data?.id ?: 0L }
                    // The rows are removed using the same objects the selection holds; header rows
                    // whose records were all removed stay in the list until setRecords runs again.
                    AppDatabase.instance.docTranslationDao().deleteByIds(ids)
                    adapter.items.removeAll(selectedItems)
                    adapter.selectedItems.clear()
                    adapter.notifyDataSetChanged()
                }.show()
        }
        binding.deleteAllButton.setOnClickListener {
            // Marks every row, headers included, as selected while the confirmation is open; the
            // check icons show only in edit mode, and the dismiss listener clears the selection
            // whether the user confirmed or cancelled.
            adapter.selectAll()
            val dialog = ConfirmDialog(this@DocRecord).setMessage(getString(R.string.delete_all_confirm_tip))
                .setPositiveButton(getString(R.string.ok)) {
                    AppDatabase.instance.docTranslationDao().deleteAll(this@DocRecord)
                    adapter.items.clear()
                    adapter.selectedItems.clear()
                    adapter.notifyDataSetChanged()
                }
            dialog.setOnDismissListener {
                adapter.clearSelection()
            }
            dialog.show()
        }
        // Hides the loading view before the first emission arrives.
        binding.loadingView.setLoading(false)
        binding.recyclerView.layoutManager = LinearLayoutManager(this@DocRecord)
        binding.titleBar.setTitle(R.string.doc_trans_record)
        binding.recyclerView.adapter = adapter
        return lifecycleScope.launch {
            AppDatabase.instance.docTranslationDao().getAllRecords().collect {
                Logger.d("allRecords => $it")
                // Each emission replaces the whole list rather than merging into it.
                adapter.setRecords(it)
                // A header is only added together with a record, so itemCount is 0 only when the
                // stream emitted an empty list.
                binding.empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * One list row: a header carries just its tag and null data, a record carries its
     * DocTranslation and an empty tag.
     */
    class RecordItem(
        tag: String = "",
        data: DocTranslation? = null
    ) : ListItem<DocTranslation>(tag, data)

    /**
     * Holds the state shared between the activity's buttons and the row holders: edit mode, the
     * selection set and the flat item list.
     */
    abstract class SelectableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var editMode = false
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        /**
         * RecordHolder adds and removes single record items here; selectAll adds every item,
         * headers included.
         */
        val selectedItems = mutableSetOf<RecordItem>()
        val items = ArrayList<RecordItem>()

        override fun getItemCount() = items.size

        fun selectAll() {
            selectedItems.addAll(items)
            notifyDataSetChanged()
        }

        fun clearSelection() {
            selectedItems.clear()
            notifyDataSetChanged()
        }
    }

    inner class DocRecordAdapter : SelectableAdapter() {

        private val viewTypeHeader = 1
        private val viewTypeRecord = 2

        fun setRecords(records: List<DocTranslation>) {
            buildItems(records)
        }

        // Inserts a header item before each run of records sharing the same group name
        private fun buildItems(records: List<DocTranslation>) {
            items.clear()
            var tag = ""
            records.forEach {
                if (tag != it.groupName) {
                    tag = it.groupName
                    items.add(RecordItem(tag))
                    items.add(RecordItem(data = it))
                } else {
                    items.add(RecordItem(data = it))
                }
            }
            notifyDataSetChanged()
            Logger.d("items size:${items.size}")
        }

        /** A null data marks a header row. */
        override fun getItemViewType(position: Int) =
            if (items[position].data == null) viewTypeHeader else viewTypeRecord

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolder) {
                holder.bind(items[position])
            } else if (holder is RecordHolder) {
                // True only when the next row exists and is a record. In the five-item example,
                // position 1 gives true, position 2 is followed by header B and gives false, and
                // the last position gives false without reading past the end.
                val hasNextRecord = position != items.size - 1 && items[position+1].data != null
                holder.bind(items[position], hasNextRecord)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // The view type comes from getItemViewType, so null data always gets a header layout.
            return if (viewType == viewTypeHeader) {
                val binding =
                    ItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HeaderHolder(binding)
            } else {
                val binding =
                    ItemRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // A document row: its own views instead of the text row's.
                binding.docGroup.visibility = View.VISIBLE
                binding.textGroup.visibility = View.GONE
                RecordHolder(binding)
            }
        }

        inner class HeaderHolder(
            binding: ItemHeaderBinding,
            block: (ItemHeaderBinding.() -> Unit)? = null
        ) : BaseViewHolderWithBinding<ItemHeaderBinding>(binding, block) {

            fun bind(item: RecordItem) {
                binding.title.text = item.tag
            }
        }

        inner class RecordHolder(
            binding: ItemRecordBinding,
            block: (ItemRecordBinding.() -> Unit)? = null
        ) : BaseViewHolderWithBinding<ItemRecordBinding>(binding, block) {


            /**
             * All listeners are set again on every bind, because a recycled holder may be showing
             * a different record or mode.
             */
            fun bind(item: RecordItem, hasNextRecord: Boolean) {
                item.data?.apply {
                    binding.nameText.text = title
                    binding.formatIcon.setImageResource(SupportedFormats.iconRes(format))
                    binding.infoText.text = SpanUtils()
                        .append(languageName(sourceLang))
                        .space(dp(4))
                        .image(R.drawable.exchange_small)
                        .space(dp(4))
                        .append(languageName(targetLang))
                        .create()
                    binding.timeText.text = formatTime(createdAt)
                    binding.root.setOnClickListener {
                        // Outside edit mode, a tap opens the result and posts RECORD_VIEWED. In
                        // edit mode the listener below replaces this one.
                        if (!editMode) {
                            // Inside apply, this is the row's DocTranslation, which is passed on
                            // to the result screen.
                            DocTranslateResult.start(this@DocRecord, this)
                            FlowBus.post(AppEvents.RECORD_VIEWED)
                        }
                    }
                    binding.downloadButton.setOnClickListener {
                        if (!editMode) {
                            // The name is read once here and used for both the download and the
                            // success message.
                            val fileName = fileName
                            // The download starts only inside requestStorage's block.
                            requestStorage {
                                FileUtils.download(this@DocRecord, downloadUrl, fileName, object : FileUtils.Companion.DownloadCallback{
                                    override fun onProgress(progress: Double) {
                                    }

                                    override fun onFailure() {
                                        UiUtils.showToast(R.string.doc_download_fail)
                                    }

                                    // The toast names the file and the download directory from
                                    // FileUtils.getDownloadDir, not the path passed to this
                                    // callback.
                                    override fun onSuccess(path: String) {
                                        UiUtils.showToast(
                                            getString(
                                                R.string.doc_download_success,
                                                fileName,
                                                FileUtils.getDownloadDir()
                                            )
                                        )
                                    }
                                })
                            }
                        }
                    }
                    // The check icon shows whether the item was in selectedItems when the row was
                    // bound.
                    if (editMode) {
                        binding.check.visibility = View.VISIBLE
                        if (selectedItems.contains(item)) {
                            binding.check.setImageResource(R.drawable.check_yes)
                        } else {
                            binding.check.setImageResource(R.drawable.check_no)
                        }
                        binding.root.setOnClickListener {
                            // A tap toggles this row's membership and updates only its own icon,
                            // without notifying the adapter, so the other rows are not redrawn.
                            if (selectedItems.contains(item)) {
                                selectedItems.remove(item)
                                binding.check.setImageResource(R.drawable.check_no)
                            } else {
                                selectedItems.add(item)
                                binding.check.setImageResource(R.drawable.check_yes)
                            }
                        }
                    } else {
                        // Outside edit mode the check icon is hidden, even when selectAll has
                        // marked items as selected.
                        binding.check.visibility = View.GONE
                    }
                }
            }
        }
    }
}
