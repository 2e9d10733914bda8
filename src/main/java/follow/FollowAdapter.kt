package follow

import app.alsavik.call.R
import base.BaseBindingAdapter
import com.alsavik.app.mvp.bean.UserBean
import databinding.ItemFollowUserBinding
import imageloader.ImageLoader

/** The rows of the follows and fans lists: avatar and nickname. */
class FollowAdapter : BaseBindingAdapter<ItemFollowUserBinding, UserBean>() {
    override fun onBindItem(binding: ItemFollowUserBinding, data: UserBean, position: Int) {
        ImageLoader.loadWithPlaceholder(context, data.icon, binding.ivAvatar, R.mipmap.icon_logo_round)
        binding.tvNickname.text = data.nickname
    }
}
