/*
 * Shows a web page inside a dialog fragment, either as a bottom panel (vertical) or as a
 * fixed-size centred box. newInstance stores the URL and orientation in the arguments, and
 * onCreate reads them back. onCreateView then sizes the window and picks the matching layout, and
 * onViewCreated binds the views and sets up the WebView, which loads the URL. The progress bar
 * stays visible until loading reaches 100. When the fragment is destroyed, the URL's "word" query
 * parameter is passed to the dismiss listener.
 */
package com.lorvevia.ergedd.view.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.ui.phone.adapter.listener.ValueSelectListener
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.ergedd.util.Utility

/**
 * Expects to be built through newInstance, because isVertical is unwrapped with !! in onCreateView
 * and configureWindow.
 */
class WebDialog : BaseDialogFragment() {
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var closeButton: ImageView? = null
    private var dismissListener: ValueSelectListener? = null
    private var url: String? = ""
    private var isVertical: Boolean? = false

    /**
     * Hides both the bar and its parent container; it needs bindViews to have run first, or the !!
     * throws.
     */
    fun hideProgressBar() {
        progressBar!!.visibility = View.GONE
        (progressBar!!.parent as View).visibility = View.GONE
    }

    fun initWebView() {
        // The bar is shown before any load starts, so it covers the page until onProgressChanged
        // reports completion.
        showProgressBar()
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.allowFileAccess = false
        webView?.settings?.textZoom = 100
        webView?.settings?.setAllowUniversalAccessFromFileURLs(false)
        // The mixed-content rule is applied only on API levels above 21; older devices keep the
        // WebView default.
        if (Build.VERSION.SDK_INT > 21) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView?.settings?.blockNetworkImage = false
        webView?.settings?.setGeolocationEnabled(true)
        webView?.settings?.setLoadWithOverviewMode(true)
        webView?.settings?.useWideViewPort = true
        webView?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webView?.requestFocus()
        webView?.setWebViewClient(DialogWebViewClient())
        // Downloads are not handled in the WebView; each one is handed to another app through an
        // ACTION_VIEW intent on the download URL.
        webView?.setDownloadListener { url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
        webView?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only a progress of exactly 100 hides the bar; intermediate values leave it
                // showing.
                if (newProgress == 100) {
                    hideProgressBar()
                }
            }

            override fun onReceivedTitle(view: WebView, titleStr: String) {
                super.onReceivedTitle(view, titleStr)
            }

            override fun onShowFileChooser(webView: WebView, uploadMsgs: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                return true
            }
        })
        // A null or empty URL skips loadUrl, so the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView?.loadUrl(url!!)
        }
    }

    class DialogWebViewClient : WebViewClient() {
        public override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Any SSL error cancels that load instead of proceeding.
         */
        public override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        public override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }

        public override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * These keys are shared with newInstance, which reads them through a fresh instance to fill
     * the arguments bundle.
     */
    private val urlKey = "url"
    private val verticalKey = "isVertical"
    private fun bindViews(view: View) {
        webView = view.findViewById(R.id.webview)
        closeButton = view.findViewById(R.id.ivClose)
        progressBar = view.findViewById(R.id.pbar_network_error_loading)
        if (closeButton != null) {
            closeButton!!.setOnClickListener { v: View? -> dismiss() }
        }
    }

    /**
     * Runs from onCreateView, when the dialog and its window already exist. In vertical mode the
     * window fills the width, is 65.2% of the default screen height and sits at the bottom: a 2000
     * px screen gives 1304 px. Otherwise it is a centred box of 375 by 189 dp.
     */
    private fun configureWindow() {
        val window = dialog!!.window
        if (isVertical!! && window != null) {
            window.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        }
        val wlp = window?.attributes
        window?.decorView?.setPadding(0, 0, 0, 0)
        if (isVertical!!) {
            wlp?.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp?.height = (DisplayUtils.getDefaultScreenHeight() * 0.652).toInt()
            wlp?.gravity = Gravity.BOTTOM
        } else {
            wlp?.width = Utility.dpToPx(375)
            wlp?.height = Utility.dpToPx(189)
            wlp?.gravity = Gravity.CENTER
        }
        window?.attributes = wlp
        // On API 30 and above the navigation bar is hidden through the insets controller; older
        // versions use the sticky immersive flags instead.
        if (Build.VERSION.SDK_INT >= 30) {
            val windowInsetsController = window?.decorView?.windowInsetsController
            windowInsetsController?.hide(WindowInsets.Type.navigationBars())
        } else {
            val decorView = window?.decorView
            decorView!!.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    protected fun showProgressBar() {
        progressBar!!.visibility = View.VISIBLE
        (progressBar!!.parent as View).visibility = View.VISIBLE
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If a key is missing, the url stays null, and getBoolean yields false for isVertical.
        url = arguments?.getString(urlKey)
        isVertical = arguments?.getBoolean(verticalKey)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configureWindow()
        // The orientation chosen here must match the one configureWindow used, because both read
        // the same isVertical value.
        return if (isVertical!!) {
            inflater.inflate(R.layout.dialog_web, container, false)
        } else {
            inflater.inflate(R.layout.dialog_web_horizontal, container, false)
        }
    }

    /**
     * The listener fires even when no word is found. For a query such as "?word=apple", it
     * receives "apple"; otherwise it receives an empty string.
     */
    override fun onDestroy() {
        if (dismissListener != null) {
            val uri: Uri
            var word = ""
            if (!TextUtils.isEmpty(url)) {
                uri = Uri.parse(url)
                // An empty URL, or a URL without a word parameter, leaves word empty.
                word = uri.getQueryParameter("word") ?: ""
            }
            dismissListener?.onValueSelected(word)
        }
        super.onDestroy()
        // Releases the ImmersionBar state set up in onViewCreated.
        ImmersionBar.destroy(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
        // Views are bound before initWebView, which uses webView and progressBar.
        bindViews(view)
        initWebView()
    }

    fun setOnDismissListener(onDismissListener: ValueSelectListener) {
        dismissListener = onDismissListener
    }

    /**
     * Returns without showing if the manager is already destroyed. Otherwise it commits a removal
     * of this fragment before showing it. Any exception from either step is printed and swallowed,
     * and the dialog is then not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) {
            return
        }
        try {
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, isVertical: Boolean): WebDialog {
            val fragment = WebDialog()
            val args = Bundle()
            args.putString(fragment.urlKey, url)
            args.putBoolean(fragment.verticalKey, isVertical)
            fragment.arguments = args
            return fragment
        }
    }
}
