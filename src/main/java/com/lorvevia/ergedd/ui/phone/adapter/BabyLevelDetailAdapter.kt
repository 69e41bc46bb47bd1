/*
 * Binds each description row by showing or hiding its title, text and nested lists according to
 * whether each part has data, and hands any video to the holder's inline player. A holder creates
 * its player the first time it binds a video and adds a record for it to the shared videos list.
 * That record tracks which video id is shown and whether it should be playing. enableAutoPlay,
 * disableAutoPlay and releaseAll walk that list, and autoPlay is checked again when a play url
 * arrives.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.PlayInfo
import com.lorvevia.ergedd.data.SheetDescriptionBean
import com.lorvevia.ergedd.data.SheetVideoOperationBean
import com.lorvevia.ergedd.ui.phone.activity.ChildModeActivity
import com.lorvevia.ergedd.ui.phone.player.SimpleAliVideoView
import com.lorvevia.ergedd.ui.phone.player.VideoViewListener
import com.brironix.ergedd.api.Api
import java.io.File

/**
 * The descriptions of a sheet, one row each: its title and whichever parts it carries (text, a
 * video, screens, word cards, albums). The first album row marked isShowChildMode also offers the
 * child mode list of its albums. Each video row owns one player, kept in videos so the activity
 * can pause, resume and release them with its own lifecycle.
 */
class BabyLevelDetailAdapter : RecyclerView.Adapter<BabyLevelDetailAdapter.VH>() {
    private val items = ArrayList<SheetDescriptionBean>()
    /**
     * One record per holder that has created a player. Records stay after their rows scroll away,
     * until releaseAll.
     */
    private val videos = ArrayList<SheetVideoOperationBean>()
    /**
     * When false, a play url that arrives does not start playback, whatever the record's isPlay
     * says.
     */
    private var autoPlay = true

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<SheetDescriptionBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Resumes the videos that were playing when disableAutoPlay paused them.
     */
    fun enableAutoPlay() {
        autoPlay = true
        for (video in videos) {
            // Videos the user paused with a tap have isPlay false, so they stay paused.
            if (video.isPlay) {
                video.simpleAliVideoView?.start()
            }
        }
    }

    /**
     * Pauses every video but keeps isPlay, so enableAutoPlay knows which ones to resume.
     */
    fun disableAutoPlay() {
        autoPlay = false
        for (video in videos) {
            video.simpleAliVideoView?.pause()
        }
    }

