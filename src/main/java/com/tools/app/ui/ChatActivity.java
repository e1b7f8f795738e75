/*
 * Shows the chat layout, then keeps a typed reference to the fragment tagged "Chat" and turns
 * swipe-back on.
 */
package com.tools.app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tools.app.base.BaseActivity;

import org.jetbrains.annotations.Nullable;

public final class ChatActivity extends BaseActivity {
    @Nullable
    private ChatTranslateFragment chatTranslateFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dorbevel.great.translator.R.layout.activity_chat);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("Chat");
        // Stays null when no fragment has that tag or the one found is of another type.
        chatTranslateFragment = fragment instanceof ChatTranslateFragment ? (ChatTranslateFragment) fragment : null;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }
}
