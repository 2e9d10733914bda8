/*
 * Subclasses choose only which ChatRoomApi page call to make. Fetching goes through RoomListVM,
 * and each result arrives through its rooms LiveData. The offset field remembers where the last
 * request started, and the observer uses it to decide whether a result replaces the rows (offset
 * 0) or is appended. Pull-to-refresh and load-more share this path and end in the same finish
 * calls.
 */
package com.alsavik.app.chatroom.fm

import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.alsavik.call.R
import base.BaseBindingAdapter
import base.BaseBindingFragment
import com.alsavik.app.chatroom.ChatRoomApi
import com.alsavik.app.chatroom.adapter.RoomListAdapter
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import com.alsavik.app.chatroom.vm.RoomListVM
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse
import com.alsavik.app.util.ActivityRouteUtils
import com.blankj.utilcode.util.ToastUtils
import databinding.ChatRoomListFmBinding
import databinding.RoomItemBinding

/**
 * A paged list of the user's rooms from one ChatRoomApi call: refresh loads from 0, loading more
 * continues after the rooms shown, a row opens its room.
 */
abstract class ChatRoomListFm : BaseBindingFragment<ChatRoomListFmBinding>() {
    private val viewModel by viewModels<RoomListVM>()
    private lateinit var adapter: RoomListAdapter
    /**
     * Holds only the latest request's start, so each result is applied as if it answered that
     * request.
     */
    private var offset = 0

    abstract val page: suspend ChatRoomApi.(Int, Int) -> DataResponse<ListResponse<ChatRoomEntity?>>

    override fun initViews(view: View) {
        super.initViews(view)
        // setEmptyView returns this typed as the base adapter, so the cast hands back the same
        // RoomListAdapter. The empty view is the single row while no rooms are loaded.
        adapter = RoomListAdapter().setEmptyView(layoutInflater.inflate(R.layout.empty_no_list, null)) as RoomListAdapter
        adapter.setOnItemClickListener(object : BaseBindingAdapter.OnItemClickListener<RoomItemBinding, ChatRoomEntity>() {
            override fun onItemClick(view: View, data: ChatRoomEntity, position: Int, binding: RoomItemBinding) {
                ActivityRouteUtils.startChatRoom(requireContext(), data)
            }
        })
        binding.rvRoom.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRoom.adapter = adapter
        binding.srl.setOnRefreshListener { load(0) }
        // items.size counts only rooms, not the empty-view row. With 20 rooms shown the next call
        // is load(20); with none it is load(0), whose result then replaces the rows.
        binding.srl.setOnLoadMoreListener { load(adapter.items.size) }
    }

    override fun initObservers(view: View) {
        super.initObservers(view)
        // finishRefresh runs on every result, failures and load-more results included.
        viewModel.rooms.observe(viewLifecycleOwner) {
            binding.srl.finishRefresh()
            if (it.isSuccess) {
                // filterNotNull drops null rooms. On a refresh a null list still empties the rows,
                // since setData clears before checking for null.
                adapter.setData(it.data?.list?.filterNotNull(), offset == 0)
                // A hasMore other than true, null included, marks the end of the list.
                if (it.data?.hasMore == true) binding.srl.finishLoadMore() else binding.srl.finishLoadMoreWithNoMoreData()
            } else {
                binding.srl.finishLoadMore()
                ToastUtils.showShort(it.msg)
            }
        }
    }

    override fun initData() {
        super.initData()
        load(0)
    }

    private fun load(from: Int) {
        offset = from
        viewModel.load(page, from)
    }
}

/** The rooms the user joined. */
class JoinChatRoomListFm : ChatRoomListFm() {
    override val page: suspend ChatRoomApi.(Int, Int) -> DataResponse<ListResponse<ChatRoomEntity?>> = ChatRoomApi::getJoinedRooms
}

/** The rooms the user follows. */
class FollowChatRoomListFm : ChatRoomListFm() {
    override val page: suspend ChatRoomApi.(Int, Int) -> DataResponse<ListResponse<ChatRoomEntity?>> = ChatRoomApi::getFollowedRooms
}

/** The rooms the user visited. */
class EnterChatRoomListFm : ChatRoomListFm() {
    override val page: suspend ChatRoomApi.(Int, Int) -> DataResponse<ListResponse<ChatRoomEntity?>> = ChatRoomApi::getHomeHistory
}
