package com.alsavik.app.chatroom.vm

import androidx.lifecycle.MutableLiveData
import app.network.RetrofitClient
import com.alsavik.app.chatroom.ChatRoomApi
import com.alsavik.app.chatroom.entity.FamilyListEntity
import com.alsavik.app.entity.base.DataResponse
import com.alsavik.app.entity.base.ListResponse
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.mvvm.BaseVM

/** Recommended families, a page from an offset at a time, and joining one. */
class FamilyVM : BaseVM() {
    private val api by lazy { RetrofitClient.create(ChatRoomApi::class.java) }

    /** Each page's answer is posted whole, failures included. */
    val family = MutableLiveData<DataResponse<ListResponse<FamilyListEntity>>>()

    fun loadFamilyList(offset: Int) {
        launch {
            family.value = request { api.getRecommendFamilies(offset, PAGE_SIZE) }
        }
    }

    /** Joins the family; a refused join shows the server's reason. */
    fun joinFamily(familyId: Long) {
        launch {
            val response = request { api.joinFamily(hashMapOf("familyId" to familyId)) }
            if (!response.isSuccess) {
                ToastUtils.showShort(response.msg)
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