    fun releaseAll() {
        for (video in videos) {
            // Dropping the player from its record makes a later bindVideo on that holder build a
            // new one.
            video.simpleAliVideoView?.release()
            video.simpleAliVideoView = null
        }
        videos.clear()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_baby_level_detail, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.titleText.text = item.title
        // Holders are reused, so a row lacking a part must hide it, or the previous row's content
        // would show.
        holder.titleText.visibility = if (TextUtils.isEmpty(item.title)) View.GONE else View.VISIBLE
        holder.contentText.text = item.text_data
        holder.contentText.visibility = if (TextUtils.isEmpty(item.text_data)) View.GONE else View.VISIBLE

        val screens = item.screen_data
        // The nested adapters always get a list, empty when the part is missing, so a recycled
        // holder drops stale entries.
        holder.screenList.visibility = if (screens.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.screenAdapter.setItems(screens ?: emptyList())
        val cards = item.card_data
        holder.cardList.visibility = if (cards.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.cardAdapter.setItems(cards ?: emptyList())
        val albums = item.album_data
        holder.albumList.visibility = if (albums.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.albumAdapter.setItems(albums ?: emptyList())
        // The link needs both the flag and at least one album, so isShowChildMode with no albums
        // stays hidden.
        holder.childModeText.visibility = if (item.isShowChildMode && !albums.isNullOrEmpty()) View.VISIBLE else View.GONE
        // The listener is set on every bind. albums!! is reached only by a tap, which needs the
        // view visible, and visibility requires non-empty albums.
        holder.childModeText.setOnClickListener {
            ChildModeActivity.launchWithList(it.context, ChildModeActivity.UNLOCK_SOURCE_DATA_LIST, ArrayList(albums!!))
        }

        val video = item.video_data
        if (video == null) {
            holder.videoLayout.visibility = View.GONE
            // A row without a video must stop a player left in this layout by an earlier row bound
            // to the same holder.
            for (other in videos) {
                // Matching on the player's parent picks this holder's record out of the shared
                // list.
                if (other.simpleAliVideoView?.parent == holder.videoLayout) {
                    other.simpleAliVideoView?.pause()
                    other.isPlay = false
                    // With the id reset to -1, the next bindVideo fetches again even for the id it
                    // had before.
                    other.videoId = -1
                }
            }
        } else {
            holder.videoLayout.visibility = View.VISIBLE
            holder.bindVideo(video.id)
        }
    }

    /**
     * Inner, so bindVideo can add to the adapter's videos and read its autoPlay.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(R.id.tv_detail_title)
        val contentText: TextView = view.findViewById(R.id.tv_detail_text)
        val videoLayout: FrameLayout = view.findViewById(R.id.fl_detail_video)
        val screenList: RecyclerView = view.findViewById(R.id.rcy_detail_screen)
        val cardList: RecyclerView = view.findViewById(R.id.rcy_detail_card)
        val albumList: RecyclerView = view.findViewById(R.id.rcy_detail_album)
        val childModeText: TextView = view.findViewById(R.id.tv_detail_child_mode)
        val screenAdapter = SheetCategoryAdapter()
        val cardAdapter = SheetWordCardAdapter()
        val albumAdapter = SheetVideoAdapter()
        /**
         * This holder's record, also held in the adapter's videos; null until the first video
         * binds.
         */
        private var video: SheetVideoOperationBean? = null

        init {
            screenList.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            screenList.adapter = screenAdapter
            cardList.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            cardList.adapter = cardAdapter
            albumList.layoutManager = LinearLayoutManager(view.context)
            albumList.adapter = albumAdapter
            // A tap pauses a playing video or resumes a paused one, and remembers the choice.
            videoLayout.setOnClickListener {
                // Taps before any video is bound, or after releaseAll cleared the player, do
                // nothing.
                val current = video ?: return@setOnClickListener
                val player = current.simpleAliVideoView ?: return@setOnClickListener
                if (current.isPlay) player.pause() else player.start()
                current.isPlay = !current.isPlay
            }
        }

        /**
         * The player is made once per holder; a new video id fetches its play url and plays it.
         */
        fun bindVideo(videoId: Int) {
            var current = video
            // A record whose player was released is replaced, not reused.
            if (current == null || current.simpleAliVideoView == null) {
                val player = SimpleAliVideoView(itemView.context)
                // The player sizes itself by the video's size, known once it is prepared: it
                // stays out of layout until then.
                player.visibility = View.GONE
                player.videoViewListener = object : VideoViewListener {
                    override fun onPrepared() {
                        player.visibility = View.VISIBLE
                    }
                    override fun onCompletion() {}
                    override fun onError(errorInfo: ErrorInfo?) {}
                    override fun onPositionUpdate(position: Long) {}
                    override fun onInfo(infoBean: InfoBean?) {}
                    override fun onLoadingBegin() {}
                    override fun onLoadingEnd() {}
                    override fun onStateChanged(newState: Int) {}
                    override fun onCacheProgress(file: File?, url: String?, progress: Int) {}
                    override fun onCacheComplete(file: File?, url: String?) {}
                    override fun onRenderingStart() {}
                }
                videoLayout.addView(player, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                current = SheetVideoOperationBean()
                current.simpleAliVideoView = player
                // Starts at -1, so the first real id bound, such as 42, differs and triggers a
                // fetch.
                current.videoId = -1
                video = current
                videos.add(current)
            }
            // Rebinding the same id, as when a row scrolls back into view, keeps the current
            // playback instead of restarting it.
            if (current.videoId == videoId) {
                return
            }
            current.videoId = videoId
            // The record is marked as playing before the request, so a tap during loading counts
            // as a pause.
            current.isPlay = true
            val target = current
            Api.getVideoService().getVideoPlayInfoById(videoId).enqueue(object : BaseApiListener<PlayInfo>() {
                override fun onApiSuccess(data: PlayInfo?) {
                    val player = target.simpleAliVideoView
                    // A reply that arrives after the holder moved to another id is dropped: bind 7
                    // and then 9, and the answer for 7 finds videoId 9 and returns.
                    if (data == null || player == null || target.videoId != videoId || TextUtils.isEmpty(data.url)) {
                        return
                    }
                    // Playback starts by itself only when both the adapter switch and the record
                    // allow it; otherwise the video loads without starting.
                    player.setAutoPlay(autoPlay && target.isPlay)
                    player.play(data.url)
                }

                override fun onApiFailure(error: ApiErrorMessage?) {
                    // Only the latest request clears the id, so the failure of an older request
                    // cannot undo a newer bind. The -1 lets the next bind of the same id retry.
                    if (target.videoId == videoId) {
                        target.videoId = -1
                    }
                }
            })
        }
    }
}
