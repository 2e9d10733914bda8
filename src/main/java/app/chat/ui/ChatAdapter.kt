/*
 * Shows a list of VideoStreamMessageEntity items in a RecyclerView, choosing a layout and holder
 * for each message from its type field. getItemViewType passes that type to onCreateViewHolder,
 * and onBindViewHolder casts every holder to BaseViewHolder to fill it. Clickable rows report taps
 * through the shared listener.
 */
package app.chat.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alsavik.app.entity.VideoStreamMessageEntity
import databinding.ClickableItemBinding
import databinding.FallbackItemBinding
import databinding.TextItemBinding
import ext.setDebouncedClickListener
import androidx.viewbinding.ViewBinding

class ChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(binding: ViewBinding, view: View, position: Int, data: VideoStreamMessageEntity)
    }

    /**
     * Read when a clickable row is tapped, not when it is bound, so setting or clearing it later
     * affects rows already on screen; when it is null, taps do nothing.
     */
    var listener: OnItemClickListener? = null

    /**
     * Exposed for direct changes, but nothing here notifies the adapter, so callers must send the
     * matching notify call after editing it.
     */
    val messages: MutableList<VideoStreamMessageEntity> = mutableListOf()

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        // The raw type becomes the view type, so it must match the numbers in onCreateViewHolder;
        // any other value gets FallbackViewHolder.
        return messages[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Types 2 and 4 inflate the same TextItemBinding but use different holders, so one
            // layout shows either nickname-prefixed or bare text.
            2 -> TextViewHolder(TextItemBinding.inflate(inflater))
            4 -> PlainTextViewHolder(TextItemBinding.inflate(inflater))
            5 -> ClickableViewHolder(ClickableItemBinding.inflate(inflater))
            else -> FallbackViewHolder(FallbackItemBinding.inflate(inflater))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast below works because every holder created above extends BaseViewHolder.
        val msg = messages[position]
        (holder as BaseViewHolder).bind(msg)
    }

    // --- 基类 ---
    abstract class BaseViewHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        abstract fun bind(data: VideoStreamMessageEntity)
    }

    // --- 文本消息 (type = 2) ---
    inner class TextViewHolder(val binding: TextItemBinding) : BaseViewHolder(binding) {
        override fun bind(data: VideoStreamMessageEntity) {
            // For example, nickname Ann and text hi render as "Ann: hi".
            binding.tvContent.text = "${data.nickname}: ${data.text}"
        }
    }

    // --- 纯文本 (type = 4) ---
    inner class PlainTextViewHolder(val binding: TextItemBinding) : BaseViewHolder(binding) {
        override fun bind(data: VideoStreamMessageEntity) {
            binding.tvContent.text = data.text
        }
    }

    inner class ClickableViewHolder(val binding: ClickableItemBinding) : BaseViewHolder(binding) {
        override fun bind(data: VideoStreamMessageEntity) {
            // 设置点击监听（防抖）
            binding.root.setDebouncedClickListener({
                // layoutPosition is read at click time, so it gives the row's current place rather
                // than its position when it was bound.
                listener?.onItemClick(binding, binding.root, layoutPosition, data)
            })
        }
    }

    // --- 默认兜底 ---
    class FallbackViewHolder(val binding: FallbackItemBinding) : BaseViewHolder(binding) {
        override fun bind(msg: VideoStreamMessageEntity) {
            // Uses the text when it is non-null and non-empty, otherwise the placeholder; for
            // example, text "" shows [Unknown Type].
            binding.tvContent.text = if (!msg.text.isNullOrEmpty()) msg.text else "[Unknown Type]"
        }
    }
}
