/*
 * Shows translation history as swipeable tabs, with one HistoryFragment per HistoryType. The order
 * of historyTypes fixes both the pager pages and, through TabLayoutMediator, the tab titles, which
 * it looks up by position. start() opens the screen, adding a PhraseGroup extra only when one is
 * given.
 */
package com.dorbevel.great.translator.z.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.material.tabs.TabLayoutMediator
import com.tools.app.base.BaseActivity
import com.tools.app.common.extraKey
import com.tools.app.db.PhraseGroup
import com.tools.app.v7ui.activity.HistoryFragment
import com.tools.app.v7ui.activity.HistoryType
import com.tools.app.v7ui.adapter.HistoryPagerAdapter
import databinding.HistoryBinding

class TranslationHistory : BaseActivity() {
    private val binding: HistoryBinding by lazy { HistoryBinding.inflate(layoutInflater) }

    /**
     * Order matters: the position of each entry here is the position of its page and its tab.
     */
    private val historyTypes = arrayOf(HistoryType.ALL, HistoryType.TEXT, HistoryType.PIC, HistoryType.TALK, HistoryType.DOC)

    private fun init() {
        addStatusBarHeightPaddingTop(binding.root)
        // The limit equals the number of pages, so every history page stays alive while switching
        // tabs.
        binding.pager.setOffscreenPageLimit(historyTypes.size)//设置预存的缓存页面
        val pagerAdapter = HistoryPagerAdapter(supportFragmentManager, lifecycle)
        historyTypes.forEach { type ->
            pagerAdapter.addFragment(HistoryFragment(type))
        }
        binding.pager.adapter = pagerAdapter

        TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
            tab.apply {
                setText(historyTypes[position].title)
            }
        }.attach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        init()
    }

    override fun isImmersiveEnabled(): Boolean {
        return true
    }

    companion object {
        fun start(context: Context, phraseGroup: PhraseGroup? = null) {
            val starter = Intent(context, TranslationHistory::class.java)
            // With no group given, the intent carries no extra at all.
            phraseGroup?.let {
                starter.putExtra(extraKey(), phraseGroup)
            }
            context.startActivity(starter)
        }
    }
}
