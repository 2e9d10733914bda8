package com.alsavik.app.chatroom.adapter

import app.alsavik.call.R
import base.BaseBindingAdapter
import com.alsavik.app.chatroom.entity.FamilyListEntity
import databinding.FamilyListItemBinding

/**
 * The recommended families: name, member count and a join button. The join button handles its own
 * click: it reaches the item click listener, and the row shows the family as joined from then on.
 */
class FamilyListAdapter : BaseBindingAdapter<FamilyListItemBinding, FamilyListEntity>() {
    private val joined = mutableSetOf<Long>()

    override fun onBindItem(binding: FamilyListItemBinding, data: FamilyListEntity, position: Int) {
        binding.tvName.text = data.name
        binding.tvMemberCount.text = context.getString(R.string.family_member_count, data.memberCount)
        val isJoined = data.id in joined
        binding.tvJoin.isEnabled = !isJoined
        binding.tvJoin.setText(if (isJoined) R.string.family_joined else R.string.family_join)
    }

    override fun onPostBind(data: FamilyListEntity, position: Int, binding: FamilyListItemBinding) {
        super.onPostBind(data, position, binding)
        binding.tvJoin.setOnClickListener {
            joined += data.id
            onBindItem(binding, data, position)
            onItemClickListener?.onItemClick(it, data, position, binding)
        }
    }
}
