/*
 * Lists the current playlist in a RecyclerView and keeps its play-mode indicator and rows in step
 * with AudioService through three Rx subscriptions. setupViews, run from onViewCreated, takes a
 * one-time snapshot of the album, playlist and track count. It then wires the mode controls,
 * subscribes, and scrolls to the current track. Later emissions only redraw the rows or the mode
 * icon and text; they never reload the adapter's items or the count label. Each Disposable is
 * released in onDestroy, and setupWindow runs in onCreateView, which needs the dialog's window.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.ui.phone.adapter.AudioAdapter
import com.lorvevia.ergedd.view.CommonTextView
import io.reactivex.disposables.Disposable

/**
 * Bottom sheet showing the player's playlist, its play mode and track count, fed from
 * AudioService's playback controller.
 */
class AudioListDialog : BaseDialogFragment() {

    private var modeIcon: ImageView? = null
    private var modeText: CommonTextView? = null
    private var recyclerView: RecyclerView? = null
    private var modeDisposable: Disposable? = null
    private var listDisposable: Disposable? = null
    private var countDisposable: Disposable? = null
    /**
     * The adapter is created with the fragment rather than with the view, so the values set in
     * init persist across view creations.
     */
    private val adapter = AudioAdapter()

    init {
        adapter.pagePrefix = "albumlist_"
        adapter.pageName = "player_list"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupWindow()
        return inflater.inflate(R.layout.dialog_audio_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        modeDisposable?.dispose()
        listDisposable?.dispose()
        countDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    private fun setupViews(view: View) {
        modeIcon = view.findViewById(R.id.ivMode)
        modeText = view.findViewById(R.id.tvMode)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(view.context)

        adapter.album = AudioService.getCurrentAlbum()
        // Appends to whatever the adapter already holds.
        adapter.items.addAll(AudioService.getPlaylist())
        adapter.showLrc = false
        recyclerView?.adapter = adapter

        val countView = view.findViewById<CommonTextView>(R.id.tvCount)
        val format = view.context.getString(R.string.audio_progress_default)
        // audio_progress_default is used as a format string with the playlist size as its only
        // argument; 12 tracks fill in 12.
        val countText = String.format(format, AudioService.getPlaylist().size)
        countView.text = countText

        val clickListener = View.OnClickListener { onModeClick(it) }
        modeIcon?.setOnClickListener(clickListener)
        modeText?.setOnClickListener(clickListener)

        // Mode 0 shows list loop and 1 shows single; every other value, such as 2 or -1, shows
        // random.
        modeDisposable = AudioService.getPlayModeSubject().subscribe {
            if (it == 0) {
                modeIcon?.setImageResource(R.drawable.icon_lrc_mode_list_background)
                modeText?.setText(R.string.list_loop_text)
            } else if (it == 1) {
                modeIcon?.setImageResource(R.drawable.icon_lrc_mode_single_background)
                modeText?.setText(R.string.list_single_text)
            } else {
                modeIcon?.setImageResource(R.drawable.icon_lrc_mode_random_background)
                modeText?.setText(R.string.list_random_text)
            }
        }

        listDisposable = AudioService.getAudioSubject().subscribe {
            adapter.notifyDataSetChanged()
        }

        // State changes also only refresh the rows; they do not touch tvCount.
        countDisposable = AudioService.getStateSubject().subscribe {
            adapter.notifyDataSetChanged()
        }

        // Runs after the adapter is attached, so itemCount reflects the snapshot.
        scrollToCurrent()
    }

    private fun scrollToCurrent() {
        val position = AudioService.getCurrentIndex()
        scrollToPosition(position)
    }

    private fun scrollToPosition(position: Int) {
        if (recyclerView == null) return
        // Out-of-range indices are ignored: with 10 items, -1 or 10 leads to no scroll.
        if (position >= 0 && position < adapter.itemCount) {
            recyclerView?.scrollToPosition(position)
        }
    }

    private fun setupWindow() {
        val window = dialog!!.window
        // Makes the same bottom sheet as the age picker: full width, bottom gravity, no decor
        // padding and 65.2% of the screen height.
        window!!.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val params = window.attributes
        window.decorView.setPadding(0, 0, 0, 0)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // 65.2% of ScreenUtils.getScreenHeight(), truncated: 2000 gives 1304.
        params.height = (ScreenUtils.getScreenHeight() * 0.652).toInt()
        params.gravity = Gravity.BOTTOM
        window.attributes = params

        val windowController: WindowInsetsController?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowController = window.decorView.windowInsetsController
            if (windowController != null) {
                windowController.hide(WindowInsets.Type.navigationBars())
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    private fun onModeClick(view: View) {
        // The icon and text change when getPlayModeSubject emits, not here.
        AudioService.togglePlayMode()
    }

    override fun dismiss() {
        super.dismiss()
    }
}
