package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of a date header row; it uses the item_header layout. */
class ItemTextBinding2 private constructor(val text: TextView) : ViewBinding {
    override fun getRoot(): View = text

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemTextBinding2 =
            bind(inflater.inflate(R.layout.item_header, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ItemTextBinding2(view as TextView)
    }
}
