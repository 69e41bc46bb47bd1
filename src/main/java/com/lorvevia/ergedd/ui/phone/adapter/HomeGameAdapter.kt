/*
 * Shows a row of game entries. Large screens get a wrap-content cell with a 22dp right margin
 * showing the game's image, and phones get a full-width cell whose height follows the screen,
 * showing the game's icon. setData replaces the list and stores the tab id and title that the
 * click handler reads. A tap records the game in the shared TrackParams fields and then opens its
 * link through UrlRouter.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.GameDataBean
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import kotlin.math.min

class HomeGameAdapter : RecyclerView.Adapter<HomeGameAdapter.VH>() {

    private val items = ArrayList<GameDataBean>()
    private var tabId : Int = 0
    private var title : String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (DeviceUtils.isLargeScreen(parent.context)){
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_home_game_horizontal, parent, false))
        }else{
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_home_game, parent, false))
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val data = items[position]
        if (DeviceUtils.isLargeScreen(holder.itemView.context)){
            val itemParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                rightMargin = Utility.dp2px(22)
            }
            val mainLayout = holder.itemMain
            mainLayout.layoutParams = itemParams
            ImageLoader.loadImageWithPlaceholderRes(data.image, holder.image, true, R.drawable.default_image_square)
        }else{
            val screenWidth: Int = DisplayUtils.getScreenWidth(holder.itemView.context)
            val screenHeight: Int = DisplayUtils.getScreenHeight(holder.itemView.context)

            // Using the smaller side keeps the height the same in portrait and landscape. Example:
            // on a 1080 by 2340 pixel screen where 14dp is 42px, the height is (1080 - 84) * 97 /
            // 332 = 291 pixels. That keeps the image at a 332 to 97 ratio after 14dp is taken off
            // each side.
            val width = min(screenWidth, screenHeight)
            val height = (width - DisplayUtils.dpToPx(14f) * 2) * 97 / 332

            val itemParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
            holder.image.layoutParams = itemParams
            ImageLoader.loadImageWithPlaceholderRes(data.icon, holder.image, true, R.drawable.default_image_horizontal)
        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        private val clickListener : View.OnClickListener = View.OnClickListener {
            val pos = bindingAdapterPosition
            // Taps that arrive while the holder has no adapter position, or after the list has
            // shrunk, are dropped instead of reading an item that is not there.
            if (pos == RecyclerView.NO_POSITION || pos >= items.size) return@OnClickListener
            val trackParams = TrackParams
            trackParams.lastView = "game"
            trackParams.position = pos + 1
            // When the tab id is 0 or less, level and itemId keep whatever value was last written
            // to the shared object.
            if (tabId > 0) {
                trackParams.level = tabId
                trackParams.itemId = (title ?: "")
            }
            // Both position and pageIndex receive the same 1-based index.
            trackParams.pageIndex = (pos + 1)
            val name = items.get(pos).name
            trackParams.category = (name) // 游戏名称
            UrlRouter.openUrl(items[pos].link)
        }

        val image : ImageView by lazy {
            itemView.findViewById(R.id.iv_game)
        }

        val itemMain: RelativeLayout by lazy {
            itemView.findViewById(R.id.item_main)
        }

        init {
            itemView.setOnClickListener(clickListener)
        }
    }

    fun setData(data: List<GameDataBean>, tabId: Int, title: String?) {
        this.tabId = tabId
        this.title = title
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

}
