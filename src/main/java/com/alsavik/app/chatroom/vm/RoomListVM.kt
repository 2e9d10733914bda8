package com.alsavik.app.chatroom.vm

import androidx.lifecycle.MutableLiveData
import app.network.RetrofitClient
import com.alsavik.app.chatroom.ChatRoomApi
import com.alsavik.app.chatroom.entity.ChatRoomEntity
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse
import com.example.common.base.mvvm.BaseVM

/** One of the user's room lists, a page from an offset at a time. */
class RoomListVM : BaseVM() {
    private val api by lazy { RetrofitClient.create(ChatRoomApi::class.java) }

    /** Each page's answer is posted whole, failures included. */
    val rooms = MutableLiveData<DataResponse<ListResponse<ChatRoomEntity?>>>()

    fun load(page: suspend ChatRoomApi.(Int, Int) -> DataResponse<ListResponse<ChatRoomEntity?>>, offset: Int) {
        launch {
            rooms.value = request { api.page(offset, PAGE_SIZE) }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
