/*
 * Shows a paged, pull-to-refresh list of families backed by FamilyVM. Both refresh and load-more
 * go through updateFamilyCount, which stores an offset in familyCount and asks the view model for
 * the list from that offset. The observer finishes both loading indicators and hands the result to
 * the adapter, flagging whether the load began at offset 0. Tapping an item's join button joins
 * that family; tapping anywhere else on the item opens its detail screen.
 */
package com.alsavik.app.chatroom.fm

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.alsavik.call.R
import com.blankj.utilcode.util.ToastUtils
import com.alsavik.app.chatroom.adapter.FamilyListAdapter
import com.alsavik.app.chatroom.entity.FamilyListEntity
import com.alsavik.app.chatroom.vm.FamilyVM
import com.alsavik.app.util.ActivityRouteUtils
import base.BaseBindingAdapter
import databinding.FamilyListItemBinding
import databinding.RecommendFamilyFmBinding
import base.BaseBindingFragment
import util.SpaceItemDecoration

class RecommendFamilyFm : BaseBindingFragment<RecommendFamilyFmBinding>() {

    /**
     * Offset of the latest request: 0 for a refresh, otherwise the number of items already in the
     * adapter.
     */
    private var familyCount = 0

    private val viewModel by viewModels<FamilyVM>()
    private lateinit var familyListAdapter: FamilyListAdapter
    override fun initData() {
        super.initData()
        updateFamilyCount()
    }

    override fun initObservers(view: View) {
        super.initObservers(view)

        // Both the refresh and load-more indicators are finished on every result, because the
        // observer does not know which of them started the request.
        viewModel.family.observe(this) {
            binding.srl.finishRefresh()
            binding.srl.finishLoadMore()
            if (it.isSuccess) {
                familyListAdapter.setData(it.data?.list?.toMutableList(), familyCount == 0)
            } else {
                // On failure the adapter still receives null with the same from-start flag, and
                // the error message is shown as a toast.
                familyListAdapter.setData(null, familyCount == 0)
                ToastUtils.showShort(it.msg)
            }
        }
    }

    override fun initViews(view: View) {
        super.initViews(view)

        familyListAdapter = FamilyListAdapter().setEmptyView(
            LayoutInflater.from(requireContext()).inflate(R.layout.empty_no_list, null)
        ) as FamilyListAdapter
        binding.rvFamily.adapter = familyListAdapter
        binding.rvFamily.addItemDecoration(SpaceItemDecoration().setSpace(10.0f))
        binding.rvFamily.layoutManager = LinearLayoutManager(requireContext())

        familyListAdapter.setOnItemClickListener(object :
            BaseBindingAdapter.OnItemClickListener<FamilyListItemBinding, FamilyListEntity>() {
            override fun onItemClick(
                view: View,
                data: FamilyListEntity,
                position: Int,
                binding: FamilyListItemBinding
            ) {
                // A single listener serves the whole row, and the view that was clicked decides
                // between joining the family and opening its detail screen.
                if (view == binding.tvJoin) {
                    viewModel.joinFamily(data.id)
                } else {
                    ActivityRouteUtils.toFamilyDetail(requireContext(), data.id)
                }
            }
        })

        binding.srl.setOnRefreshListener { onRefresh() }
        binding.srl.setOnLoadMoreListener { onLoadMore() }
        // Starts a refresh as if the user had pulled down, which shows the refresh indicator from
        // the start.
        binding.srl.autoRefresh()
    }

    private fun onRefresh() {
        updateFamilyCount()
    }

    private fun onLoadMore() {
        updateFamilyCount(false)
    }

    // A refresh loads from the start; loading more continues after the items already shown.
    private fun updateFamilyCount(isRefresh: Boolean = true) {
        val count = if (isRefresh) {
            0
        } else {
            // For example, with 20 items shown, load-more requests from offset 20. A null data
            // list counts as 0.
            familyListAdapter.getDataList()?.size ?: 0
        }
        familyCount = count
        viewModel.loadFamilyList(familyCount)
    }

}
