/*
 * Shows a bottom-docked AI chat dialog for one video and streams a single welcome reply into it.
 * On creation it shows the loading state. If a cartoon model and a sign token are already present,
 * it starts the chat at once; otherwise it fetches a sign through ChatSignManager, then the
 * cartoon avatar by cartoonId, and starts the chat only when the avatar's attributes carry an llm.
 * ArkChatClient streams tokens into a buffer, and the buffer becomes one adapter message on
 * completion. Network callbacks may arrive off the main thread, so the UI helpers post to the UI
 * thread and check the shared isDismissed flag again before touching views.
 */
package com.lorvevia.ergedd.view.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ThreadUtils
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.data.VideoAiBean
import com.lorvevia.ergedd.data.chat.ChatCartoonsModel
import com.lorvevia.ergedd.ui.phone.adapter.VideoAiChatAdapter
import com.lorvevia.ergedd.util.AesCrypto
import com.lorvevia.ergedd.util.ArkChatClient
import com.lorvevia.ergedd.util.DimensionUtils
import com.lorvevia.ergedd.util.DisplayUtils
import com.lorvevia.ergedd.util.LogUtil
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.chat.ChatHelper
import com.lorvevia.ergedd.view.chat.ChatSignManager
import com.brironix.ergedd.api.Api

/**
 * All three arguments default to empty strings: videoId is parsed into each message bean,
 * cartoonId selects the avatar to fetch, and subtitle is passed into the welcome request.
 */
