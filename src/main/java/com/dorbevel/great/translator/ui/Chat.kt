/*
 * Shows the chat translation screen by setting activity_chat as the layout and then looking up the
 * fragment tagged "Chat".
 */
package com.dorbevel.great.translator.ui

import android.os.Bundle
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.ui.ChatTranslateFragment

class Chat : BaseActivity() {

    private var chatFragment: ChatTranslateFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // The safe cast gives null when no fragment has that tag or it has another type.
        chatFragment = supportFragmentManager.findFragmentByTag("Chat") as? ChatTranslateFragment
    }

    override fun showsToolbar(): Boolean {
        return true
    }
}
