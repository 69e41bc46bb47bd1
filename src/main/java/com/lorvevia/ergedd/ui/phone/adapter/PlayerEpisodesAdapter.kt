/*
 * Shows a video list as numbered episode buttons and highlights the episode that is playing.
 * setPlayingIndex moves the highlight and rebinds every row. Binding sets layout params for each
 * position, writes a 1-based number and picks a colour by comparing the position with
 * playingIndex. The adapter has no setter for items, so callers fill the public list directly and
 * have to notify the adapter themselves. Taps reach the ItemClickListener with the item,
 * selectedPosition and the position.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Video
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.util.Utility

class PlayerEpisodesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    val items = ArrayList<Any>()
    /**
     * Starts at 0, so the first episode is highlighted until setPlayingIndex is called.
     */
    private var playingIndex = 0

    var selectedPosition:Int = 0
    var itemClickListener: ItemClickListener? = null

    fun setPlayingIndex(index:Int){
        playingIndex = index
        notifyDataSetChanged()
    }

    override fun getItemViewType(position:Int):Int {
        return 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        // Each entry must be a Video or the cast throws, even though no Video field is read here.
        val item = items[position] as Video
        // Every item gets a fixed 44dp height. Only the first and last positions are
        // right-aligned, with a 3dp left margin or a 17dp right margin.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  Utility.dp(44))
        // With a single item, position 0 is also the last position. This first branch wins, so
        // that item gets the 3dp left margin and not the 17dp right margin.
        if (position == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.leftMargin = Utility.dp(3)
            holder.layoutView.layoutParams = params
        } else if (position == itemCount-1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.rightMargin = Utility.dp(17)
            holder.layoutView.layoutParams = params
        } else {
            holder.layoutView.layoutParams = params
        }
        // Numbers are 1-based, so position 0 shows "1".
        holder.countView.text = (position+1).toString()
        // Only the row at playingIndex gets the highlight colour. Every other row is reset to the
        // plain colour, so recycled holders do not keep an old highlight.
        if (position == playingIndex) {
            holder.countView.setTextColor(holder.itemView.context.resources.getColor(R.color.color_F6D22F))
        } else {
            holder.countView.setTextColor(holder.itemView.context.resources.getColor(R.color.color_E5E5E5))
        }

        holder.itemView.setOnClickListener(holder.clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_player_episodes, parent, false)
        return VH(v)
    }

    inner class VH(itemView:View):RecyclerView.ViewHolder(itemView){

        val layoutView:LinearLayout by lazy {
            itemView.findViewById(R.id.episodes_layout)
        }
        val countView:TextView by lazy {
            itemView.findViewById(R.id.episodes_count)
        }
        /**
         * Reads the holder's current position at tap time, so the reported item matches whatever
         * is bound to this holder.
         */
        val clickListener = View.OnClickListener { view ->
            itemClickListener?.onItemClick(view,items[this.position],selectedPosition,this.position)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

}
