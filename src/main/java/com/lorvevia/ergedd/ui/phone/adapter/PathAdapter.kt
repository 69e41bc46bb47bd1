/*
 * Shows a list of sections, and each row holds its own nested RecyclerView of videos. setData
 * replaces the sections and stores the selected video id. Binding a row flattens the videos of all
 * of that section's albums into one list, stamps each video with its album id, and hands the list
 * to a fresh PathItemAdapter. If the selected video is in that section, its flattened index and
 * the new nested adapter are written to members on PathFragment. DeviceUtils.isLargeScreen decides
 * the nested layout direction and whether spacing is set by left padding or by top and bottom
 * margins.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.SectionDataBean
import com.lorvevia.ergedd.data.Video
import com.lorvevia.ergedd.ui.phone.fragment.PathFragment
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.Utility as AppUtils
import listener.OnPathItemClickListener

class PathAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds Any, but onBindViewHolder casts every entry to SectionDataBean, so a list passed to
     * setData with anything else throws ClassCastException on bind.
     */
    private val items = ArrayList<Any>()
    var itemClickListener: OnPathItemClickListener? = null
    var selectedVideoId = 0

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Returns the live backing list, not a copy, and changing it through this reference triggers
     * no notify call here.
     */
    fun getItems(): ArrayList<Any> {
        return items
    }

    /**
     * The id is stored before notifyDataSetChanged, so every rebound row compares against the new
     * selection.
     */
    fun setData(list: List<Any>, selectedId: Int) {
        selectedVideoId = selectedId
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_path, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        // Only large screens adjust mainLayout: row 0 gets a 40dp left inset and every other row
        // is reset to 0, because holders are recycled across positions.
        if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
            if (position == 0) {
                holder.mainLayout.setPadding(AppUtils.dp2px(40), 0, 0, 0)
            } else {
                holder.mainLayout.setPadding(0, 0, 0, 0)
            }
        }
        // Entries that are not SectionDataBean fail here with a cast error.
        val albums = (items[position] as SectionDataBean).albums
        if (albums != null && albums.isNotEmpty()) {
            val videoList = ArrayList<Video>()
            for (album in albums) {
                // Null albums, albums whose video list is null or empty, and null videos are all
                // skipped. albumId is written onto the Video object itself, so PathItemAdapter's
                // click callback can report it.
                if (album == null) continue
                if (album.videos == null) continue
                if (album.videos != null && album.videos.isEmpty()) continue
                for (video in album.videos) {
                    if (video == null) continue
                    video.albumId = album.id
                    videoList.add(video)
                }
            }
            var bool = false
            // The index counts across albums in the flattened list, and the first match wins. For
            // example, with album A holding 2 videos and album B holding 3, selecting B's second
            // video stores index 3.
            for ((index, video) in videoList.withIndex()) {
                if (selectedVideoId == video.id) {
                    bool = true
                    PathFragment.setLastVideoIndex(index)
                    break
                }
            }
            //赋值新的adapter
            val itemAdapter = PathItemAdapter()
            // A new nested adapter is built on every bind. When no video in this section matches,
            // the PathFragment references keep whatever they held before.
            if (bool) {
                PathFragment.currentItemAdapter = itemAdapter
                PathFragment.lastItemAdapter = itemAdapter
            }

            if (DeviceUtils.isLargeScreen(holder.itemView.context)) {
                holder.rcyPath.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
            } else {
                holder.rcyPath.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.VERTICAL, false)
            }
            holder.rcyPath.adapter = itemAdapter
            itemAdapter.itemClickListener = itemClickListener
            // The outer row index is passed to the nested adapter, which reports it back with each
            // click.
            itemAdapter.setAlbumPosition(position)
            if (albums.isNotEmpty()) itemAdapter.setVideos(
                videoList,
                selectedVideoId
            )

            // On small screens, row 0 gets a 24dp top margin and the last row a 40dp bottom
            // margin. A list with one row hits the position 0 case first, so it gets only the top
            // margin.
            if (!DeviceUtils.isLargeScreen(holder.itemView.context)) {
                var paddingTop = 0
                var paddingBottom = 0
                if (position == 0) {
                    paddingTop = AppUtils.dp2px(24)
                    paddingBottom = AppUtils.dp2px(0)
                } else if (position == items.size - 1) {
                    paddingTop = AppUtils.dp2px(0)
                    paddingBottom = AppUtils.dp2px(40)
                } else {
                    paddingTop = AppUtils.dp2px(0)
                    paddingBottom = AppUtils.dp2px(0)
                }
                // New LayoutParams are built on each bind, which replaces the margins left by a
                // recycled holder's earlier position.
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.topMargin = paddingTop
                params.bottomMargin = paddingBottom
                holder.rcyPath.layoutParams = params
            }
        } else {
            // A section with null or empty albums detaches the nested adapter, so a recycled
            // holder stops showing another section's videos.
            holder.rcyPath.adapter = null
        }
    }


    /**
     * Each view is looked up on first access and then cached for the life of the holder.
     */
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rcyPath: RecyclerView by lazy {
            itemView.findViewById(R.id.rcy_path)
        }
        val mainLayout: RelativeLayout by lazy {
            itemView.findViewById(R.id.main_layout)
        }
    }
}