class VerticalAIDialog(
    private val cartoonId: String = "",
    private val videoId: String = "",
    private val subtitle: String = ""
) : BaseDialogFragment() {
    
    /**
     * Volatile because callbacks that may run on other threads read it, while dismiss and
     * onDismiss write it on the UI thread.
     */
    @Volatile
    private var isDismissed = false
    /**
     * Invoked from dismiss or onDismiss, whichever runs first, so a dismiss() call followed by the
     * resulting onDismiss fires it only once.
     */
    private var dismissCallback: (() -> Unit)? = null
    
    private var chatRecyclerView: RecyclerView? = null
    private var loadingProgress: ProgressBar? = null
    private var closeButton: ImageView? = null
    private var loadingContainer: RelativeLayout? = null
    private var networkErrorLayout: LinearLayout? = null
    private var networkErrorImage: ImageView? = null
    private var networkErrorText: TextView? = null
    
    /**
     * Stays null until getCartoonInfo succeeds; sendChatRequest reads its attributes.llm to build
     * the request.
     */
    private var cartoonModel: ChatCartoonsModel? = null
    
    private var chatAdapter: VideoAiChatAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    
    /**
     * Both are filled from the sign result's model and packageName fields in getSign.
     */
    private var sessionId: String? = null
    private var sessionKey: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog already exists by the time the inflater is obtained, so its window can be
        // configured before the content view is inflated.
        setWindowAttr()
        return inflater.inflate(R.layout.popup_ai_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Views must be bound before initData, because initData's first step, setLoading, changes
        // their visibility.
        initView(view)
        initData()
    }

    private fun initView(view: View) {
        chatRecyclerView = view.findViewById(R.id.aichat_recyclerView)
        closeButton = view.findViewById(R.id.iv_ai_popup_close)
        loadingProgress = view.findViewById(R.id.pbar_network_error_loading)
        loadingContainer = view.findViewById(R.id.rl_loading_container)
        networkErrorLayout = view.findViewById(R.id.img_network_error_layout)
        networkErrorImage = view.findViewById(R.id.img_network_error_default)
        networkErrorText = view.findViewById(R.id.text_network_error)
        
        // 设置点击事件
        closeButton?.setOnClickListener {
            // Guards the close button against repeated taps before the dialog dismisses.
            Utility.preventRepeatClick(it)
            dismiss()
        }
        
        // 初始化RecyclerView
        chatAdapter = VideoAiChatAdapter(requireContext())
        layoutManager = LinearLayoutManager(requireContext())
        chatRecyclerView?.layoutManager = layoutManager
        chatRecyclerView?.adapter = chatAdapter
    }
    
    private fun initData() {
        // 初始化状态
        setLoading(true)  // 初始化为loading状态
        
        // 先检查是否已有token，如果没有则获取token，如果已有token，则直接开始聊天
        if (cartoonModel != null && ChatSignManager.getInstance().hasToken()) {
            startChatIfReady()
        } else {
            // 如果没有有效的token，先获取sign
            if (Utility.isNetworkUnavailable(requireContext())) {
                // setLoading(false) always hides the error layout, so it must run before
                // showNetworkError or it would hide the error again.
                setLoading(false)
                showNetworkError()  // 显示网络错误状态
            } else {
                getSign()
            }
        }
    }
    
    /**
     * Null or empty content adds nothing. Otherwise it builds a bean with roleId taken from the
     * cartoon id (0 if no model is loaded) and userType 2, then appends it on the UI thread.
     */
    private fun addAiMessage(content: String?) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        
        val videoBean = createVideoAiBean(cartoonModel?.id ?: 0, 2, content)
        // Checked before posting and again inside the runnable, since the dialog can close between
        // the two.
        if (!isDismissed && isAdded) {
            activity?.runOnUiThread(Runnable {
                // 检查在切换到主线程的过程中，dialog是否已被关闭
                if (isDismissed || !isAdded) {
                    return@Runnable
                }
                
                chatAdapter?.addMessage(videoBean)
                // 滚动到最新消息
                val itemCount = chatAdapter?.itemCount ?: 0
                if (itemCount > 0) {
                    // Scrolls to the last index; for example, 3 items scroll to position 2.
                    chatRecyclerView?.scrollToPosition(itemCount - 1)
                }
            })
        }
    }
    
    /**
     * A videoId of "123" becomes 123, while "" or a non-numeric value such as "abc" becomes 0. The
     * timestamp is the current epoch milliseconds as a string, and the remaining fields are fixed
     * values.
     */
    private fun createVideoAiBean(roleId: Int, userType: Int, content: String?): VideoAiBean {
        val videoIdInt =
            if (TextUtils.isEmpty(videoId)) 0 else videoId.toIntOrNull()?: 0
        val timestamp = System.currentTimeMillis().toString()
        return VideoAiBean(
            -1,
            videoIdInt,
            -1,
            content ?: "",
            roleId,
            userType,
            timestamp,
            "-1", false, ""
        ) 
    }
    
    /**
     * The avatar request needs no signature of its own here, but it runs only after getSign has
     * succeeded. Its callbacks end either in handleCartoonInfoSuccess or in the error view.
     */
    private fun getCartoonInfo() {
        Api.getChatService().getChatAvatarById(cartoonId)?.enqueue(object : BaseApiListener<ChatCartoonsModel>() {
            override fun onApiSuccess(result: ChatCartoonsModel) {
                handleCartoonInfoSuccess(result)
            }

            override fun onApiFailure(errorMessage: ApiErrorMessage?) {
                setLoading(false)
                showNetworkError()
            }
        })
    }

    /**
     * A null body is handled like a failure: the loading state is cleared and the error view is
     * shown.
     */
    private fun handleCartoonInfoSuccess(model: ChatCartoonsModel?) {
        if (model != null) {
            cartoonModel = model

            // 卡通信息获取成功后开始聊天
            startChatIfReady()
        } else {
            // 获取卡通信息失败，也应该结束loading状态
            setLoading(false)
            showNetworkError()
        }
    }

    /**
     * Without an llm in the cartoon attributes, no request is sent and setLoading(false) leaves
     * the empty chat list visible. Exceptions thrown synchronously while building or starting the
     * stream are printed, and loading is cleared.
     */
    private fun startChatIfReady() {
        if (cartoonModel?.attributes?.llm != null) {
            try {
                sendChatRequest(true)
            } catch (e: Exception) {
                e.printStackTrace()
                setLoading(false)
            }
        } else {
            setLoading(false)
        }
    }

    /**
     * A result counts as valid only when it is non-null and has a non-empty sign. A valid result
     * stores the session fields and continues to getCartoonInfo; anything else shows the error
     * view on the UI thread.
     */
    private fun getSign() {
        val signManager = ChatSignManager.getInstance()
        
        signManager.fetchSign(object : ChatSignManager.Callback2 {
            override fun onSignLoaded(commonParams: AesCrypto.CommonParams?) {
                if (commonParams != null && !TextUtils.isEmpty(commonParams.sign)) {
                    // 签名获取成功
                    sessionId = commonParams.model
                    sessionKey = commonParams.packageName
                    
                    // 签名获取成功后，开始获取卡通信息
                    getCartoonInfo()
                } else {
                    // 获取签名失败，显示错误页面
                    if (!isDismissed && isAdded) {
                        activity?.runOnUiThread(Runnable {
                            // 检查在切换到主线程的过程中，dialog是否已被关闭
                            if (isDismissed || !isAdded) {
                                return@Runnable
                            }
                            
                            setLoading(false)
                            showNetworkError()
                        })
                    }
                }
            }
        })
    }

    /**
     * Requires a loaded cartoon, an llm, and a non-empty sign token; if any of these is missing,
     * the method only clears the loading state. isNeedTts is passed straight into the welcome
     * request.
     */
    private fun sendChatRequest(isNeedTts: Boolean) {
        cartoonModel?.let { cartoon ->
            cartoon.attributes?.llm?.let { llm ->
                val signToken = ChatSignManager.getInstance().token
                if (signToken.isNullOrEmpty()) {
                    setLoading(false) // Token为空
                    return
                }
                
                // 获取当前消息列表用于构建请求
                val currentMessages = (chatAdapter?.messages ?: ArrayList<VideoAiBean>()) as List<VideoAiBean>
                
                val request = ChatHelper.buildWelcomeRequest(false, llm, currentMessages, subtitle, isNeedTts)
                
                ArkChatClient.getInstance().streamChat(request, signToken, object : ArkChatClient.StreamCallback {
                    // One buffer per request collects every non-empty streamed token, so the reply
                    // is shown whole rather than piece by piece.
                    private val fullResponse = StringBuffer()

                    override fun onToken(token: String?) {
                        if (!token.isNullOrEmpty()) {
                            fullResponse.append(token)
                        }
                    }

                    // The text is taken from the buffer before the liveness check. addAiMessage
                    // does its own UI-thread hop, and an empty reply adds no message.
                    override fun onComplete() {
                        LogUtil.logWarning("zhz_log_ai", "tts:callBackFinish")
                        // 捕获当前的 fullResponse 内容，避免被后续调用修改
                        val responseText = fullResponse.toString()

                        // 确保只有在 dialog 还活跃时才执行
                        if (!isDismissed && isAdded) {
                            setLoading(false) // 已收到内容
                            
                            if (!TextUtils.isEmpty(responseText)) {
                                // 添加AI消息
                                addAiMessage(responseText)
                            }
                        }
                    }

                    // Only clears the loading state and discards any partial text; no error view
                    // is shown, so the list stays visible.
                    override fun onError() {
                        // 确保只有在 dialog 还活跃时才处理错误
                        LogUtil.logWarning("zhz_log_ai", "tts:callBackFail")
                        if (!isDismissed && isAdded) {
                            setLoading(false) // 请求错误
                            fullResponse.setLength(0) // 清空已有内容
                        }
                    }
                })
            } ?: run {
                // LLM为空
                setLoading(false) // LLM为空
            }
        } ?: run {
            // CartoonModel为空
            setLoading(false) // CartoonModel为空
        }
    }

    
    /**
     * Makes the dialog full width and bottom-anchored with a 0.4 dim. Its height scales 300 by
     * screen width over 360: a 1080 px wide screen gives 1080 / 360 = 3, so the height is 300 × 3
     * = 900 px.
     */
    private fun setWindowAttr() {
        val dialog = getDialog()
        if (dialog != null && dialog.window != null) {
            val window = dialog.window!!
            window.setWindowAnimations(R.style.CacheClearDialogAnimStyle)
            val wlp = window.attributes
            window.decorView.setPadding(0, 0, 0, 0)
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT  // 宽度占满父容器
            // 高度按屏幕宽度相对 360 的比例缩放
            wlp.height =
                DimensionUtils.mul(300.0, DimensionUtils.div(DisplayUtils.getDefaultScreenWidth().toDouble(), 360.0))
                    .toInt()
            wlp.gravity = Gravity.BOTTOM
            window.attributes = wlp
            window.setDimAmount(0.4f) // 背景变暗

            // API 30 and later hide the navigation bar through the insets controller; older
            // versions use the immersive-sticky and hide-navigation flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val controller = window.decorView.windowInsetsController
                controller?.hide(WindowInsets.Type.navigationBars())
            } else {
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        }
    }

    
    /**
     * Replaces any earlier callback; null clears it.
     */
    fun setDismissCallback(callback: (() -> Unit)?) {
        this.dismissCallback = callback
    }

    /**
     * On the main thread, views update directly. From another thread, the update is posted only
     * while the dialog is still added and not dismissed. In both paths the error layout is hidden,
     * and the list's visibility is the opposite of loading.
     */
    private fun setLoading(loading: Boolean) {
        // 检查当前线程是否是主线程
        if (ThreadUtils.isMainThread()) {
            // 当前已经在主线程，直接更新UI
            if (loadingProgress != null) {
                loadingProgress!!.setVisibility(if (loading) View.VISIBLE else View.GONE)
            }
            if (loadingContainer != null) {
                loadingContainer!!.setVisibility(if (loading) View.VISIBLE else View.GONE)
            }
            if (networkErrorLayout != null) {
                networkErrorLayout!!.setVisibility(View.GONE)
                // 不应同时显示错误页面
            }
            if (chatRecyclerView != null) {
                chatRecyclerView!!.setVisibility(if (loading) View.GONE else View.VISIBLE)
            }
        } else {
            // 不在主线程，切换到主线程执行
            if (!isDismissed && isAdded) {
                activity?.runOnUiThread(Runnable {
                    // 检查在切换到主线程的过程中，dialog 是否已被关闭
                    if (isDismissed || !isAdded) {
                        return@Runnable
                    }
                    
                    loadingProgress?.setVisibility(if (loading) View.VISIBLE else View.GONE)
                    loadingContainer?.setVisibility(if (loading) View.VISIBLE else View.GONE)
                    // 不应同时显示错误页面
                    networkErrorLayout?.setVisibility(View.GONE)
                    chatRecyclerView?.setVisibility(if (loading) View.GONE else View.VISIBLE)
                })
            }
        }
    }
    
    /**
     * Shows the error image and text and hides the loading container and the list. loadingProgress
     * is left untouched, so callers clear loading first.
     */
    private fun showNetworkError() {
        // 检查当前线程是否是主线程
        if (ThreadUtils.isMainThread()) {
            // 当前已经在主线程，直接更新UI
            if (networkErrorLayout != null) {
                networkErrorLayout!!.setVisibility(View.VISIBLE)
            }
            if (networkErrorImage != null) {
                networkErrorImage!!.setVisibility(View.VISIBLE)
                networkErrorImage!!.setImageResource(R.drawable.error_network)
            }
            if (networkErrorText != null) {
                networkErrorText!!.setText(R.string.network_error)
            }
            if (loadingContainer != null) {
                loadingContainer!!.setVisibility(View.GONE) // 隐藏loading状态
            }
            if (chatRecyclerView != null) {
                chatRecyclerView!!.setVisibility(View.GONE) // 隐藏聊天列表
            }
        } else {
            // 不在主线程，切换到主线程执行
            if (!isDismissed && isAdded) {
                activity?.runOnUiThread(Runnable {
                    // 检查在切换到主线程的过程中，dialog是否已被关闭
                    if (isDismissed || !isAdded) {
                        return@Runnable
                    }
                    
                    networkErrorLayout?.setVisibility(View.VISIBLE)
                    networkErrorImage?.setVisibility(View.VISIBLE)
                    networkErrorImage?.setImageResource(R.drawable.error_network)
                    networkErrorText?.setText(R.string.network_error)
                    loadingContainer?.setVisibility(View.GONE) // 隐藏loading状态
                    chatRecyclerView?.setVisibility(View.GONE) // 隐藏聊天列表
                })
            }
        }
    }
    
    /**
     * Any exception from super.show is printed and swallowed, so calling show never throws to the
     * caller.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is set first so that pending UI runnables bail out and onDismiss skips a second
     * callback; state loss is allowed when the dialog is dismissed.
     */
    override fun dismiss() {
        isDismissed = true // 设置标志位，表示对话框已被关闭
        dismissCallback?.invoke()
        dismissAllowingStateLoss()
    }

    /**
     * Covers dismissals that bypass dismiss(), such as the dialog being cancelled. In those cases
     * the flag is still false, so the callback runs here.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val alreadyHandled = isDismissed
        isDismissed = true // 确保标志位已设置
        if (!alreadyHandled) {
            dismissCallback?.invoke()
        }
    }
}
