/*
 * Binds the views of layout activity_vip2 into fields: a list, two payment choices, a price text,
 * a pay button, a checkbox, and loading and empty views. Each is looked up once, at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.view.EmptyView

/** Binding of activity_vip2. */
class ActivityVip2Binding private constructor(private val rootView: View) : ViewBinding {
    val back: View = rootView.findViewById(R.id.back)
    val account: View = rootView.findViewById(R.id.account)
    val scrollView: ScrollView = rootView.findViewById(R.id.scroll_view)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val alipay: View = rootView.findViewById(R.id.alipay)
    val wechat: View = rootView.findViewById(R.id.wechat)
    val priceText: TextView = rootView.findViewById(R.id.price_text)
    val payButton: TextView = rootView.findViewById(R.id.pay_button)
    val checkbox: CheckBox = rootView.findViewById(R.id.checkbox)
    val loading: View = rootView.findViewById(R.id.loading)
    val empty: EmptyView = rootView.findViewById(R.id.empty)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.activity_vip2, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityVip2Binding(view)
    }
}
