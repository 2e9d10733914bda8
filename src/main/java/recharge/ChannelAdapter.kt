/*
 * Binds payment-channel rows for a recharge screen, checking the row at selectedIndex and hiding
 * the last row's divider. For a Google Pay channel while a recharge item is selected, the price
 * arrives asynchronously. A PriceListener is stored in the row's root tag and registered with the
 * GooglePayRepository singleton, then a product query starts, and onViewRecycled unregisters the
 * listener. Other rows show the server's symbol and amount at once. Callers set the selected item
 * before binding so that Google Pay rows query its product id.
 */
package recharge

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.alsavik.call.R

import com.alsavik.app.mvp.bean.RechargeBean
import com.alsavik.app.mvvm.repository.GooglePayRepository

import base.BaseBindingAdapter

import databinding.ItemChannelBinding

import billing.ProductInfo

class ChannelAdapter : BaseBindingAdapter<ItemChannelBinding, RechargeBean.ChannelBean>() {
    private var selectedIndex = 0

    private var selectedItem: RechargeBean.RechargeItemBean? = null

    fun setSelectedItem(item: RechargeBean.RechargeItemBean?) {
        this.selectedItem = item
    }

    fun setSelectedIndex(position: Int) {
        this.selectedIndex = position
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    override fun bindItem(binding: ItemChannelBinding, data: RechargeBean.ChannelBean, position: Int) {
        binding.ivCheckbox.isSelected = selectedIndex == position
        // The last row hides its divider line.
        binding.line.visibility = if (position == getItems().size - 1) View.GONE else View.VISIBLE
        binding.tvName.text = data.channel?.displayName

        // Throws if channel is null. The selected item's iapProductId must also be non-null, or
        // the query below throws.
        if (data.channel!!.isGooglePay && null != selectedItem) {
            // 先检查是否已经设置了监听器
            val existingListener = binding.root.tag
            // A row whose tag already holds a listener returns here without querying again, so its
            // price text is left to that listener's callback.
            if (existingListener is GooglePayRepository.ProductDetailListener) {
                // 已经有监听器了，不需要重复注册
                return
            }

            // 创建新的监听器
            val priceListener = PriceListener(binding, this, data)
            binding.root.tag = priceListener
            GooglePayRepository.getInstance().addProductDetailListener(priceListener)
            GooglePayRepository.getInstance().queryProductDetails(selectedItem!!.iapProductId!!)
        } else {
            // 非谷歌支付或未设置充值项时，直接使用服务器返回的价格
            binding.tvPrice.text = getContext().getString(
                R.string.ej,
                "${data.price?.symbol}${data.price?.money?.toPlainString()}"
            )
        }
    }

    /**
     * Receives product details for one row and writes a price into that row's binding. A null or
     * empty list falls back to the server's symbol and amount.
     */
    class PriceListener(
        private val binding: ItemChannelBinding,
        private val adapter: ChannelAdapter,
        private val data: RechargeBean.ChannelBean
    ) : GooglePayRepository.ProductDetailListener {

        override fun onProductDetailsLoaded(list: List<ProductInfo>?) {
            if (list.isNullOrEmpty()) {
                // 使用服务器返回的价格
                binding.tvPrice.text = adapter.getContext().getString(
                    R.string.ej,
                    "${data.price?.symbol}${data.price?.money?.toPlainString()}"
                )
            } else {
                // 使用谷歌支付返回的价格
                val product = list.first().priceOffer()!!
                // Only the first product's offer is used, and a null offer throws.
                binding.tvPrice.text = adapter.getContext().getString(
                    R.string.ej,
                    product.formattedPrice()
                )
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Binds the recycled item view again to reach the root tag where bindItem stored the
        // listener.
        val binding = ItemChannelBinding.bind(holder.itemView)

        // 移除价格回调
        if (binding.root.tag is GooglePayRepository.ProductDetailListener) {
            GooglePayRepository.getInstance().removeProductDetailListener(
                binding.root.tag as GooglePayRepository.ProductDetailListener
            )
        }
    }
}
