package com.tools.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolder
import com.tools.app.base.BaseViewHolderWithBindingData
import com.tools.app.common.DisplayUtils
import com.tools.app.common.copyText
import com.tools.app.common.isSpeakable
import com.tools.app.common.langName
import com.tools.app.common.playSpeak
import com.tools.app.db.AppDatabase
import com.tools.app.db.Translate
import com.tools.app.utils.DateUtils
import com.dorbevel.great.translator.R
import databinding.ActivityRecordBinding
import databinding.ItemTextBinding
import databinding.ItemTranslateBinding
import databinding.PopupMenuBinding
import dialog.MessageDialog
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Lists saved translation records, loaded from the database page by page. The user can select and
 * delete records, or tap one to open it in TranslateActivity.
 */
class RecordActivity : BaseActivity() {

    companion object {

        /**
         * The type goes in the "type" extra. initView and loadData only act on "TEXT", so any
         * other value leaves no title and no adapter set.
         */
        fun start(context: Context, type: String) {
            context.startActivity(Intent(context, RecordActivity::class.java).apply {
                putExtra("type", type)
            })
        }

    }

    /**
     * Being lazy, this reads the intent on first use, after the activity has its intent. A missing
     * extra counts as "TEXT".
     */
    private val mType: String by lazy {
        intent.getStringExtra("type") ?: "TEXT"
    }

    /**
     * The adapter is star-projected because its row type depends on mType. Code that needs typed
     * items casts it to TranslateAdapter.
     */
    private var mAdapter: SelectableAdapter<*, *>? = null

    private val mBinding by lazy { ActivityRecordBinding.inflate(layoutInflater) }

