/*
 * Shows a video album for one category with an optional intro header. onCreate injects routed
 * extras and picks a layout by screen size. It then runs initViews to resolve fallback extras and
 * add a VideoAlbumFragment, and loadIntro requests the album intro. A usable intro image switches
 * the header to an expanded look through IntroImageTarget; a missing image, a failed request or an
 * error while applying the image leads to switchToCompactLayout instead. imageHeight is set only
 * on the expanded path and drives the fade of the scrolled top bar.
 */
package com.lorvevia.ergedd.ui.phone.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.AlbumIntro
import com.lorvevia.ergedd.router.RouterHelper
import com.lorvevia.ergedd.ui.base.UIBaseActivity
import com.lorvevia.ergedd.ui.phone.fragment.VideoAlbumFragment
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.ImageLoader
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.util.DisplayUtils
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.AlbumService
import kotlin.jvm.internal.Ref

@Route(path = "/home/videoAlbum")
class VideoAlbumActivity : UIBaseActivity() {

    @Autowired(name = "id")
    @JvmField
    var categoryId = -1

    @Autowired(name = "name")
    @JvmField
    var categoryName = ""

    @Autowired(name = "show_game")
    @JvmField
    var showGameCategory: Boolean = false

    @Autowired(name = "tabId")
    @JvmField
    var tabId: Int = 0

    @Autowired(name = "tabName")
    @JvmField
    var tabName: String? = ""

    private var albumFragment: VideoAlbumFragment? = null

    private var scrollView: NestedScrollView? = null
    private var introImage: ImageView? = null
    private var introName: TextView? = null
    private var introContent: TextView? = null

    private var titleText: CommonTextView? = null
    private var topBar: View? = null
    private var titleBack: ImageView? = null
    /**
     * Pixel height of the scaled intro image. It stays 0 unless IntroImageTarget applies an image,
     * and while it is 0 the scroll fade is off.
     */
    private var imageHeight = 0
    private var scrolledTopBar: RelativeLayout? = null
    private var scrollTitleBack: ImageView? = null
    private var scrollTitleText: CommonTextView? = null

    private var loadingBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RouterHelper.getInstance().inject(this)

