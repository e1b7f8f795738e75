/*
 * Binds the picture translation screen's layout by looking up each view by id once, when the
 * binding is built, and keeping the inflated root. Both inflate overloads build the view tree and
 * pass it to bind, which only wraps a view that already exists.
 */
package com.tools.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.tools.app.R

/** Binding of the layout activity_pic_translate. */
class ActivityPicTranslateBinding private constructor(private val rootView: View) : ViewBinding {
    val cameraContainer: View = rootView.findViewById(R.id.camera_container)
    val takeButton: View = rootView.findViewById(R.id.take_button)
    val multiButton: CheckBox = rootView.findViewById(R.id.multi_button)
    val doneButton: TextView = rootView.findViewById(R.id.done_button)
    val recordButton: View = rootView.findViewById(R.id.record_button)
    val resultGroup: View = rootView.findViewById(R.id.result_group)
    val resultPager: ViewPager2 = rootView.findViewById(R.id.result_pager)
    val resultText: TextView = rootView.findViewById(R.id.result_text)
    val shareButton: View = rootView.findViewById(R.id.share_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityPicTranslateBinding {
            // The parent is passed only so the layout's root gets LayoutParams from it. With
            // attachToRoot true the inflater would return the parent instead of the new root, so
            // the root is added by hand after inflating.
            val root = inflater.inflate(R.layout.activity_pic_translate, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ActivityPicTranslateBinding(view)
    }
}
