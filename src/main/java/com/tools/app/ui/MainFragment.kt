package com.tools.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseFragment
import com.tools.app.ui.dialog.ActionMenuDialog
import com.tools.app.ui.view.LangBar
import com.dorbevel.great.translator.R

/**
 * The home: the language bar, a text entry, the mic and the "+" menu of the other translators.
 * MainFragment2 and MainFragment3 are the same home in the GREEN and BLUE skins.
 */
open class MainFragment : BaseFragment() {

    /** The skin's background colour; 0 keeps the layout's. */
    protected open val skinColor = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        if (skinColor != 0) view.setBackgroundColor(ContextCompat.getColor(inflater.context, skinColor))
        // MainActivity draws behind the status bar.
        (activity as? BaseActivity)?.addStatusBarHeightPaddingTop(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        val langBar = view.findViewById<LangBar>(R.id.lang_bar)
        val input = view.findViewById<EditText>(R.id.input)
        langBar.setFunction("home")
        // An empty entry opens the text screen for typing (type 0); a typed text is translated
        // there at once (type 3). Both move the bar and the entry across as shared elements.
        val openText = {
            val text = input.text.toString().trim()
            TranslateActivity.start(
                activity, if (text.isEmpty()) 0 else 3, langBar.fromLang, langBar.toLang, text,
                Pair(langBar as View, "lang_bar"), Pair(input as View, "input")
            )
            input.setText("")
        }
        view.findViewById<View>(R.id.go).setOnClickListener { openText() }
        input.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_GO).also { if (it) openText() }
        }
        view.findViewById<View>(R.id.mic).setOnClickListener {
            TranslateActivity.start(activity, 1, langBar.fromLang, langBar.toLang, "")
        }
        view.findViewById<View>(R.id.plus).setOnClickListener {
            // The menu leaves the picture item to its caller: the photo screen opens on the camera.
            ActionMenuDialog(activity) { item -> if (item == "PICTURE") PicTranslateActivity.start(activity) }.show()
        }
    }
}

class MainFragment2 : MainFragment() {
    override val skinColor = R.color.skin_green
}

class MainFragment3 : MainFragment() {
    override val skinColor = R.color.skin_blue
}
