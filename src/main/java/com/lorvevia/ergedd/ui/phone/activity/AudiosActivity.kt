/*
 * Album screen reached by the route "/home/audioAlbum". The album comes either from the album API,
 * keyed by the injected albumId, or from a serialized Album passed in the "KEY_ALBUM" extra.
 * Binding the album fills the header, attaches the adapter, subscribes to AudioService state so
 * rows redraw, and then requests the album's audio list. The loading bar stays up until that list
 * request finishes, and then the content or the error view is shown. A "list_show" tracking event
 * built from TrackParams is sent after the API fetch and on each resume once an album is bound,
 * unless lastView is "list_audio".
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.Audio
import com.lorvevia.ergedd.router.RouterHelper
import com.lorvevia.ergedd.service.AudioService
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.ui.phone.adapter.AudioAdapter
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.ToastUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.Api
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.AudioService2
import io.reactivex.disposables.Disposable

@Route(path = "/home/audioAlbum")
class AudiosActivity: UIBaseActivity() {

    /**
     * Filled from the "albumId" extra by RouterHelper injection. Zero or below means no id was
     * passed.
     */
    @Autowired @JvmField var albumId = 0
    /**
     * Subscription to AudioService's state stream. It is disposed in onDestroy so that callbacks
     * stop after the screen is gone.
     */
    private var dataSubscription: Disposable? = null
    private var loadingBar: ProgressBar? = null
    private var errorLayout: LinearLayout? = null
    private var contentLayout: RelativeLayout? = null
    
    private val adapter = AudioAdapter()
    private var album = Album()
    /**
     * Becomes true in bindAlbumData. It keeps onResume from reporting before the album is known,
     * as happens on the first resume while the fetch is still pending.
     */
    private var albumBound = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before loadAlbum reads albumId.
        RouterHelper.getInstance().inject(this)
        setContentView(R.layout.activity_audios)
        setStatusBarAndNavigation(R.color.color_F6F6F6, R.color.white, R.color.black)
        // initViews must run before loadAlbum, because showLoadingBar dereferences loadingBar with
        // !!.
        initViews()
        loadAlbum()
    }
    
    override fun onDestroy() {
        dataSubscription?.dispose()
        super.onDestroy()
    }
    
    private fun showContentView() {
        if (contentLayout != null) contentLayout!!.visibility = View.VISIBLE
        errorLayout!!.visibility = View.GONE
    }

    private fun showErrorView() {
        if (contentLayout != null) contentLayout!!.visibility = View.GONE
        errorLayout!!.visibility = View.VISIBLE
    }
    
    private fun loadAlbum() {
        val intentAlbum = intent.getSerializableExtra("KEY_ALBUM")
        // With neither an id nor an extra, the screen shows a toast and closes. When both are
        // present, albumId wins and the extra is ignored.
        if (intentAlbum == null && albumId <= 0) {
            ToastUtil.showCenterToast("数据异常")
            finish()
            return
        }
        showLoadingBar()
        if (albumId > 0) {
            // On success the fetched album replaces the default one, is bound, and then reported.
            // On failure the loading bar is hidden and the error view is shown.
            Api.getAlbumService().getAlbum(albumId).enqueue(object : BaseApiListener<Album>() {
                override fun onApiSuccess(data: Album) {
                    if (album != null) {
                        album = data
                        bindAlbumData()
                        val params = TrackParams
                        if (params.lastView != "list_audio") {
                            // The position argument is "b_4" for lastView "sort" with sortCode 'b'
                            // and position 4; otherwise it is just "4". The label is built like
                            // "audioalbum_12_" followed by the album name, truncated to 20
                            // characters.
                            TrackSdk.onEvent(
                                params.subSource,
                                "list_show",
                                "audio",
                                if (params.lastView == "sort") params.sortCode.toString() + "_" + params.position else params.position.toString(),
                                params.lastView,
                                "audioalbum_" + album.id +"_"+ params.truncate(
                                    album.name
                                ),
                                null
                            )
                        }
                    } else {
                        hideLoadingBar()
                        showErrorView()
                    }
                }

                override fun onApiFailure(error: ApiErrorMessage) {
                    hideLoadingBar()
                    showErrorView()
                }
            })
        } else {
            // Casts the extra. A Serializable that is not an Album throws ClassCastException.
            album = intentAlbum as Album
            bindAlbumData()
        }
    }
    
    private fun showLoadingBar() {
        loadingBar!!.visibility = View.VISIBLE
        // The bar's parent is shown and hidden together with the bar, so the parent must be a
        // View.
        val parent = loadingBar!!.parent as View
        parent.visibility = View.VISIBLE
    }

    private fun hideLoadingBar() {
        loadingBar!!.visibility = View.GONE
        val parent = loadingBar!!.parent as View
        parent.visibility = View.GONE
    }
    
    private fun initViews() {
        findViewById<View>(R.id.title_back).setOnClickListener {
            finish()
        }

        loadingBar = findViewById(R.id.pbar_network_error_loading)
        errorLayout = findViewById(R.id.img_network_error_layout)
        contentLayout = findViewById(R.id.content_layout)

        ///////////////////////////////////////////////////////////////////////////
        // >- Title
        ///////////////////////////////////////////////////////////////////////////
        val top_bar = findViewById<View>(R.id.top_bar)
        // If the reported status bar height is 0 or below, the 50dp top bar gets a 30dp top
        // margin; otherwise it gets none.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(mActivity)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            Utility.dpToPx(50)
        )
        if (statusBarHeight <= 0) {
            params.topMargin = Utility.dpToPx(30)
        } else {
            params.topMargin = 0
        }
        top_bar.layoutParams = params

    }
    
    /**
     * Both album sources end here. loadAudios is called last so the list request uses the id of
     * the album just bound.
     */
    private fun bindAlbumData() {
        adapter.album = album
        albumBound = true
        ImageLoader.loadImageWithPlaceholderRes(
            album.image,
            findViewById<ImageView>(R.id.ivPic),
            true,
            R.drawable.default_image_square
        )
        findViewById<CommonTextView>(R.id.title_text).text = album.name
        findViewById<CommonTextView>(R.id.title_text).typeface = Utility.getTypeface(this)
        findViewById<TextView>(R.id.tvDesc).text = album.description
        findViewById<TextView>(R.id.tvCount).text = "共" + album.resource_count + "首"
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Each state emission from AudioService redraws every row, so the adapter can reflect
        // playback changes.
        dataSubscription = AudioService.getStateSubject().subscribe {
            adapter.notifyDataSetChanged()
        }

        val btn_play = findViewById<View>(R.id.ll_play_all)
        btn_play.setOnClickListener {
            // Nothing happens while the list is empty. Otherwise the index is reset to 0 and the
            // playlist and album are set before sendPlay, so playback starts from the first audio.
            if (adapter.items == null || adapter.items.isEmpty()) return@setOnClickListener
            val service = AudioService
            service.updateIndex(0)
            service.updatePlaylist(adapter.items)
            service.updateAlbum(album)
            service.sendPlay()
        }
        loadAudios()
    }
    
    private fun loadAudios() {
        val audioService = ApiClientV2.create(
            AudioService2::class.java
        )
        val call = audioService.getAlbumAudio(album.id)
        call.enqueue(object : BaseApiListener<List<Audio>>() {
            // A null list shows the error view. A non-null list is appended to the adapter's
            // existing items rather than replacing them.
            override fun onApiSuccess(audios: List<Audio>?) {
                hideLoadingBar()
                if (audios == null) {
                    showErrorView()
                    return
                }
                showContentView()
                adapter.items.addAll(audios)
                adapter.notifyDataSetChanged()
            }

            override fun onApiFailure(error: ApiErrorMessage?) {
                hideLoadingBar()
                showErrorView()
            }
        })
    }
    
    override fun onResume() {
        super.onResume()
        // This sends the same event as a successful fetch. Returning to this screen therefore
        // reports the album again, and a fetched album is reported twice if it binds before the
        // first resume.
        if (albumBound) {
            val params = TrackParams
            if (params.lastView != "list_audio") {
                TrackSdk.onEvent(
                    params.subSource,
                    "list_show",
                    "audio",
                    if (params.lastView == "sort") params.sortCode.toString() + "_" + params.position else params.position.toString(),
                    params.lastView,
                    "audioalbum_" + album.id +"_"+ params.truncate(
                        album.name
                    ),
                    null
                )
            }
        }
    }
    
    companion object
}
