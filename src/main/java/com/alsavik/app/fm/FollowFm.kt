/*
 * Shows the accounts the user follows in a RecyclerView with pull-to-refresh and load-more, backed
 * by the activity-scoped FollowVM. requestList stores the offset in page and calls loadFollows;
 * the followLiveData observer then uses page to decide which indicator to stop and whether the
 * result is a first page. page is state shared between a request and its result. Tapping a row
 * opens that user's home page.
 */
package com.alsavik.app.fm

import base.BaseBindingAdapter
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.alsavik.call.R
import base.BaseBindingFragment
import com.blankj.utilcode.util.ToastUtils
import com.alsavik.app.mvp.bean.UserBean
import com.alsavik.app.mvvm.vm.FollowVM
import com.alsavik.app.util.ActivityRouteUtils
import databinding.FragmentFollowBinding
import databinding.ItemFollowUserBinding
import follow.FollowAdapter

class FollowFm : BaseBindingFragment<FragmentFollowBinding>() {

    /**
     * Scoped to the activity, so the same FollowVM instance is shared by fragments of that
     * activity.
     */
    val viewModel: FollowVM by activityViewModels()
    private lateinit var mFollowAdapter: FollowAdapter
    /**
     * Offset of the latest request, either 0 or the count of items already in the adapter.
     */
    private var page = 0

    override fun initData() {
        super.initData()
        requestList()
    }

    override fun initObservers(view: View) {
        super.initObservers(view)
        viewModel.followLiveData.observe(this) {
            if (it.isSuccess) {
                if (page == 0) {
                    // On a first page the refresh is always ended, whatever hasMore says.
                    binding.smartRefreshLayout.finishRefresh()
                    // A null or false hasMore marks load-more as having no more data.
                    if (it.data?.hasMore != true) binding.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    if (it.data?.hasMore == true) binding.smartRefreshLayout.finishLoadMore()
                    else binding.smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
                // page == 0 marks this as a first page for the adapter; a missing list is passed
                // as null.
                mFollowAdapter.setData(it.data?.list?.toMutableList(), page == 0)
            } else {
                // A failure stops whichever indicator is running without setting the no-more-data
                // state.
                if (page == 0) binding.smartRefreshLayout.finishRefresh()
                else binding.smartRefreshLayout.finishLoadMore()
                ToastUtils.showShort(it.msg)
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // The result of setEmptyView is cast back so the FollowAdapter type is kept.
        mFollowAdapter =
            FollowAdapter().setEmptyView(layoutInflater.inflate(R.layout.empty_no_list, null)) as FollowAdapter
        mFollowAdapter.setOnItemClickListener(object : BaseBindingAdapter.OnItemClickListener<ItemFollowUserBinding, UserBean>() {
            override fun onItemClick(
                converView: View,
                userBean: UserBean,
                position: Int,
                viewBinding: ItemFollowUserBinding
            ) {
                // The numeric id is passed as a string.
                ActivityRouteUtils.openUserHome(requireContext(), userBean.id.toString())
            }
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = mFollowAdapter
        binding.smartRefreshLayout.setOnRefreshListener {
            requestList()
        }
        binding.smartRefreshLayout.setOnLoadMoreListener {
            requestList(false)
        }
    }

    // A refresh starts from 0, loading more starts after the items already shown
    fun requestList(refresh: Boolean = true) {
        // With 15 items shown, a load-more sends 15; a null adapter list counts as 0.
        page = if (refresh) 0 else mFollowAdapter.data?.size ?: 0
        viewModel.loadFollows(page)
    }

}