    /**
     * This is the row count passed to queryLatest. Zero means a first load that replaces the list,
     * and any other value means append.
     */
    private var mOffset: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        initView()
    }

    private fun initView() {
        mBinding.root.addStatusBarHeightPaddingTop()

        mBinding.editButton.visibility = View.GONE

        // Turning select mode on or off first drops any selection. The isSelectMode setter then
        // rebinds every row, so checks show or hide. The label reads cancel while selecting and
        // edit otherwise, and the delete group is shown only while selecting.
        mBinding.titleBar.setRightTextClick {
            mAdapter?.selected?.clear()
            // The comparison is true only when an adapter exists and is not selecting, so this
            // line inverts the flag.
            mAdapter?.isSelectMode = mAdapter?.isSelectMode == false
            mBinding.titleBar.setRightText(if (mAdapter?.isSelectMode == true) getString(R.string.cancel) else getString(R.string.edit))
            mBinding.deleteGroup.visibility = if (mAdapter?.isSelectMode == true) View.VISIBLE else View.GONE
        }

        mBinding.deleteSelected.setOnClickListener { onDeleteSelectedClick() }

        mBinding.deleteAll.setOnClickListener { onDeleteAllClick() }

        // On refresh the current row count is passed to queryLatest. Any non-zero count makes
        // loadData append the result instead of replacing the list, e.g. 20 rows shown means the
        // new rows go in from index 20.
        mBinding.refreshLayout.setOnRefreshListener {
            mOffset = mAdapter?.itemCount ?: 0
            loadData()
        }

        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Only the "TEXT" branch sets a title and attaches an adapter to the RecyclerView.
        when (mType) {
            "TEXT" -> {
                mBinding.titleBar.setTitle(R.string.text_record)
                mAdapter = TranslateAdapter()
                mBinding.recyclerView.adapter = mAdapter
            }
        }

        // The first load runs with mOffset still 0, so the loaded rows replace the list.
        loadData()
    }

    private fun loadData() {
        when (mType) {
            "TEXT" -> {
                // The query runs inline here, so the refresh spinner below stops only after it
                // returns.
                val list = AppDatabase.instance.translateDao().queryLatest(mOffset)
                mBinding.refreshLayout.isRefreshing = false
                // At offset 0 the items setter clears, copies and rebinds everything. Otherwise
                // appendItems notifies only the new range, e.g. 20 rows shown and 10 returned
                // inserts positions 20 to 29.
                if (mOffset == 0) {
                    (mAdapter as TranslateAdapter).items = list.toMutableList()
                } else {
                    (mAdapter as TranslateAdapter).appendItems(list)
                }
            }
        }

        // This runs after both paths, so an empty first page shows the empty view.
        updateEmptyView()
    }

    private fun updateEmptyView() {
        // With no adapter the comparison is false, so the empty view stays hidden.
        mBinding.empty.visibility = if (mAdapter?.itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * With nothing selected, no dialog opens. On confirm, the selected records are deleted by id
     * from the database and the same objects are removed from the list. Then the selection is
     * cleared and all rows are rebound.
     */
    private fun onDeleteSelectedClick() {
        // With no adapter this falls back to an empty set, so the method returns at once.
        val items = mAdapter?.selected ?: emptySet()
        if (items.isEmpty()) return
        MessageDialog(this).setMessage(getString(R.string.delete_select_confirm_tip)).setNegativeButton(getString(R.string.cancel)).setPositiveButton(getString(R.string.ok)) {
            when (mAdapter) {
                is TranslateAdapter -> {
                    // This unchecked cast holds only because this branch runs for TranslateAdapter,
                    // whose items are Translate.
                    val selectedIds = (items as Set<Translate>).map { it.id }
                    AppDatabase.instance.translateDao().deleteByIds(selectedIds)
                    (mAdapter?.items as MutableCollection<Any?>?)?.removeAll(items)
                    mAdapter?.selected?.clear()
                    mAdapter?.notifyDataSetChanged()
                    updateEmptyView()
                }
            }
        }.show()
    }

    /**
     * Every row is selected before the dialog opens, so all rows show as checked behind it. On
     * confirm, the database and the in-memory list are both cleared.
     */
    private fun onDeleteAllClick() {
        mAdapter?.selectAll()
        val dialog = MessageDialog(this).setMessage(getString(R.string.delete_all_confirm_tip)).setNegativeButton(getString(R.string.cancel)).setPositiveButton(getString(R.string.ok)) {
            when (mAdapter) {
                is TranslateAdapter -> {
                    AppDatabase.instance.translateDao().clear()
                    mAdapter?.items?.clear()
                    mAdapter?.selected?.clear()
                    mAdapter?.notifyDataSetChanged()
                    updateEmptyView()
                }
            }
        }
        // The selection made by selectAll above is cleared through this listener whenever the
        // dialog is dismissed, including on cancel.
        dialog.setOnDismissListener { mAdapter?.clearSelection() }
        dialog.show()
    }

    /**
     * Asks the base activity for dark status bar text over the light screen.
     */
    override fun isStatusBarTextBlack(): Boolean = true

    /**
     * This adapter binds rows with ItemTextBinding. Besides tap to open, a long press opens a
     * popup with copy and delete.
     */
    inner class TextAdapter : SelectableAdapter<Translate, BaseViewHolderWithBindingData<Translate, ItemTextBinding>>() {

        /**
         * The format keeps only the day, in the device's default locale. Each adapter holds its
         * own instance.
         */
        private val mDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

        override fun onBindViewHolder(holder: BaseViewHolderWithBindingData<Translate, ItemTextBinding>, position: Int) {
            val item = items[position]
            holder.data = item
            val binding = holder.binding
            binding.time.text = mDateFormat.format(item.createTime)
            // A date shows only on the first row of each day. Row 0 always shows it; a later row
            // hides it when its previous row has the same day. For example, rows 3 and 4 from one
            // day show the date only on row 3.
            if (position > 0) {
                val prevItem = items[position - 1]
                binding.time.visibility = if (DateUtils.isSameDay(item.createTime, prevItem.createTime)) View.GONE else View.VISIBLE
            } else {
                binding.time.visibility = View.VISIBLE
            }
            binding.sourceText.text = item.source
            binding.targetText.text = item.target
            binding.toSpeak.visibility = if (item.isSpeakable) View.VISIBLE else View.GONE
            binding.sourceLangText.text = langName(item.fromLang)
            binding.targetLangText.text = langName(item.toLang)
            // Each bind replaces the row click listener. In select mode a tap toggles the item in
            // selected and flips its check icon in place, without a rebind.
            if (isSelectMode) {
                binding.check.visibility = View.VISIBLE
                if (selected.contains(item)) {
                    binding.check.setImageResource(R.drawable.check_yes)
                } else {
                    binding.check.setImageResource(R.drawable.check_no)
                }
                binding.root.setOnClickListener {
                    if (selected.contains(item)) {
                        selected.remove(item)
                        binding.check.setImageResource(R.drawable.check_no)
                    } else {
                        selected.add(item)
                        binding.check.setImageResource(R.drawable.check_yes)
                    }
                }
            } else {
                binding.check.visibility = View.GONE
                binding.root.setOnClickListener { TranslateActivity.startWithTranslate(this@RecordActivity, item) }
            }
        }

        /**
         * The listeners made here read holder.data when clicked rather than capturing an item. A
         * recycled holder therefore acts on whatever row it is bound to at that moment.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBindingData<Translate, ItemTextBinding> {
            return BaseViewHolderWithBindingData(ItemTextBinding.inflate(LayoutInflater.from(this@RecordActivity), parent, false)) { holder, binding ->
                binding.root.setOnClickListener {
                    val data = holder.data
                    data?.let { d -> TranslateActivity.startWithTranslate(this@RecordActivity, d) }
                }
                // Long press shows a small popup menu anchored to the item
                binding.root.setOnLongClickListener {
                    // The variable is declared before the window exists so the button listeners
                    // can dismiss it. It is assigned once the window is built.
                    var pop: PopupWindow? = null
                    val popBinding = PopupMenuBinding.inflate(LayoutInflater.from(this@RecordActivity))
                    popBinding.copyButton.setOnClickListener {
                        pop?.dismiss()
                        val data = holder.data
                        data?.let { d -> copyText(d.target) }
                    }
                    popBinding.deleteButton.setOnClickListener {
                        pop?.dismiss()
                        val data = holder.data
                        // getAdapterPosition returns RecyclerView.NO_POSITION when the holder is no
                        // longer bound to a row, so nothing is removed then.
                        val position = holder.getAdapterPosition()
                        if (data != null && position > RecyclerView.NO_POSITION) {
                            items.removeAt(position)
                            notifyItemRemoved(position)
                            // The rows after the removed one are rebound so date headers are
                            // worked out again. With 10 rows and row 3 deleted, 9 remain and 6
                            // rows (3 to 8) are rebound.
                            notifyItemRangeChanged(position, items.size - position)
                            updateEmptyView()
                            AppDatabase.instance.translateDao().delete(data)
                        }
                    }
                    // The popup is 125 by 46 dp, and the final true makes it focusable.
                    val window = PopupWindow(popBinding.root, DisplayUtils.dp2px(125), DisplayUtils.dp2px(46), true)
                    pop = window
                    // showAsDropDown places the popup below the anchor. Shifting it up by the
                    // anchor's height plus the popup's 46 dp puts its bottom at the anchor's top
                    // edge, 68 dp to the right.
                    window.showAsDropDown(binding.anchor, DisplayUtils.dp2px(68), -binding.anchor.height - DisplayUtils.dp2px(46))
                    true
                }
            }
        }
    }

    /**
     * This is the adapter the "TEXT" screen uses. Each row has buttons to copy source or target,
     * delete, and speak, next to the same date and select logic as TextAdapter.
     */
    inner class TranslateAdapter : SelectableAdapter<Translate, BaseViewHolderWithBindingData<Translate, ItemTranslateBinding>>() {

        private val mDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

        override fun onBindViewHolder(holder: BaseViewHolderWithBindingData<Translate, ItemTranslateBinding>, position: Int) {
            val item = items[position]
            holder.data = item
            val binding = holder.binding
            binding.time.text = mDateFormat.format(item.createTime)
            if (position > 0) {
                val prevItem = items[position - 1]
                binding.time.visibility = if (DateUtils.isSameDay(item.createTime, prevItem.createTime)) View.GONE else View.VISIBLE
            } else {
                binding.time.visibility = View.VISIBLE
            }
            binding.sourceText.text = item.source
            binding.targetText.text = item.target
            binding.toSpeak.visibility = if (item.isSpeakable) View.VISIBLE else View.GONE
            binding.sourceLangText.text = langName(item.fromLang)
            binding.targetLangText.text = langName(item.toLang)
            if (isSelectMode) {
                binding.check.visibility = View.VISIBLE
                if (selected.contains(item)) {
                    binding.check.setImageResource(R.drawable.check_yes)
                } else {
                    binding.check.setImageResource(R.drawable.check_no)
                }
                // This replaces the row click set in onCreateViewHolder, so in select mode a tap
                // toggles selection instead of opening the record; outside it the open click is set
                // again.
                binding.root.setOnClickListener {
                    if (selected.contains(item)) {
                        selected.remove(item)
                        binding.check.setImageResource(R.drawable.check_no)
                    } else {
                        selected.add(item)
                        binding.check.setImageResource(R.drawable.check_yes)
                    }
                }
            } else {
                binding.check.visibility = View.GONE
                binding.root.setOnClickListener { TranslateActivity.startWithTranslate(this@RecordActivity, item) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolderWithBindingData<Translate, ItemTranslateBinding> {
            return BaseViewHolderWithBindingData(ItemTranslateBinding.inflate(LayoutInflater.from(this@RecordActivity), parent, false)) { holder, binding ->
                binding.root.setOnClickListener {
                    val data = holder.data
                    data?.let { d -> TranslateActivity.startWithTranslate(this@RecordActivity, d) }
                }
                // Copies the translated text; the button below copies the original text.
                binding.copyTargetButton.setOnClickListener {
                    val data = holder.data
                    data?.let { d -> copyText(d.target) }
                }
                binding.copySourceButton.setOnClickListener {
                    val data = holder.data
                    data?.let { d -> copyText(d.source) }
                }
                binding.deleteButton.setOnClickListener {
                    val data = holder.data
                    val position = holder.getAdapterPosition()
                    if (data != null && position > RecyclerView.NO_POSITION) {
                        // The row is dropped from the list and the view before the database
                        // delete. The check on position keeps a stale holder from removing the
                        // wrong row. The rows after it are rebound, so the next one shows its date
                        // when it now heads its day.
                        items.removeAt(position)
                        // These notifications go through mAdapter, which on the "TEXT" screen is
                        // this adapter.
                        mAdapter?.notifyItemRemoved(position)
                        mAdapter?.notifyItemRangeChanged(position, items.size - position)
                        updateEmptyView()
                        AppDatabase.instance.translateDao().delete(data)
                    }
                }
                // playSpeak takes two callbacks. The first loads the animation from the speak
                // assets folder and plays it. The second stops the animation and puts back the
                // static speak icon.
                binding.toSpeak.setOnClickListener {
                    val data = holder.data
                    data?.let { d ->
                        d.playSpeak({
                            binding.toSpeak.setImageAssetsFolder("speak/images")
                            binding.toSpeak.setAnimation("speak/data.json")
                            binding.toSpeak.playAnimation()
                        }, {
                            binding.toSpeak.cancelAnimation()
                            binding.toSpeak.setImageResource(R.drawable.speak_active)
                        })
                    }
                }
            }
        }
    }

    /**
     * Holds the row list, the selected set and the select mode flag. Changes to the list contents,
     * the mode or the selection through selectAll and clearSelection notify a full rebind;
     * appendItems notifies only the inserted range.
     */
    abstract class SelectableAdapter<T, H : BaseViewHolder> : RecyclerView.Adapter<H>() {
        var items: MutableList<T> =  mutableListOf()
            set(value) {
                field.clear()
                field.addAll(value)
                notifyDataSetChanged()
            }

        /**
         * As a set, it holds each item once. contains and remove rely on T's equals and hashCode.
         */
        val selected: MutableSet<T> =  mutableSetOf()

        var isSelectMode: Boolean = false
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        fun appendItems(list: List<T>) {
            // The old size is taken before adding, so it marks the first new position. For
            // example, 5 rows plus 3 new ones gives an insert at 5 with count 3.
            val size = items.size
            items.addAll(list)
            notifyItemRangeInserted(size, list.size)
        }

        fun selectAll() {
            // Adds the rows loaded so far, not every stored record.
            selected.addAll(items)
            notifyDataSetChanged()
        }

        fun clearSelection() {
            selected.clear()
            notifyDataSetChanged()
        }

        /**
         * The count is the loaded list's size, which the refresh listener also uses as the next
         * query offset.
         */
        override fun getItemCount(): Int {
            return items.size
        }
    }
}
