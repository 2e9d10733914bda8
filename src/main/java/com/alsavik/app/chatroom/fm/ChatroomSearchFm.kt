/*
 * Builds a two-tab search screen: a TabLayout above a ViewPager2 that cannot be swiped, showing
 * user results and room results. TabLayoutMediator links the tabs to the pager and titles each tab
 * from tabTitles by its position.
 */
package com.alsavik.app.chatroom.fm

import android.view.View
import android.view.ViewGroup
import app.alsavik.call.R
import app.ui.pager.PageAdapter
import com.google.android.material.tabs.TabLayoutMediator
import databinding.ChatroomSearchFmBinding
import base.BaseBindingFragment

class ChatroomSearchFm : BaseBindingFragment<ChatroomSearchFmBinding>() {

    override fun initViews(view: View) {
        super.initViews(view)


        val tabUser = binding.tab.newTab()
        val tabRoom = binding.tab.newTab()
        tabUser.setText(getString(R.string.ui_chatroom_search_user))
        tabRoom.setText(getString(R.string.ui_chatroom_search_room))
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tabRoom.view.layoutParams = params
        binding.tab.addTab(tabUser)
        binding.tab.addTab(tabRoom)

        binding.vp.isUserInputEnabled = false
        binding.vp.adapter = PageAdapter(
            this, listOf(
                ChatroomSearchResultUserFm(), ChatroomSearchResultRoomFm()
            )
        )

        TabLayoutMediator(binding.tab, binding.vp) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

    }

    /**
     * The list is rebuilt on each read. Its order must match the adapter's page order: user first,
     * then room.
     */
    private val tabTitles
        get() = arrayOf(
            getString(R.string.ui_chatroom_search_user),
            getString(R.string.ui_chatroom_search_room)
        ).asList()

}
