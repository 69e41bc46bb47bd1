/*
 * Lists chat languages by name and marks the one whose id matches the aiLanguageRoleId saved in
 * Preferences. A tap only passes the tapped model to the listener. The adapter never writes the
 * preference, so a changed choice shows only after rows are rebound, for example through setItems
 * or a notify call.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.chat.ChatLanguageModel
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener

/**
 *  语种列表 Adapter
 */
class ChatLanguageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = arrayListOf<ChatLanguageModel>()

    var listener: ItemClickListener? = null

    fun setItems(newItems: List<ChatLanguageModel>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView by lazy { itemView.findViewById<TextView>(R.id.chat_language_text) }
        val selectedIcon by lazy { itemView.findViewById<ImageView>(R.id.chat_language_selected) }

        val clickListener = View.OnClickListener { view ->
            onItemClick(view)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }

        private fun onItemClick(view: View) {
            // Sends both bindingAdapterPosition and the older position value, as the third and
            // fourth arguments.
            listener?.onItemClick(view, items[position], bindingAdapterPosition, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat_language, parent, false)
        return VH(
            view
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as VH
        val chatLanguageModel = items[position]
        viewHolder.apply {
            textView.text = chatLanguageModel.name
            // The preference is read on every bind, so each row reflects the current stored
            // choice. An empty stored id marks no row, even when a model's id is also empty.
            val aiLanguageRoleId = Preferences.getInstance(AppContext.getApplication()).aiLanguageRoleId
            if (!TextUtils.isEmpty(aiLanguageRoleId) && aiLanguageRoleId == chatLanguageModel.id) {
                selectedIcon.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the icon's space in the layout. Both branches set the visibility
                // because recycled holders would otherwise keep the previous row's state.
                selectedIcon.visibility = View.INVISIBLE
            }
        }
        holder.itemView.setOnClickListener(viewHolder.clickListener)
    }

    override fun getItemCount(): Int {
        return items.count()
    }
}
