/*
 * Shows an album's audio tracks in a RecyclerView and starts playback or a membership purchase
 * when a row is tapped. Rows before album.free_view_count are free and the rest need VIP. Binding
 * reads the shared AudioService state (playing flag, current index and current audio) to mark the
 * playing row and run its animation. A tap goes through VH.onClick, which checks the network and
 * on mobile data may ask for a parent's confirmation gated by PlayerState.needConfirm. onItemPlay
 * then either opens the purchase dialog or hands items, index and album to AudioService, and opens
 * LrcActivity when showLrc is set.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.ui.phone.activity.LrcActivity
import com.lorvevia.ergedd.ui.phone.player.PlayerState
import com.lorvevia.ergedd.util.FormatUtils
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.MessageDialog
import com.lorvevia.ergedd.view.UnlockDialog
import com.lorvevia.track.TrackSdk

class AudioAdapter : RecyclerView.Adapter<AudioAdapter.VH>() {
    /**
     * Track list for the current album; this list is what updatePlaylist receives when a row is
     * played.
     */
    val items: ArrayList<Audio> = arrayListOf()
    var album: Album? = null
    /**
     * When true, a successful play also opens LrcActivity.
     */
    var showLrc: Boolean = true
    var pagePrefix: String = "list_audio_"
    var pageName: String = "list"

    /**
     * Builds a tracking label from the track id and its name, passed through FormatUtils.truncate
     * with limit 20. For example, id 12 gives audio_12_ followed by the truncated name, and a null
     * audio contributes an empty id.
     */
    private fun audioEventName(audio: Audio?): String {
        val id = audio?.id ?: ""
        val name = FormatUtils.truncate(audio?.name ?: "", 20)
        return String.format("audio_%s_%s", id, name)
    }

    /**
     * Takes an audio but reads only the adapter's album, so every track yields the same
     * audioalbum_ label.
     */
    private fun audioAlbumEventName(audio: Audio?): String {
        val id = album?.id ?: ""
        val name = FormatUtils.truncate(album?.name ?: "", 20)
        return String.format("audioalbum_%s_%s", id, name)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Opens the purchase flow with the album id and the "audio" type, then logs buypage_click with
     * action click; the cancel path in onItemPlay logs the matching cancel event.
     */
    fun purchaseAudio(context: Context, audio: Audio?) {
        val eventName = audioEventName(audio)
        val albumEventName = audioAlbumEventName(audio)
        Utility.startPurchase(context, album?.id.toString(), "audio", eventName, albumEventName)
        TrackSdk.onEvent(
            "buy",
            "buypage_click",
            "click",
            eventName,
            albumEventName
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.tvName.text = items[position].name
        holder.tvDuration.text = items[position].durationText

        // Rows at or after free_view_count are VIP. With free_view_count 3, rows 0 to 2 are free
        // and rows from 3 on show the VIP icon and label. With no album the limit is 0, so every
        // row is VIP.
        if (position >= (album?.free_view_count ?: 0)) {
            holder.ivPlay.setImageResource(R.drawable.icon_audio_list_vip)
            holder.tvNeedVip.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.color_FF6219
                )
            )
            holder.tvNeedVip.text = "会员"
        } else {
            // A free row shows the pause icon and the trial label only while AudioService is
            // playing a track with this row's id; every other free row shows the play icon.
            val controller = AudioService
            if (controller.isPlaying()) {
                val audio = controller.getCurrentAudio()
                if (audio != null && items[position].id == audio.id) {
                    holder.ivPlay.setImageResource(R.drawable.icon_audio_list_pause)
                    holder.tvNeedVip.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_00B4FF
                        )
                    )
                    holder.tvNeedVip.text = "试听"
                } else {
                    holder.ivPlay.setImageResource(R.drawable.icon_audio_list_play_background)
                    holder.tvNeedVip.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_00B4FF
                        )
                    )
                }
            } else {
                holder.ivPlay.setImageResource(R.drawable.icon_audio_list_play_background)
                holder.tvNeedVip.setTextColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.color_00B4FF
                    )
                )
            }
        }

        val controller = AudioService
        // The highlight needs both the current index and the current track id to match, so a row
        // at the same index from another playlist is not marked.
        if (controller.getCurrentIndex() == position && controller.getCurrentAudio().let { it != null && items[position].id == it.id }) {
            holder.ivAnim.visibility = View.VISIBLE

            val color = ContextCompat.getColor(holder.itemView.context, R.color.color_00B4FF)
            holder.tvName.setTextColor(color)
            holder.tvDuration.setTextColor(color)
            holder.ivDuration.setImageResource(R.drawable.icon_audio_list_duration_sel)

            // ivAnim's drawable must be an AnimationDrawable or this cast throws. The animation
            // runs only while AudioService is playing and is stopped when it is not, so rebinding
            // this row keeps the two in step.
            val anim = holder.ivAnim.drawable as AnimationDrawable
            if (controller.isPlaying()) {
                if (!anim.isRunning) {
                    anim.start()
                }
            } else {
                if (anim.isRunning) {
                    anim.stop()
                }
            }
        } else {
            // Resets colors and the duration icon for recycled holders that were previously the
            // highlighted row.
            holder.ivAnim.visibility = View.GONE

            val color = ContextCompat.getColor(holder.itemView.context, R.color.color_5A5A5A)
            holder.tvName.setTextColor(color)
            val color2 = ContextCompat.getColor(holder.itemView.context, R.color.color_AFAFAF)
            holder.tvDuration.setTextColor(color2)
            holder.ivDuration.setImageResource(R.drawable.icon_audio_list_duration)
        }

        // The last row gets 14dp top and 60dp bottom padding through Utility.dp2px.
        if (position == items.size - 1) {
            holder.itemView.setPadding(0, Utility.dp2px(14), 0, Utility.dp2px(60))
        }
        // The holder handles clicks itself and reads its position at click time.
        holder.itemView.setOnClickListener(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_audio, parent, false)
        return VH(root)
    }

    inner class VH(root: View) : RecyclerView.ViewHolder(root), View.OnClickListener {
        val ivAnim: ImageView by lazy { itemView.findViewById(R.id.ivAnim) }
        val tvName: TextView by lazy { itemView.findViewById(R.id.tvName) }
        val ivDuration: ImageView by lazy { itemView.findViewById(R.id.ivDuration) }
        val tvDuration: CommonTextView by lazy { itemView.findViewById(R.id.tvDuration) }
        val ivPlay: ImageView by lazy { itemView.findViewById(R.id.ivPlay) }
        val tvNeedVip: CommonTextView by lazy { itemView.findViewById(R.id.tvNeedVip) }

        override fun onClick(v: View) {
            val position = bindingAdapterPosition
            // Ignores taps while the holder has no valid position, such as NO_POSITION (-1) during
            // layout changes.
            if (position in 0 until items.size) {
                val play = Runnable { this.onItemPlay() }
                // Network checks run in order: Wi-Fi plays at once, mobile data may need a
                // parent's confirmation, and no network shows a toast. If none of these match, the
                // tap does nothing.
                if (Utility.isWifiConnected(itemView.context)) {
                    //已联网播放
                    play.run()
                } else if (Utility.isMobileConnected(ActivityUtils.getTopActivity())) {
                    //移动网络弹窗
                    if (!PlayerState.needConfirm) {
                        // needConfirm lives in the shared PlayerState. Once any confirm path
                        // clears it, later mobile-data taps in any row play without the dialog.
                        play.run()
                        return
                    }
                    //点击item需要弹出确认框
                    UnlockDialog(ActivityUtils.getTopActivity(), "请确认您是家长", "非 WiFi 缓存将产生流量费用！", { v: View? -> onUnlockPlay(play, v) },
                        object : UnlockDialog.UnlockListener {
                            // Auto-unlock clears the flag the same way a manual confirm does in
                            // onUnlockPlay, then plays.
                            override fun onAutoUnlocked() {
                                PlayerState.needConfirm = false
                                play.run()
                            }

                            override fun onShown() {
                                // 确认家长弹窗展示
                                TrackSdk.onEvent("function_show", "calculator.show", null, null, "audio_vip_player")
                            }

                        }, "audio_vip_player")
                } else if (Utility.isNetworkUnavailable(itemView.context)) {
                    //无网络
                    ToastUtil.showCenterToast("网络连接失败")
                }
            }
        }

        /**
         * Confirm callback of the dialog. It clears needConfirm before playing, so later taps skip
         * the dialog.
         */
        private fun onUnlockPlay(play: Runnable, v: View?) {
            PlayerState.needConfirm = false
            play.run()
        }

        /**
         * Runs after a possible dialog, so it reads bindingAdapterPosition again. The same
         * free_view_count rule as in binding decides whether a membership check is needed.
         */
        private fun onItemPlay() {
            val position = bindingAdapterPosition
            if (position >= (album?.free_view_count ?: 0)) {
                //会员专享
                if (!User.isVip() && !Utility.isAlbumPurchased(album!!.id)) {
                    MessageDialog.Builder()
                        .setTitle("会员")
                        .setMessage("该音频需会员播放，是否去购买会员？")
                        .setOkMessage("去购买")
                        .setCancelMessage("否")
                        .setLayoutId(R.layout.dialog_vip_content)
                        .setTouchCancelOutside(true)
                        .setOkListener {
                            val position = bindingAdapterPosition
                            // NO_POSITION (-1) and 0 both map to index 0, so the lookup never uses
                            // a negative index. For example, position -1 buys for items[0].
                            val newIndex = if (position > 0) position else 0
                            purchaseAudio(itemView.context, items[newIndex])
                        }
                        .setCancelListener { v: View? ->
                            val position1 = bindingAdapterPosition
                            val newIndex1 = if (position1 > 0) position1 else 0
                            TrackSdk.onEvent(
                                "buy",
                                "buypage_click",
                                "cancel",
                                audioEventName(items[newIndex1]),
                                audioAlbumEventName(items[newIndex1])
                            )
                        }
                        .create(ActivityUtils.getTopActivity())
                        .show()

                    // buypage_show is logged right after show() is called, before either button is
                    // pressed.
                    val position1 = bindingAdapterPosition
                    val newIndex1 = if (position1 > 0) position1 else 0
                    TrackSdk.onEvent(
                        "buy",
                        "buypage_show",
                        "audio",
                        audioEventName(items[newIndex1]),
                        audioAlbumEventName(items[newIndex1])
                    )

                    return
                }
            }

            // The tapped row's index, clamped to 0 as above, is passed to AudioService together
            // with this adapter's list and album before sendPlay is called.
            val position2 = bindingAdapterPosition
            val newIndex2 = if (position2 > 0) position2 else 0
            val controller = AudioService
            controller.updatePlaylist(items)
            controller.updateIndex(newIndex2)
            controller.updateAlbum(album)
            controller.sendPlay()

            // LrcActivity is started after the play request, and only when showLrc is true.
            if (showLrc) {
                val intent = Intent(itemView.context, LrcActivity::class.java)
                itemView.context.startActivity(intent)
            }
        }
    }
}
