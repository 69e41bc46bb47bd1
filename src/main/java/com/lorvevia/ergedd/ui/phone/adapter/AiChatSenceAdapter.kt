/*
 * Feeds a RecyclerView of chat scenes: callers fill items through appendItems or replaceItems,
 * onCreateViewHolder picks one of three row layouts, onBindViewHolder draws each scene's image and
 * title, and a tap on a row goes back through VH to itemClickListener with the tapped item and its
 * positions. Every element of items is cast to ChatSenceModel when bound, so callers must only put
 * that type into the Any list or binding throws ClassCastException.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.chat.ChatSenceModel
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader

/**
 * 陪聊场景
 */
class AiChatSenceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //  数据源
    val items: ArrayList<Any> = arrayListOf()

    //  事件回调
    var itemClickListener: ItemClickListener? = null

    /**
     * 追加数据
     */
    fun appendItems(data: List<Any>) {
        // New data goes to the end, but the whole list is redrawn rather than only the inserted
        // range.
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 清除数据
     */
    fun clearItems() {
        items.clear()
    }

    /**
     * Clears and then refills, so the list shows exactly data; one full notify covers both steps.
     */
    fun replaceItems(data: MutableList<Any>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val chartSence = items[position] as ChatSenceModel
        val img = chartSence.image
        // A null or empty image is passed on as "", and R.drawable.default_image_square is given
        // as the placeholder resource.
        ImageLoader.loadImageWithPlaceholderRes(
            if (TextUtils.isEmpty(img)) "" else img,
            vh.chatImg, true, R.drawable.default_image_square
        )
        vh.chatName.text = chartSence.title
        holder.itemView.setOnClickListener(vh.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Child mode is checked before screen size, so a large-screen device in child mode still
        // gets the child layout. The choice is made each time a holder is created from the current
        // preference, and holders that already exist keep their layout.
        when {
            Preferences.getInstance(parent.context).isMainPageShowChildMode ->
            {
                val root = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_sence_list_child, parent, false)
                return VH(root)
            }
            DeviceUtils.isLargeScreen(parent.context) -> {
                val root = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_sence_list_horizontal, parent, false)
                return VH(root)
            }

            else -> {
                val root = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_sence_list, parent, false)
                return VH(root)
            }
        }
    }

    inner class VH(root: View) : RecyclerView.ViewHolder(root) {
        val chatName: TextView by lazy { itemView.findViewById(R.id.chat_sence_name) }
        val chatImg: RoundedImageView by lazy {
            itemView.findViewById(R.id.chat_sence_image)
        }
        /**
         * One listener per holder, created once and reused at every bind.
         */
        val clickListener = View.OnClickListener { view -> onItemClick(view) }

        init {
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(v: View) {
            val adapter = this@AiChatSenceAdapter
            // The item is looked up by position when the click happens, so it comes from the list
            // as it is at that moment, not as it was at bind time.
            adapter.itemClickListener?.onItemClick(
                v,
                adapter.items[position],
                bindingAdapterPosition,
                position
            )
        }
    }
}
