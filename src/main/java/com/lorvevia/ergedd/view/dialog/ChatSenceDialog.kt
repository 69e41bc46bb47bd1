/*
 * Shows a bottom-anchored, nearly full-height dialog that lists chat scenes fetched page by page
 * from ChatService. When a scene is tapped, its id, title and system prompt go to a registered
 * ItemSelectListener. onCreateView sizes the window and picks one of three layouts, and
 * onViewCreated binds the views and starts the first request. A scroll listener then requests
 * further pages of 20. The shared page counter, the noMoreData flag and the requestState loading
 * flag keep at most one request in flight and stop paging once a short page arrives.
 */
package com.lorvevia.ergedd.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.data.chat.ChatSenceModel
import com.lorvevia.ergedd.ui.phone.adapter.AiChatSenceAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemSelectListener
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.ergedd.util.ToastUtil
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.ChatService

class ChatSenceDialog : BaseDialogFragment() {

    private var cancelButton: ImageView? = null
    private var chatSenceList: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var errorImage: ImageView? = null
    private var errorText: TextView? = null
    private var errorLayout: LinearLayout? = null

    /**
     * Set once a page returns fewer than 20 items, or none; after that, scrolling no longer
     * triggers loads.
     */
    private var noMoreData = false
    /**
     * 1-based page number sent to getAiScreens; it is raised before a scroll-triggered load and
     * lowered again if that load fails.
     */
    private var page = 1
    /**
     * Its loading flag stops loadData and the scroll listener from starting overlapping requests;
     * the loaded flag is set only after a non-empty page arrives.
     */
    private val requestState = RequestUIState()

    private var adapter: AiChatSenceAdapter? = null


    /**
     * setupWindow runs here because the dialog already exists once the fragment inflates its
     * content. Child mode wins over screen size: a child-mode user gets the child layout even on a
     * large screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setupWindow()
        return if (Preferences.getInstance(context).isMainPageShowChildMode()) {
            inflater.inflate(R.layout.dialog_chat_sence_layout_child, container, false)
        } else {
            if (DeviceUtils.isLargeScreen(context)) {
                inflater.inflate(R.layout.dialog_chat_sence_layout_horizontal, container, false)
            } else {
                inflater.inflate(R.layout.dialog_chat_sence_layout, container, false)
            }
        }
    }

    /**
     * Releases the immersion bar state tied to this fragment, and empties and drops the adapter so
     * its items are not held after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.destroy(this)
        adapter?.let {
            it.clearItems()
            adapter = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the navigation bar is hidden; the status bar stays visible.
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .init()
        view.let { initViews(it) }
        // initViews must run before this so that the adapter that handleListData fills already
        // exists.
        loadFirstPage()
    }

    private fun loadFirstPage() {
        loadData(true)
    }

    private fun initViews(view: View) {
        cancelButton = view.findViewById(R.id.button_cancel)
        chatSenceList = view.findViewById<RecyclerView>(R.id.chat_sence_list)
        progressBar = view.findViewById(R.id.pbar_network_error_loading)
        errorImage = view.findViewById(R.id.img_network_error_default)
        errorText = view.findViewById(R.id.text_network_error)
        errorLayout = view.findViewById(R.id.img_network_error_layout)
        cancelButton?.setOnClickListener { onCancelClick() }
        chatSenceList?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scroll events on an empty list never trigger paging.
                if (adapter != null && adapter!!.itemCount == 0) {
                    return
                }
                // Load the next page once the list is scrolled down to its end
                if (!noMoreData && !requestState.isLoading() && !recyclerView.canScrollVertically(1)
                    && dy > 0) {
                    // page is raised before the request, and onApiFailure rolls it back. For
                    // example, if page 2 fails, page returns to 1 and the next scroll to the end
                    // asks for 2 again.
                    page++
                    loadData(false)
                }
            }
        })
        adapter = AiChatSenceAdapter()
        adapter?.itemClickListener = ItemClickListener { view, model, position, parentPosition ->
            onItemClick(view, model as ChatSenceModel, position, parentPosition)
        }
        val isShowChildMode = Preferences.getInstance(context).isMainPageShowChildMode()
        // Three columns on large screens or in child mode, two otherwise.
        var spanCount = if(DeviceUtils.isLargeScreen(context) || isShowChildMode) {
            3
        } else {
            2
        }
        chatSenceList?.layoutManager = GridLayoutManager(view.context, spanCount)
        chatSenceList?.adapter = adapter
    }

    private fun onCancelClick() {
        dismiss()
    }

    /**
     * Passes the scene's id, title and system prompt to the listener from
     * setOnChatSenceClickListener, if one is set, then closes the dialog either way.
     */
    private fun onItemClick(view: View?, model: ChatSenceModel, position: Int, parentPosition: Int) {
        val senceId = model.id
        val senceTitle = model.title
        val systemPrompt = model.system_prompt
        clickListener?.onSelected(senceId, senceTitle, systemPrompt)
        dismiss()
    }

