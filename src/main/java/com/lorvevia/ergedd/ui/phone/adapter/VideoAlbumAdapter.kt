/*
 * Shows a vertical list of albums that may start with one extra header row, and that header holds
 * a horizontal list driven by the shared topGameAdapter. The header exists only while
 * topGameAdapter has items, so every album position is shifted down by one in that case. Binding
 * and click handling both undo that shift, which means the click listener gets an index into
 * items. updateGames is the only method here that changes the header's data. The album list is
 * public and is filled by the caller.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.ChildSongBannerItemModel
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader

class VideoAlbumAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The one nested adapter used by every header row; whether its items list is empty decides
     * whether the header row exists at all.
     */
    val topGameAdapter = TopGameAdapter()
    /**
     * No method here writes to this list, so changes made by the caller show up only after the
     * caller triggers a notify call.
     */
    val items = ArrayList< Album>()
    private var itemClickListener: ViewClickListener? = null
    fun setItemClickListener(itemClickListener: ViewClickListener?){
        this.itemClickListener=itemClickListener
    }

    /**
     * The outer refresh is needed as well as the inner one, because going from no games to some
     * games adds or removes the header row and changes getItemCount.
     */
    fun updateGames(games: List<ChildSongBannerItemModel>,sId:Int,sName: String?) {
        this.topGameAdapter.items.clear()
        this.topGameAdapter.items.addAll(games)
        this.topGameAdapter.setSource(sId,sName)
        this.topGameAdapter.notifyDataSetChanged()
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        // For example, 5 albums and 3 games give 6 rows, while 5 albums and no games give 5 rows.
        return items.size + (if (topGameAdapter.items.isNullOrEmpty()) 0 else 1)
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 is the game header and can only be position 0. Every other row is an album of
        // type 0.
        return if (position == 0 && !topGameAdapter.items.isNullOrEmpty()) {
            1;
        } else {
            0;
        };



    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val icon: ImageView by lazy { itemView.findViewById(R.id.ivIcon)!! }

        val nameView: TextView by lazy { itemView.findViewById(R.id.tvName)!! }

        val desc: TextView by lazy { itemView.findViewById(R.id.tvDesc)!! }
        /**
         * Created once per holder and reused on every bind. It works out the album index at click
         * time, so it follows the row's current position.
         */
        val clickListener = View.OnClickListener {
            // 有游戏行时，列表位置需减去第一行
            val cur =bindingAdapterPosition - (if (topGameAdapter.items.isNullOrEmpty()) 0 else 1)
            // A negative result comes from the header offset applied to the header row, or to
            // NO_POSITION (-1) while the holder is unbound, so the click is dropped.
            if (cur<0){
                return@OnClickListener
            }
            itemClickListener?.onViewClicked(cur,it)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VH) {
            // Removes the header offset. With games present, position 3 maps to items[2].
            val cur =position - (if (topGameAdapter.items.isNullOrEmpty()) 0 else 1);
            ImageLoader.loadImageWithPlaceholderRes(items[cur].image_hor, holder.icon,true,R.drawable.default_image_horizontal)
            holder.itemView.setOnClickListener(holder.clickListener)
            holder.nameView?.text = items[cur].name
            //描述和倍速
            val desc=items[cur].description
            val speedText=items[cur].speed_text
            // If both texts are empty the view is hidden. If only one is set, that one is shown.
            // If both are set, they are joined with two spaces, for example "desc  1.5x".
            when{
                     desc.isNullOrEmpty()-> {
                         if (speedText.isNullOrEmpty()){
                             holder.desc?.visibility=View.GONE
                         }else{
                             holder.desc?.visibility=View.VISIBLE
                             holder.desc?.text = speedText
                         }
                     }
                speedText.isNullOrEmpty() -> {
                    holder.desc?.visibility=View.VISIBLE
                    holder.desc?.text = desc
                }
                else -> {
                    holder.desc?.visibility = View.VISIBLE
                    holder.desc?.text = "$desc  $speedText"
                }
            }

        } else {
            // The header holder has no fields to bind, so binding it just refreshes the nested
            // list.
            topGameAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Type 0 is an album row, and its layout depends on whether the screen is large.
        if (viewType==0) {
            // 判断大屏
            if (DeviceUtils.isLargeScreen(parent.context)) {
                // 大屏布局
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_album_horizontal, parent, false)
                return VH(view)
            } else {
                // 竖屏布局
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_album, parent, false)
                return VH(view)
            }
        } else {
            // The header view is a RecyclerView built in code: horizontal, full width,
            // wrap-content height, 9dp side margins and 12dp top and bottom margins. An anonymous
            // subclass is used because ViewHolder is abstract.
            return object : RecyclerView.ViewHolder(RecyclerView(parent.context).apply {
                this.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
                this.adapter = topGameAdapter
                this.layoutParams =  RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(SizeUtils.dp2px(9.0f), SizeUtils.dp2px(12.0f), SizeUtils.dp2px(9.0f), SizeUtils.dp2px(12.0f))
                }
            }) {}
        }
    }

}
