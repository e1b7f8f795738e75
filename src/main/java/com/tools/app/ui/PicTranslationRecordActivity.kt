/*
 * Shows saved picture-translation records in a three-column grid, grouped under date headers.
 * onCreate sets the layout and calls setupRecordList, which wires up the grid and adapter and then
 * collects the database's allRecords flow in lifecycleScope. The adapter turns each emission into
 * one flat list of header rows and record rows. The clear button opens a confirmation dialog whose
 * positive button calls the DAO's deleteAll, and the list changes only through what the collected
 * flow emits. Tapping a record opens PicTranslateActivity with that record's id.
 */
package com.tools.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.tools.app.EventKey
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ToastUtils
import com.tools.app.databinding.ActivityPicTranslationRecordBinding
import com.tools.app.databinding.ItemPicTranslationBinding
import databinding.ItemHeaderBinding
import com.tools.app.db.AppDatabase
import com.tools.app.db.PicTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.AppLogger
import com.dorbevel.great.translator.R
import dialog.MessageDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import adapter.ListItem

class PicTranslationRecordActivity : BaseActivity() {

    override fun showsTitleBar(): Boolean {
        return true
    }

    private val binding: ActivityPicTranslationRecordBinding by lazy {
        ActivityPicTranslationRecordBinding.inflate(layoutInflater)
    }

    /**
     * Created with the activity and read by the span lookup in setupRecordList, so it already
     * exists when the layout manager first asks for span sizes.
     */
    private var adapter = PicTranslationAdapter()

    companion object {
        // A context that is not an Activity, such as an application context, has no task to launch
        // into, so FLAG_ACTIVITY_NEW_TASK is added only in that case.
        fun startRecordActivity(context: Context) {
            val intent = Intent(context, PicTranslationRecordActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupRecordList()
    }

    private fun setupRecordList(): Job {
        val rcv = binding.recyclerView
        val gridLayoutManager = GridLayoutManager(this, 3)
        // The 1 checked here must stay equal to the adapter's TYPE_HEADER. With 3 spans, a header
        // fills a whole row and records sit three to a row.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (adapter.getItemViewType(position) == 1) {
                    // If it's a header, take up all 3 columns
                    return 3
                } else {
                    // If it's a data item, take up 1 column
                    return 1
                }
            }
        })
        rcv.setLayoutManager(gridLayoutManager)
        rcv.adapter = adapter

        binding.clear.setOnClickListener { onClearClick(it) }

        // Each emission replaces the whole list. With 0 rows the empty view is shown and the list
        // and clear button are hidden; with any rows it is the reverse. Collection is tied to
        // lifecycleScope, so it stops when the activity is destroyed.
        return lifecycleScope.launch {
            AppDatabase.instance.picTranslationDao().allRecords()
                .collect {
                    AppLogger.d("allRecords => $it")
                    adapter.setItems(it)
                    binding.empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                    binding.refreshLayout.visibility = if (adapter.itemCount == 0) View.GONE else View.VISIBLE
                    binding.clear.visibility = if (adapter.itemCount == 0) View.GONE else View.VISIBLE
                }
        }
    }

    private fun onClearClick(view: View) {
        val dlg = MessageDialog(this)
        dlg.setMessage(getString(R.string.pic_translation_clear_dialog_tip))
        dlg.setNegativeButton(getString(R.string.cancel))
        // The dialog hands the positive callback a View, which is passed on to clearAllRecords.
        dlg.setPositiveButton(getString(R.string.ok)) {
            clearAllRecords(it)
        }
        dlg.show()
    }

    private fun clearAllRecords(view: View) {
        // Only the stored rows are deleted here; the screen is not touched and changes only
        // through the flow collected in setupRecordList.
        AppDatabase.instance.picTranslationDao().deleteAll()
    }

    inner class PicTranslationAdapter : RecyclerView.Adapter<ViewHolder>() {

        /**
         * Flat row list: header rows carry a date tag and no translation, and record rows carry a
         * translation and an empty tag.
         */
        private val mItems = ArrayList<RecordItem>()

        private val TYPE_HEADER = 1
        private val TYPE_ITEM = 2

        fun setItems(items: List<PicTranslation>) {
            buildItems(items)
        }

        /**
         * Grouping needs records already ordered by date, because a header is added only when the
         * tag differs from the previous record's. Tags A, A, B give header A, record, record,
         * header B, record (5 rows). Tags A, B, A give a second header A.
         */
        private fun buildItems(items: List<PicTranslation>) {
            mItems.clear()
            var lastTag = ""
            for (translation in items) {
                val tag = translation.dateTag()
                if (lastTag == tag) {
                    mItems.add(RecordItem(tag = "", translation = translation))
                } else {
                    mItems.add(RecordItem(tag = tag, translation = null))
                    mItems.add(RecordItem(tag = "", translation = translation))
                    lastTag = tag
                }
            }
            // The whole list is rebuilt, so every row is rebound.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {

            // Any view type other than TYPE_HEADER gets a record holder.
            return if (viewType == TYPE_HEADER) {
                val tv = ItemHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HeaderViewHolder(tv)
            } else {
                val binding = ItemPicTranslationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ImageItemViewHolder(binding)
            }
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            if (holder is HeaderViewHolder) {
                holder.bindTitle(mItems[position])
            } else if (holder is ImageItemViewHolder) {
                holder.bindCover(mItems[position])
            }
        }

        override fun getItemCount(): Int = mItems.size

        override fun getItemViewType(position: Int): Int {
            // A row whose data is null is treated as a header; every row built with a translation
            // is a record.
            return if (mItems[position].data == null) TYPE_HEADER else TYPE_ITEM
        }

        inner class RecordItem(
            tag: String = "",
            translation: PicTranslation? = null
        ) : ListItem<PicTranslation>(tag, translation)

        inner class ImageItemViewHolder(
            binding: ItemPicTranslationBinding,
            viewBindingAction: ((ItemPicTranslationBinding) -> Unit)? = null,
        ) : BaseViewHolderWithBinding<ItemPicTranslationBinding>(binding, viewBindingAction) {
            fun bindCover(item: RecordItem) {
                // Header rows have no data, so nothing is bound. Because of this return, the click
                // listener below is only set on rows whose data is non-null.
                if (item.data == null) {
                    return
                }
                ToastUtils.loadImage(binding.cover, item.data.cover())
                // The label is always 1 over the image count, e.g. "1/4" for four images.
                binding.count.text = "1/" + item.data.imageCount()
                binding.root.setOnClickListener { view ->
                    openTranslation(item, view)
                }
            }

            private fun openTranslation(
                item: RecordItem,
                view: View
            ) {
                // The !! holds because this listener is attached only after bindCover has checked
                // that data is not null.
                PicTranslateActivity.start(view.context, item.data!!.id)

                // LANGUAGE_CHANGED is posted on FlowBus right after the start call, for any
                // listeners of that key.
                FlowBus.post(EventKey.LANGUAGE_CHANGED)
            }
        }

        inner class HeaderViewHolder(
            binding: ItemHeaderBinding,
            viewBindingAction: ((ItemHeaderBinding) -> Unit)? = null,
        ) : BaseViewHolderWithBinding<ItemHeaderBinding>(binding, viewBindingAction) {
            fun bindTitle(item: RecordItem) {
                // Header rows show the date tag they were built with in buildItems.
                binding.title.text = item.tag
            }
        }
    }
}