    /**
     * Marks the request as loading before enqueuing, so later calls are rejected until a callback
     * clears the flag. A first-page load resets page to 1; later pages use whatever page the
     * scroll listener set. Each call asks for 20 items.
     */
    private fun loadData(firstPage: Boolean) {
        if (requestState.isLoading()) {
            return
        } else if (!firstPage && requestState.isLoading()) {
            return
        }
        requestState.setLoading(true)
        requestState.setLoaded(false)
        if (firstPage) {
            page = 1
        }
        val chatService = ApiClientV2.create(ChatService::class.java)
        val call = chatService.getAiScreens(page, 20)
        call.enqueue(object : BaseApiListener<List<ChatSenceModel>>() {
            override fun onApiSuccess(data: List<ChatSenceModel>?) {
                handleListData(data as MutableList<ChatSenceModel>?)
            }

            // Clears the loading flag so paging can resume. The error view replaces the list only
            // when nothing has loaded yet; otherwise the existing items stay and only a toast
            // appears.
            override fun onApiFailure(errorMessage: ApiErrorMessage?) {
                if (!firstPage) {
                    page--
                }
                requestState.setLoading(false)
                hideProgressBar()
                try {
                    ToastUtil.showCenterToast(errorMessage?.message)
                    if (adapter != null && adapter!!.itemCount == 0) {
                        showErrorView()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * A null or empty result with an empty adapter just stops paging and leaves the views as they
     * are. A page of fewer than 20 marks the end, so 13 items are shown and no further page is
     * requested. A non-empty page replaces the items when the adapter is empty and is appended
     * otherwise.
     */
    private fun handleListData(data : List<ChatSenceModel>?) {
        hideProgressBar()
        requestState.setLoading(false)
        if (data == null || data.isEmpty()) {
            if (adapter != null && adapter!!.itemCount == 0) {
                noMoreData = true
                return
            }
        }
        if (data==null || data.size < 20) {
            noMoreData = true
        }
        if (data != null && data.isNotEmpty()) {
            requestState.setLoaded(true)
            if (adapter != null && adapter?.itemCount == 0) {
                adapter?.replaceItems(data.toMutableList<Any>())
            } else {
                adapter?.appendItems(data)
            }
            showListView()
        }
    }

    private fun showListView() {
        chatSenceList?.visibility = View.VISIBLE
        errorLayout?.visibility = View.GONE
    }

    /**
     * Also hides the progress bar's parent container, so the whole loading block disappears, not
     * just the spinner.
     */
    private fun hideProgressBar() {
        progressBar!!.visibility = View.GONE
        (progressBar!!.parent as View).visibility = View.GONE
    }

    private fun showErrorView() {
        chatSenceList?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
    }

    /**
     * Null until setOnChatSenceClickListener is called; in that case a tap only dismisses the
     * dialog.
     */
    private var clickListener: ItemSelectListener? = null

    fun setOnChatSenceClickListener(onChatSenceClickListener : ItemSelectListener) {
        this.clickListener = onChatSenceClickListener
    }

    /**
     * Stretches the window to full width, anchors it to the bottom and sets its height to the
     * default screen height less 35dp. For example, 2000 px minus 105 px at density 3 gives 1895
     * px.
     */
    private fun setupWindow() {
        val dialog = dialog!!
        val window = dialog.window!!
        window.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
        val params = window.attributes
        val decor = window.decorView
        decor.setPadding(0, 0, 0, 0)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = DisplayUtils.getDefaultScreenHeight() - DisplayUtils.dpToPx(35f)
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    /**
     * Showing is skipped when the manager is already destroyed. Removing this fragment first keeps
     * the same instance from being added twice. Any exception from either transaction is printed
     * and swallowed, so the dialog may then not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) {
            return
        }
        try {
            val transaction = manager.beginTransaction()
            transaction.remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