        if (DeviceUtils.isLargeScreen(mActivity)) {
            setContentView(R.layout.activity_album_horizontal)
        } else {
            setContentView(R.layout.activity_album)
        }
        initViews()
        loadIntro()
    }

    /**
     * Shows the loading overlay before the request; the expanded path in IntroImageTarget and
     * switchToCompactLayout both hide it again.
     */
    private fun loadIntro() {
        showLoading()
        val api = ApiClientV2.create(AlbumService::class.java)
        api.getAlbumIntro(categoryId).enqueue(object : BaseApiListener<AlbumIntro>() {
            override fun onApiSuccess(response: AlbumIntro?) {
                onIntroLoaded(response)
            }

            override fun onApiFailure(error: ApiErrorMessage?) {
                switchToCompactLayout()
            }
        })
    }

    /**
     * Glide target that receives the decoded intro bitmap. The intro text comes through the shared
     * ObjectRef so it can be read when the image arrives.
     */
    private class IntroImageTarget(private val activity: VideoAlbumActivity,
                                   private val imageView: ImageView,
                                   private val ref: Ref.ObjectRef<String?>) : SimpleTarget<Bitmap?>() {
        override fun onResourceReady(resource: Bitmap, m: Transition<in Bitmap?>?) {
            applyIntroImage(resource, m)
        }

        private fun applyIntroImage(resource: Bitmap, transition: Transition<in Bitmap?>?) {
            try {
                val layoutParams1 = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50))
                layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

                val screenWidth = DisplayUtils.getScreenWidth(activity.mActivity)
                val screenHeight = DisplayUtils.getScreenHeight(activity.mActivity)
                // Large screens take the longer screen side, and other devices the shorter one, as
                // the width the image is scaled to.
                val width = if (DeviceUtils.isLargeScreen(activity.mActivity)) maxOf(screenWidth, screenHeight)
                else minOf(screenWidth, screenHeight)
                // Scale the intro image to the screen width, keeping its aspect ratio
                activity.imageHeight = resource.height * width / resource.width
                // Example: a 750x400 bitmap on a 1080 px width gives imageHeight 400 * 1080 / 750
                // = 576 px, and integer division truncates any fraction.
                val layoutParams = imageView.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = activity.imageHeight

                imageView.layoutParams = layoutParams
                imageView.setImageBitmap(resource)
                imageView.visibility = View.VISIBLE

                // In the expanded header the plain title is hidden and the category name is shown
                // as the intro name. The intro text is shown only when it is non-empty.
                activity.titleText?.visibility = View.GONE
                activity.introName?.visibility = View.VISIBLE
                activity.introName?.text = activity.categoryName
                if (!TextUtils.isEmpty(ref.element)) {
                    activity.introContent?.text = ref.element
                    activity.introContent?.visibility = View.VISIBLE
                } else {
                    activity.introContent?.visibility = View.GONE
                }

                // The top bar is pinned to the parent top with a 30 dp margin so it sits over the
                // image, and the back arrow switches to the white drawable.
                layoutParams1.topMargin = Utility.dp2px(30)
                activity.topBar?.layoutParams = layoutParams1

                activity.titleBack?.setImageResource(R.drawable.album_white_background)
                activity.titleBack?.visibility = View.VISIBLE

                activity.setStatusBarForImageAndHideNavigation()
                activity.hideLoading()
            } catch (e: Exception) {
                activity.switchToCompactLayout()
            }
        }
    }

    /**
     * Hides both the progress bar and its parent, so the parent serves as the loading overlay.
     */
    private fun hideLoading() {
        loadingBar?.visibility = View.GONE
        (loadingBar?.parent as View).visibility = View.GONE
    }

    private fun showLoading() {
        loadingBar?.visibility = View.VISIBLE
        (loadingBar?.parent as View).visibility = View.VISIBLE
    }

    /**
     * Picks the pad image URL on large screens and the phone one otherwise. A null response leaves
     * the URL empty, which leads to the compact layout.
     */
    private fun onIntroLoaded(resp: AlbumIntro?) {
        val ref = Ref.ObjectRef<String?>()
        ref.element = ""
        var introImageUrl: String? = ""
        if (resp != null) {
            introImageUrl = if (DeviceUtils.isLargeScreen(mActivity)) {
                resp.pad_introduce_image
            } else {
                resp.introduce_image
            }

            // Stored in the ref that IntroImageTarget reads later; a null text is handled there by
            // TextUtils.isEmpty.
            ref.element = resp.introduce_text
        }

        if (TextUtils.isEmpty(introImageUrl)) {
            switchToCompactLayout()
        } else {
            if (introImage == null) {
                return
            }

            ImageLoader.loadImageWithReferer(introImageUrl, introImage, IntroImageTarget(this, introImage!!, ref))
        }
    }

    /**
     * Resolves values and views in order: the back buttons and loading bar first, then the extras.
     * Only after a valid category id does it set up the title views, scroll listener and fragment.
     */
    fun initViews() {
        titleBack = findViewById(R.id.title_back)
        titleBack?.setOnClickListener { onBackClick(it) }
        titleBack?.visibility = View.GONE
        loadingBar = findViewById(R.id.pbar_network_error_loading)

        scrollTitleBack = findViewById(R.id.scroll_title_back)
        scrollTitleBack?.setOnClickListener { onScrollBackClick(it) }

        setStatusMargin(ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50)))

        if (intent == null) {
            finish()
            return
        }
        // Only when injection left the id unset are the tab id, tab name and show-game flag also
        // taken from PARAMS_ extras; otherwise their routed values are kept.
        if (categoryId == -1) {
            categoryId = intent?.getIntExtra("PARAMS_CATEGORY_ID", -1) ?: -1
            tabId = intent?.getIntExtra("PARAMS_TAB_ID", 0) ?: 0
            tabName = intent?.getStringExtra("PARAMS_TAB_NAME")
            showGameCategory = intent?.getBooleanExtra("PARAMS_CATEGORY_SHOW_GAME", false) ?: false
        }
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = intent?.getStringExtra("PARAMS_CATEGORY_NAME") ?: ""
        }
        // Defaults to "home_show" when no tracking page extra is present, and it is only passed on
        // to the fragment.
        val trackPage = intent?.getStringExtra("PARAMS_TRACK_PAGE") ?: "home_show"

        if (categoryId == -1) {
            finish()
            return
        }

        scrolledTopBar = findViewById(R.id.scrolled_top_bar)
        scrollTitleText = findViewById(R.id.scroll_title_text)
        scrollView = findViewById(R.id.scroll_view)
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener {
            _, _, scrollY, _, _ -> onScrollChanged(scrollY)
        })

        titleText = findViewById(R.id.title_text)
        titleText?.let {
            it.typeface = Utility.getTypeface(this)
            it.setText(categoryName)
            it.setTextSize(19f)
        }
        scrollTitleText?.let {
            it.typeface = Utility.getTypeface(this)
            it.setText(categoryName)
            it.setTextSize(19f)
        }

        topBar = findViewById(R.id.top_bar)
        // The plain title stays hidden until the compact layout shows it; the expanded header
        // shows the name in introName instead.
        titleText?.visibility = View.GONE

        introImage = findViewById(R.id.iv_intro)
        introName = findViewById(R.id.intro_name)
        introContent = findViewById(R.id.intro_content)

        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        albumFragment = VideoAlbumFragment().also {
            val bundle = Bundle()
            bundle.putInt("PARAMS_TAB_ID", tabId)
            bundle.putString("PARAMS_TAB_NAME", tabName)
            bundle.putInt("PARAMS_CATEGORY_ID", categoryId)
            bundle.putString("PARAMS_CATEGORY_NAME", categoryName)
            bundle.putBoolean("PARAMS_CATEGORY_SHOW_GAME", showGameCategory)
            bundle.putString("PARAMS_TRACK_PAGE", trackPage)
            it.arguments = bundle
            fragmentTransaction.replace(R.id.flContent, it).commit()
        }
    }

    /**
     * Both back buttons finish the activity directly rather than going through onBackPressed.
     */
    fun onBackClick(view: View) {
        finish()
    }

    fun onScrollBackClick(view: View) {
        finish()
    }

    // Fades in the scrolled top bar once the intro image is mostly scrolled away
    private fun onScrollChanged(scrollY: Int) {
        // imageHeight is 0 in the compact layout or before the image is applied. This return
        // leaves the scrolled top bar untouched and avoids dividing by zero.
        if (imageHeight <= 0) {
            return
        }

        // Example: with imageHeight 576 px and the two margins totalling 240 px, the threshold is
        // 336. At scrollY 400 the diff is 176, so alpha is 1 - 176/576, about 0.69, and alpha
        // reaches 1 at scrollY 576.
        if (scrollY > imageHeight - Utility.dp2px(50) - Utility.dp2px(30)) {
            scrolledTopBar?.visibility = View.VISIBLE
            val diff = (imageHeight - scrollY).toFloat()
            scrolledTopBar?.alpha = (1 - diff / imageHeight.toFloat())
        } else {
            scrolledTopBar?.visibility = View.GONE
        }
    }

    /**
     * Used when there is no intro image, the request fails or applying the image throws. It hides
     * the intro views, shows the plain title with the grey back drawable, and moves the bar to the
     * top with no margin.
     */
    private fun switchToCompactLayout() {
        val layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50))
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

        titleBack?.setImageResource(R.drawable.album_grey_background)
        titleBack?.visibility = View.VISIBLE

        introImage?.visibility = View.GONE
        introName?.visibility = View.GONE
        introContent?.visibility = View.GONE

        titleText?.visibility = View.VISIBLE

        layoutParams.topMargin = Utility.dp2px(0)
        topBar?.layoutParams = layoutParams

        // The scroll view is stretched between the parent's top and bottom with a 50 dp top
        // margin, so its content starts below the 50 dp bar.
        val layoutParams2 = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams2.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams2.topMargin = Utility.dp2px(50)
        scrollView?.layoutParams = layoutParams2

        setStatusBarAndNavigation()
        hideLoading()
    }
}
