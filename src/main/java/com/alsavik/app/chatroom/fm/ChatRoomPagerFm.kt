/*
 * Hosts three chat room list pages in a ViewPager2 with swiping turned off, so the three text tabs
 * are the only way to change page. A tab click sets the pager's current item without animation.
 * The pager's page-change callback then calls selectTab, which greys the tab stored in currentPage
 * and highlights the newly selected one. Because of this, currentPage has to keep matching
 * whichever tab is highlighted.
 */
package com.alsavik.app.chatroom.fm

import android.graphics.Color
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.pager.PageAdapter
import databinding.ChatRoomPagerFmBinding
import base.BaseBindingFragment
import util.ViewClickUtils

class ChatRoomPagerFm : BaseBindingFragment<ChatRoomPagerFmBinding>() {

    /**
     * Index of the tab that is currently highlighted. selectTab reads it to grey out the previous
     * tab before it stores the new position. It starts at 0 to match the first page.
     */
    private var currentPage = 0

    override fun initViews(view: View) {
        super.initViews(view)

        val pageAdapter = PageAdapter(
            this,
            listOf(
                JoinChatRoomListFm(), FollowChatRoomListFm(), EnterChatRoomListFm()
            )
        )
        // Swiping is disabled, so pages change only through the tab click handlers below.
        binding.viewPage.isUserInputEnabled = false
        binding.viewPage.adapter = pageAdapter

        // Every page change goes through this callback, whatever caused it, which keeps the tab
        // styling in step with the pager.
        binding.viewPage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                onPageChanged(position)
            }
        })

        ViewClickUtils.setClickListener(binding.tabJoin, this::onJoinTabClick)
        ViewClickUtils.setClickListener(binding.tabFollow, this::onFollowTabClick)
        ViewClickUtils.setClickListener(binding.tabHistory, this::onHistoryTabClick)

        binding.viewPage.currentItem = 0
    }

    private fun onPageChanged(position: Int) {
        selectTab(position)
    }

    private fun onJoinTabClick(view: View) {
        // The check avoids a redundant setCurrentItem when this page is already showing. Passing
        // false switches pages without a scroll animation.
        if (binding.viewPage.currentItem != 0)
            binding.viewPage.setCurrentItem(0, false)
    }

    private fun onFollowTabClick(view: View) {
        if (binding.viewPage.currentItem != 1)
            binding.viewPage.setCurrentItem(1, false)
    }

    private fun onHistoryTabClick(view: View) {
        if (binding.viewPage.currentItem != 2)
            binding.viewPage.setCurrentItem(2, false)
    }

    /**
     * Greys the given tab's text and hides its indicator. A position outside 0 to 2 matches no
     * branch and changes nothing.
     */
    private fun resetTabStyle(position: Int) {
        val color = Color.parseColor("#8E8F92")
        when (position) {
            0 -> {
                binding.tabJoin.setTextColor(color)
                binding.tabJoinIndicator.setVisibility(View.GONE)
            }
            1 -> {
                binding.tabFollow.setTextColor(color)
                binding.tabFollowIndicator.setVisibility(View.GONE)
            }
            2 -> {
                binding.tabHistory.setTextColor(color)
                binding.tabHistoryIndicator.setVisibility(View.GONE)
            }
        }

    }

    private fun selectTab(position: Int) {
        // The reset has to run before currentPage is overwritten, or the old tab would stay
        // highlighted. For example, moving from 0 to 2 greys Join, stores 2, then highlights
        // History.
        resetTabStyle(currentPage)
        currentPage = position

        val color = Color.parseColor("#674CD2")

        when (position) {
            0 -> {
                binding.tabJoin.setTextColor(color)
                binding.tabJoinIndicator.setVisibility(View.VISIBLE)
            }
            1 -> {
                binding.tabFollow.setTextColor(color)
                binding.tabFollowIndicator.setVisibility(View.VISIBLE)
            }
            2 -> {
                binding.tabHistory.setTextColor(color)
                binding.tabHistoryIndicator.setVisibility(View.VISIBLE)
            }
        }

    }

}
