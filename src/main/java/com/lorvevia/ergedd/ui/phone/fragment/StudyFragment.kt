/*
 * Builds one home-screen study tab that stacks several blocks in a scroll view: top category
 * icons, recent watch history, this week's study time, a row of study plan recommendations, and a
 * vertical list of study plans with extra albums paged in at the bottom. bindViews reads the tab
 * arguments into tabId, tabName, studyPlans and templeteList and wires the adapters and listeners.
 * initData then shows the loading state and calls refreshData, which starts one loader per block.
 * Each loader is guarded by its own RequestUIState and hands its response to a handle method that
 * fills an adapter and sets visibility. EventBus events and scroll positions start later reloads,
 * and click handlers open screens and record tracking data through TrackSdk and TrackParams.
 */
package com.lorvevia.ergedd.ui.phone.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.R
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener
import com.lorvevia.ergedd.common.AppConfig
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.BannerData
import com.lorvevia.ergedd.data.Category
import com.lorvevia.ergedd.data.CategoryTabBean
import com.lorvevia.ergedd.data.GameDataBean
import com.lorvevia.ergedd.data.HistoryAlbum
import com.lorvevia.ergedd.data.LocalDatabaseHelper
import com.lorvevia.ergedd.data.RequestUIState
import com.lorvevia.ergedd.data.StudyDurationDataBean
import com.lorvevia.ergedd.data.StudyPlan
import com.lorvevia.ergedd.data.TempleteData
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.event.CheckFreeVipEvent
import com.lorvevia.ergedd.event.AlbumsDeletedEvent
import com.lorvevia.ergedd.event.ConfigChangeEvent
import com.lorvevia.ergedd.event.VideoReportEvent
import com.lorvevia.ergedd.event.VisibilityEvent
import com.lorvevia.ergedd.router.UrlRouter
import com.lorvevia.ergedd.track.TrackParams
import com.lorvevia.ergedd.ui.base.UIBaseFragment
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity
import com.lorvevia.ergedd.ui.phone.activity.ExchangeCodeActivity
import com.lorvevia.ergedd.ui.phone.activity.PathListActivity
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity
import com.lorvevia.ergedd.ui.phone.activity.SelectBabyAgeActivity
import com.lorvevia.ergedd.ui.phone.activity.StudyDruationActivity
import com.lorvevia.ergedd.ui.phone.activity.VideoAlbumActivity
import com.lorvevia.ergedd.ui.phone.adapter.HomeStudyDurationListAdapter
import com.lorvevia.ergedd.ui.phone.adapter.HostoryRecordListAdapter
import com.lorvevia.ergedd.ui.phone.adapter.StudyPlanAdapter
import com.lorvevia.ergedd.ui.phone.adapter.StudyPlanRecommondAdapter
import com.lorvevia.ergedd.ui.phone.adapter.TopCategoryAdapter
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5
import com.lorvevia.ergedd.util.ChannelUtils
import com.lorvevia.ergedd.util.ConfigUtils
import com.lorvevia.ergedd.util.DateUtils2
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.LoginUtils
import com.lorvevia.ergedd.util.SimpleObserver
import com.lorvevia.ergedd.util.Utility
import com.lorvevia.ergedd.view.CommonTextView
import com.lorvevia.ergedd.view.freevip.FreeVipManager
import com.lorvevia.track.TrackSdk
import com.brironix.ergedd.api.ApiClientV2
import com.brironix.ergedd.api.service.AlbumService
import de.greenrobot.event.EventBus
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections

/**
 * 首页-学习 Tab 页面
 */
class StudyFragment : UIBaseFragment() {

    companion object {
        @JvmField
        var dataArgKey = "PARMS_DATA"

        @JvmField
        var indexArgKey = "PARMS_INDEX"
    }

    // 视图相关
    private var categoryRecycler: RecyclerView? = null
    /**
     * The main vertical list of study plans. showRecyclerState, showEmptyState and
     * showNetworkErrorState switch its visibility.
     */
    private var studyPlanRecycler: RecyclerView? = null
    private var loadingBar: ProgressBar? = null
    /**
     * One error layout serves both the empty state and the network error state; errorText and
     * errorImage are swapped to tell them apart.
     */
    private var errorLayout: LinearLayout? = null
    private var errorText: CommonTextView? = null
    private var errorImage: ImageView? = null
    private var scrollView: NestedScrollView? = null
    private var historyCategoryLayout: RelativeLayout? = null
    private var historyRecycler: RecyclerView? = null
    /**
     * Holds the horizontal recommendation row. updateStudyPlanRecommend hides it when studyPlans
     * is null or empty.
     */
    var studyPlanLayout: LinearLayout? = null
    private var recommendRecycler: RecyclerView? = null
    private var studyPlanHeader: LinearLayout? = null
    /**
     * Shows either today's minutes from updateTodayDuration or the logged-out text set by
     * loadDefaultDuration.
     */
    var durationText: TextView? = null
    var studyDurationLayout: RelativeLayout? = null
    private var durationRecycler: RecyclerView? = null

    // 适配器
    private val studyPlanAdapter = StudyPlanAdapter()
    private val topCategoryAdapter = TopCategoryAdapter()
    private var historyAdapter = HostoryRecordListAdapter()
    private var durationAdapter = HomeStudyDurationListAdapter()
    // 各模块加载状态
    private val studyPlanState = RequestUIState()
    private val topCategoryState = RequestUIState()
    private val albumState = RequestUIState()
    private val historyState = RequestUIState()
    private val durationState = RequestUIState()

    // 游戏相关
    private var gamesStatus: String? = null
    private var gamesIndex = 0
    private var gamesData: String? = null
    private var gamesList: List<GameDataBean> = ArrayList()

    // Tab 和标签页参数
    private var tabId = 0
    private var tabName: String? = null
    private var isDefaultTab = false
    /**
     * Recommendation banners from the tab argument, shown by updateStudyPlanRecommend.
     */
    var studyPlans: List<BannerData>? = null
    /**
     * Banner, tag and star blocks from the tab argument, each with a rank. buildStudyPlanList
     * sorts them in place and inserts them among the plan rows.
     */
    private var templeteList: ArrayList<TempleteData>? = null

    // 分页参数 - 专辑
    private var albumPage = 1
    private var noMoreAlbums = false

    // 其他标志
    private var needExchangeCode = false
    /**
     * Stops a second local history query from starting while one is still running; every observer
     * callback clears it.
     */
    private var isLoadingLocal = false
    /**
     * Taken from the index argument. Any value other than 0 hides the category icons and the
     * history row, and their loaders return early.
     */
    var tabType = 0
    private val logTag = "study"

    // 分页参数 - 历史记录
    private var historyPage = 1
    private var noMoreHistory = false

    /**
     * Opens the study time screen, or the login flow when logged out.
     */
    private fun onStudyDurationClick(view: View?) {
        openStudyTimeActivity()
    }

    /**
     * The repeat-click guard runs first, so a quick double tap cannot start the path list twice.
     */
    private fun onStudyPlanHeaderClick(v: View?) {
        Utility.preventRepeatClick(v)
        PathListActivity.start(hostActivity)
    }


    /**
     * Bottom of the page is detected when scrollY equals content height minus viewport height. For
     * example, with a 3000 px child in an 1800 px view it fires at scrollY 1200. Only a
     * non-refresh album load is started, so the current page counter carries on.
     */
    private fun onScrollChanged(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight && !noMoreAlbums && !albumState.isLoading) {
            val gradeCode = Preferences.getInstance(AppContext.getApplication()).gradeCode
            loadAlbums(false, gradeCode)
        }
    }

    /**
     * Picks a route by scheme. Exchange-code schemes need a logged-in user. AI chat schemes need
     * login only on the channel matched below. Every other scheme opens directly.
     */
    private fun onCategoryClick(position: Int, view: View?) {
        val id = (topCategoryAdapter.items[position] as Category).id
        val name = (topCategoryAdapter.items[position] as Category).name
        val scheme = (topCategoryAdapter.items[position] as Category).scheme
        // 如果需要兑换码
        if (!TextUtils.isEmpty(scheme) && scheme.orEmpty().contains("/home/exchangeCode")) {
            if (Utility.isLoggedIn()) {
                openCategory(id, name, scheme, position)
            } else {
                needExchangeCode = true
                startAccountBinding()
            }
        } else if (!TextUtils.isEmpty(scheme) &&
            (scheme.orEmpty().contains("/home/ai/onechat") || scheme.orEmpty().contains("/home/ai/chat"))
        ) {
            // The login requirement for AI chat holds only when the distribution channel string
            // contains the marker checked here; other channels open chat without login.
            val channel = ChannelUtils.getChannel()
            if (!TextUtils.isEmpty(channel) && channel.orEmpty().contains("huawei")) {
                if (Utility.isLoggedIn()) {
                    openCategory(id, name, scheme, position)
                } else {
                    startAccountBinding()
                }
            } else {
                openCategory(id, name, scheme, position)
            }
        } else {
            openCategory(id, name, scheme, position)
        }
    }

    /**
     * When prtionPos is outside the plan list, the album opens with id -1 and an empty name. The
     * tracking letter is the position plus 97 as a char, so 0 gives 'a' and 2 gives 'c'.
     */
    private fun onStudyPlanMoreClick(prtionPos: Int, view: View?) {
        var pageIndex = -1
        var category: String? = ""
        var isUserGame = false
        if (studyPlanAdapter.plans != null && studyPlanAdapter.plans!!.size > prtionPos) {
            pageIndex = studyPlanAdapter.plans!![prtionPos].id
            category = studyPlanAdapter.plans!![prtionPos].name
            isUserGame = studyPlanAdapter.plans!![prtionPos].show_game
        }
        openVideoAlbum(pageIndex, category, isUserGame)
        val c = (prtionPos + 97).toChar()
        TrackSdk.onEvent("home_show", "home_click", null, "${c}_0", "sort", "catalog_${pageIndex}_$category", null)
        TrackParams.lastView = "sort"
        TrackParams.sortCode = c
        TrackParams.position = 0
        TrackParams.tabName = getString(R.string.baby_song_watch)
    }

    /**
     * 加载本地历史专辑
     */
    private fun loadLocalAlbums(e: ObservableEmitter<List<Album>>) {
        try {
            val albumList = LocalDatabaseHelper.getHelper().albumsDao.queryBuilder()
                .orderBy("update_at", false)
                .query()
            if (albumList.isEmpty()) {
                e.onError(Throwable())
            } else {
                e.onNext(albumList)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            e.onNext(ArrayList())
        }
        e.onComplete()
    }

    /**
     * 构建完整的学习计划列表
     */
    private fun buildStudyPlanList(studyPlanList: List<StudyPlan>): List<StudyPlan> {
        val newStudyPlanList: MutableList<StudyPlan> = ArrayList()

        newStudyPlanList.addAll(studyPlanList)

        if (gamesList.isNotEmpty()) {
            // A negative config index is clamped so the game row goes first instead of making add
            // throw.
            if (gamesIndex<0){
                gamesIndex=0
            }
            // An index past the end appends the game row, because add at an index greater than
            // size would throw.
            if (gamesIndex>=newStudyPlanList.size){
                val studyPlan = StudyPlan()
                studyPlan.other_template_type = 1
                studyPlan.gameListBean = this@StudyFragment.gamesList
                newStudyPlanList.add( studyPlan)
            }else{
                val studyPlan = StudyPlan()
                studyPlan.other_template_type = 1
                studyPlan.gameListBean = this@StudyFragment.gamesList
                newStudyPlanList.add(gamesIndex, studyPlan
                )
            }

        }

        if (templeteList != null) {
            if (templeteList!!.size > 0) {
                // Sorts the field's list in place by TempleteData's own ordering, so blocks are
                // inserted in that order.
                Collections.sort(templeteList)
                for (templeteData in templeteList!!) {
                    // A rank larger than the current row count cannot be inserted, so the block is
                    // appended instead.
                    if (templeteData.rank > newStudyPlanList.size) {
                        val studyPlan = StudyPlan()
                        studyPlan.other_template_type = templeteData.other_template_type

                        // Template types 2, 3 and 4 match the banner, tag and star blocks built in
                        // bindViews. Any other type yields a row with no data list set.
                        if (templeteData.other_template_type == 2) {
                            studyPlan.bannerDataList = templeteData.templete_data
                        } else if (templeteData.other_template_type == 3) {
                            studyPlan.tagsDataList = templeteData.templete_data
                        } else if (templeteData.other_template_type == 4) {
                            studyPlan.starsDataList = templeteData.templete_data
                        }

                        newStudyPlanList.add(studyPlan)
                    }else{
                        val studyPlan = StudyPlan()
                        studyPlan.other_template_type = templeteData.other_template_type
                        if (templeteData.other_template_type == 2) {
                            studyPlan.bannerDataList = templeteData.templete_data
                        } else if (templeteData.other_template_type == 3) {
                            studyPlan.tagsDataList = templeteData.templete_data
                        } else if (templeteData.other_template_type == 4) {
                            studyPlan.starsDataList = templeteData.templete_data
                        }
                        // Rank is treated as 1-based, so rank 1 goes to index 0. A rank of 0 or
                        // below is also clamped to index 0.
                        newStudyPlanList.add(
                            if (templeteData.rank - 1 >= 0) templeteData.rank - 1 else 0,
                            studyPlan,
                        )
                    }
                }
            }
        }

        return newStudyPlanList
    }

    /**
     * Starts the login flow after a pre-login check. A failed check opens phone number
     * verification and a successful one opens the login screen. Both get the same numeric code
     * that the CheckFreeVipEvent handler compares against.
     */
    private fun startAccountBinding() {
        TrackParams.locationName = "setting_bindaccount"
        LoginUtils.checkPreLogin(object : LoginUtils.LoginCallback {
            override fun onFailed(msg: String) {
                Log.e(logTag, "启动授权页再预登录-预登录失败 msg$msg")
                PhoneNumberVerifyActivity.startWithParams(
                    hostActivity,
                    0, 23717116, false
                )
            }

            override fun onSuccess() {
                Log.d(logTag, "启动授权页再预登录-预登录成功")
                ELoginActivity.startLoginWithOptions(hostActivity, 0, 23717116, false)
            }
        })
    }

    /**
     * The scheme is routed first, then tracked. AI chat schemes are logged with a tab label, other
     * schemes with a catalog label. Positions are recorded 1-based.
     */
    private fun openCategory(categoryId: Int, categoryName: String?, scheme: String?, position: Int) {
        UrlRouter.openUrl(scheme)
        if (!TextUtils.isEmpty(scheme) && (scheme.orEmpty().contains("/home/ai/onechat") || scheme.orEmpty().contains("/home/ai/chat"))) {
            TrackSdk.onEvent("home_show", "home_click", "tab_" + tabId + "_" + TrackParams.truncate(tabName), (position + 1).toString(), "aichat", categoryName, null)
        } else {
            TrackSdk.onEvent("home_show", "home_click", null, (position + 1).toString(), "diamond", "catalog_" + categoryId + "_" + categoryName,null)
        }
        TrackParams.lastView = "diamond"
        TrackParams.position = position + 1
        TrackParams.level = tabId
        TrackParams.itemId = tabName ?: ""
        TrackParams.tabName = getString(R.string.baby_song_watch)
    }

    /**
     * 判断是否需要加载数据
     */
    private val isPendingLoad: Boolean
        get() = !studyPlanState.isLoading && !studyPlanState.isLoaded

    /**
     * 初始化游戏配置
     */
    private fun initGame(gamesStatus: String?, gamesIndex: Int?, gamesData: String?) {

        if (!isDefaultTab){
            return
        }

        if ("1" == gamesStatus && !TextUtils.isEmpty(gamesData)) {
            try {
                val gson = Gson()
                val typeOfT = object : TypeToken<List<GameDataBean?>?>() {}.type
                val gameList = gson.fromJson<List<GameDataBean>>(gamesData, typeOfT)
                val newGameList = removeGameTransitPages(gameList!!)
                this.gamesList = newGameList
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads the recommendation adapter back from recommendRecycler, so bindViews must have run
     * first.
     */
    private fun updateStudyPlanRecommend() {
        val studyPlans = studyPlans
        if (studyPlans == null || studyPlans.isEmpty()) {
            studyPlanLayout?.visibility = View.GONE
        } else {
            val adapter = recommendRecycler?.adapter as StudyPlanRecommondAdapter?
            adapter?.updateData(studyPlans, tabId, tabName)
            studyPlanLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Passes the tab and category to the album screen. showGame comes from the plan's show_game
     * flag.
     */
    private fun openVideoAlbum(categoryId: Int, categoryName: String?, showGame: Boolean) {
        val intent = Intent(requireContext(), VideoAlbumActivity::class.java)
        intent.putExtra("PARAMS_TAB_ID", tabId)
        intent.putExtra("PARAMS_TAB_NAME", tabName)
        intent.putExtra("PARAMS_CATEGORY_ID", categoryId)
        intent.putExtra("PARAMS_CATEGORY_NAME", categoryName)
        intent.putExtra("PARAMS_CATEGORY_SHOW_GAME", showGame)
        requireContext().startActivity(intent)
    }

    /**
     * 加载学习计划
     */
    private fun loadStudyPlans(refresh: Boolean, gradeCode: String) {
        if (studyPlanState.isLoading) {
            return
        }

        if (!refresh && studyPlanState.isLoaded) {
            return
        }

        studyPlanState.setLoading(true)
        studyPlanState.setLoaded(false)

        val service = ApiClientV2.create(AlbumService::class.java)
        val call = service.getCategoriesWithAlbums(gradeCode, tabId)

        call.enqueue(object : BaseApiListener<List<StudyPlan>>() {
            override fun onApiSuccess(data: List<StudyPlan>?) {
                handleStudyPlans(data)
            }

            override fun onApiFailure(t: ApiErrorMessage?) {
                studyPlanState.setLoading(false)
                showNetworkError()
            }
        })
    }

    /**
     * 处理学习计划响应
     */
    private fun handleStudyPlans(studyPlanList: List<StudyPlan>?) {
        studyPlanState.setLoading(false)

        if (studyPlanList.isNullOrEmpty()) {
            showEmptyState()
            return
        }

        studyPlanState.setLoaded(true)
        studyPlanAdapter.setData(lifecycle, buildStudyPlanList(studyPlanList), tabId, tabName, "v3")
        showRecyclerState()
    }

    /**
     * 加载本地历史观看记录
     */
    private fun loadLocalHistory() {
        if (tabType != 0) {
            historyCategoryLayout?.visibility = View.GONE
            return
        }

        if (isLoadingLocal) {
            return
        }

        isLoadingLocal = true

        Observable.create { e: ObservableEmitter<List<Album>> ->
            loadLocalAlbums(e)
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SimpleObserver<List<Album>>() {
                override fun onNext(albumList: List<Album>) {
                    isLoadingLocal = false

                    if (albumList.size > 0) {
                        historyAdapter.setAlbums(albumList)
                        historyCategoryLayout?.visibility = View.VISIBLE
                    } else {
                        historyCategoryLayout?.visibility = View.GONE
                    }
                }

                override fun onError(e: Throwable) {
                    isLoadingLocal = false
                    historyCategoryLayout?.visibility = View.GONE
                }

                override fun onComplete() {
                    isLoadingLocal = false
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * 加载默认学习时长
     */
    private fun loadDefaultDuration() {
        try {
            durationText?.setText(R.string.study_duration_home_no_login)
            val gson = Gson()
            val typeOfT = object : TypeToken<List<StudyDurationDataBean?>?>() {}.type
            val dataList = gson.fromJson<List<StudyDurationDataBean>>(Utility.DEFAULT_STUDY_DATA, typeOfT)
            durationAdapter.setItems(dataList!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加载配置参数
     */
    private fun loadConfig() {
        AppConfig.defaultValue = ConfigUtils.getStringConfig("v3_vip_free_switch", "0")
        AppConfig.followUpBannerUrl = ConfigUtils.getStringConfig("v3_follow_course_banner", "")
        AppConfig.wordRecordSeconds = ConfigUtils.getIntConfig("v2_follow_course_word_duration", 3)
        AppConfig.sentenceRecordSeconds = ConfigUtils.getIntConfig("v2_follow_course_sentence_duration", 5)
        gamesStatus = ConfigUtils.getStringConfig("v3_games_status", "0")
        gamesIndex = ConfigUtils.getIntConfig("v3_games_index", 0)
        gamesData = ConfigUtils.getStringConfig("v3_games_data", "")
        initGame(gamesStatus, gamesIndex, gamesData)
    }

    /**
     * 加载顶部分类
     */
    private fun loadCategories(refresh: Boolean, gradeCode: String) {
        if (tabType != 0) {
            categoryRecycler?.visibility = View.GONE
            return
        } else {
            categoryRecycler?.visibility = View.VISIBLE
        }

        if (topCategoryState.isLoading) {
            return
        }

        if (!refresh && topCategoryState.isLoaded) {
            return
        }

        topCategoryState.setLoading(true)
        topCategoryState.setLoaded(false)

        val service = ApiClientV2.create(AlbumService::class.java)
        val call = service.getHomeIcons(tabId, gradeCode)

        call.enqueue(object : BaseApiListener<List<Category>>() {
            override fun onApiSuccess(data: List<Category>?) {
                topCategoryState.setLoading(false)

                if (data.isNullOrEmpty()) {
                    onApiFailure(null)
                    return
                }

                topCategoryState.setLoaded(true)

                // When practice entries are hidden, categories whose scheme contains the practice
                // route are removed before display.
                val filteredCategories = removePracticeCategories(data)
                topCategoryAdapter.updateItems(filteredCategories)
            }

            override fun onApiFailure(t: ApiErrorMessage?) {
                topCategoryState.setLoading(false)
            }
        })
    }

    /**
     * 刷新数据
     */
    fun refreshData(refresh: Boolean = true) {
        if (Utility.isLoggedIn()) {
            loadDuration()
            loadHistory(refresh)
        } else {
            loadDefaultDuration()
            loadLocalHistory()
        }

        val gradeCode = Preferences.getInstance(AppContext.getApplication()).gradeCode
        loadConfig()
        loadCategories(refresh, gradeCode)
        loadStudyPlans(refresh, gradeCode)
        loadAlbums(refresh, gradeCode)
    }

    /**
     * 显示网络错误
     */
    private fun showNetworkError() {
        if (isPendingLoad) {
            showNetworkErrorState()
        }
    }

    /**
     * 加载历史观看记录
     */
    private fun loadHistory(refresh: Boolean) {
        if (historyState.isLoading) {
            return
        }

        if (!refresh && historyState.isLoaded && historyPage == 1) {
            return
        }

        historyState.setLoading(true)
        historyState.setLoaded(false)

        // Only a refresh resets the page. Paging forward relies on the history scroll listener
        // having already advanced historyPage.
        if (refresh) {
            historyPage = 1
            noMoreHistory = false
        }

        val service = ApiClientV2.create(AlbumService::class.java)
        val call = service.getHistoryAlbums(historyPage, 20)

        call.enqueue(object : BaseApiListener<List<HistoryAlbum>>() {
            override fun onApiSuccess(data: List<HistoryAlbum>?) {
                handleHistory(data, refresh)
            }

            override fun onApiFailure(t: ApiErrorMessage?) {
                historyState.setLoading(false)
                if (!refresh) historyPage--
                historyCategoryLayout?.visibility = View.GONE
            }
        })
    }

    /**
     * 处理历史观看记录响应
     */
    private fun handleHistory(historyAlbums: List<HistoryAlbum>?, refresh: Boolean) {
        historyState.setLoading(false)

        if (historyAlbums.isNullOrEmpty()) {
            historyCategoryLayout?.visibility = View.GONE
            return
        }

        if (historyAlbums.size < 20) {
            noMoreHistory = true
        }

        historyState.setLoaded(true)

        if (!refresh && historyAdapter.itemCount != 0) {
            historyAdapter.appendHistoryAlbums(historyAlbums)
        } else {
            historyAdapter.setHistoryAlbums(historyAlbums)
        }

        historyCategoryLayout?.visibility = View.VISIBLE
    }

    /**
     * 加载专辑课程
     */
    private fun loadAlbums(refresh: Boolean, gradeCode: String) {
        if (albumState.isLoading) {
            return
        }

        albumState.setLoading(true)
        albumState.setLoaded(false)

        if (refresh) {
            albumPage = 1
            noMoreAlbums = false
        }

        val service = ApiClientV2.create(AlbumService::class.java)
        val vipCount = ConfigUtils.getIntConfig("vc_scp_albums", -1)

        val call = service.getCategoryAlbums(
            0, albumPage, 20,
            if (User.isVip() && vipCount != -1 && ConfigUtils.getIntConfig("vc_scp_albums", -1) <= Preferences.getInstance(requireContext()).vipVideoPlayCount) 0 else 1,
            gradeCode, "v2", tabId
        )

        call.enqueue(object : BaseApiListener<List<Album>>() {
            override fun onApiSuccess(data: List<Album>?) {
                // Old extra albums are cleared only after a refresh succeeds, so a failed refresh
                // keeps the previous albums on screen.
                if (refresh) {
                    studyPlanAdapter.setExtraAlbums(ArrayList<Album>())
                }
                handleAlbums(data)
            }

            override fun onApiFailure(t: ApiErrorMessage?) {
                albumState.setLoading(false)
            }
        })
    }

    /**
     * 处理专辑课程响应
     */
    private fun handleAlbums(albums: List<Album>?) {
        albumState.setLoading(false)

        // albumPage advances on every successful response, including an empty one. A page shorter
        // than 20, or null, marks the end for onScrollChanged.
        albumPage++

        if (albums == null || albums.size < 20) {
            noMoreAlbums = true
        }

        if (albums.isNullOrEmpty()) {
            return
        }

        albumState.setLoaded(true)

        if (studyPlanAdapter.getExtraAlbumList().isEmpty()) {
            studyPlanAdapter.setExtraAlbums(albums)
        } else {
            studyPlanAdapter.appendExtraAlbums(albums)
        }
    }

    /**
     * 加载学习统计时长
     */
    private fun loadDuration() {
        if (durationState.isLoading) {
            return
        }

        durationState.setLoading(true)
        durationState.setLoaded(false)

        val service = ApiClientV2.create(AlbumService::class.java)
        val today = DateUtils2.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd")
        val call = service.getStudyStats("week", today)

        call.enqueue(object : BaseApiListener<List<StudyDurationDataBean>>() {
            override fun onApiSuccess(data: List<StudyDurationDataBean>?) {
                handleDuration(data)
            }

            override fun onApiFailure(t: ApiErrorMessage?) {
                durationState.setLoading(false)
                loadDefaultDuration()
            }
        })
    }

    /**
     * 处理学习统计时长响应
     */
    private fun handleDuration(dataList: List<StudyDurationDataBean>?) {
        durationState.setLoading(false)

        if (dataList.isNullOrEmpty()) {
            loadDefaultDuration()
            return
        }

        durationState.setLoaded(true)
        updateTodayDuration(dataList)
        durationAdapter.setItems(dataList)
    }

    /**
     * 更新今日学习时长显示
     */
    private fun updateTodayDuration(dataList: List<StudyDurationDataBean>) {
        var todayDurationSecond: Long = 0

        // 从列表中找到今日数据
        for (data in dataList) {
            if (data != null && data.isIs_today) {
                todayDurationSecond = data.value
            }
        }

        var todayDurationMinute = 0

        // 将秒转换为分钟
        if (todayDurationSecond > 0) {
            todayDurationMinute = (if (todayDurationSecond % 60 == 0L) {
                todayDurationSecond / 60
            } else {
                todayDurationSecond / 60 + 1
            }).toInt()
        }

        // Keeps any positive number of seconds at one minute or more.
        if (todayDurationSecond > 0 && todayDurationMinute <= 0) {
            todayDurationMinute = 1
        }

        durationText?.let {
            it.text = String.format(
                getString(R.string.study_duration_home_title),
                todayDurationMinute
            )
        }
    }

    /**
     * 显示列表状态
     */
    private fun showRecyclerState() {
        errorLayout?.visibility = View.GONE
        loadingBar?.visibility = View.GONE
        (loadingBar?.parent as View?)?.visibility = View.GONE
        studyPlanRecycler?.visibility = View.VISIBLE
    }

    /**
     * 显示空数据状态
     */
    private fun showEmptyState() {
        errorText?.setText(R.string.data_empty)
        errorImage?.setImageResource(R.drawable.empty_data)
        errorLayout?.visibility = View.VISIBLE
        loadingBar?.visibility = View.GONE
        (loadingBar?.parent as View?)?.visibility = View.GONE
        studyPlanRecycler?.visibility = View.GONE
    }

    override fun onLazyAfterView() {
        super.onLazyAfterView()
    }

    /**
     * 显示网络错误状态
     */
    private fun showNetworkErrorState() {
        errorText?.setText(R.string.network_error)
        errorImage?.setImageResource(R.drawable.error_network)
        errorLayout?.visibility = View.VISIBLE
        loadingBar?.visibility = View.GONE
        (loadingBar?.parent as View?)?.visibility = View.GONE
        studyPlanRecycler?.visibility = View.GONE
    }

    /**
     * 显示加载状态
     */
    private fun showLoadingState() {
        errorLayout?.visibility = View.GONE
        loadingBar?.visibility = View.VISIBLE
        (loadingBar?.parent as View?)?.visibility = View.VISIBLE
    }

    /**
     * Sends three tracking events each time the tab becomes visible. The summary joins user id,
     * grade, baby age, today's time and total time with underscores. Logged-in time comes from the
     * user's text fields, with 0 minutes when empty, and logged-out time from stored durations.
     * lastView is passed only when it is one of the listed values.
     */
    override fun onVisible() {
        super.onVisible()

        TrackSdk.onEvent("home_show",
            "tab.show",
            TrackParams.getGradeCode2(),
            "parent.mode", null, "tab_" + tabId + "_" + TrackParams.truncate(tabName), null)

        TrackParams.subSource = "home_show"

        val gradeCode = Preferences.getInstance(AppContext.getApplication()).gradeCode
        val gradeCode2 = if (gradeCode.isNullOrEmpty()) "null" else gradeCode

        val todayTime = if (Utility.isLoggedIn()) {
            val str = User.current.today_study_hours_text
            if (str.isNullOrEmpty()) {
                "0" + AppContext.getApplication().getString(R.string.min)
            } else {
                str
            }
        } else {
            Utility.formatStudyTime(Preferences.getInstance(requireContext()).todayStudyDuration)
        }

        val studyTime = if (Utility.isLoggedIn()) {
            val str = User.current.study_hours_text
            if (str.isNullOrEmpty()) "0" + AppContext.getApplication().getString(R.string.min) else str
        } else {
            Utility.formatStudyTime(Preferences.getInstance(requireContext()).totalStudyDuration)
        }
        val babyAge = Preferences.getInstance(AppContext.getApplication()).babyAge
        
        TrackSdk.onEvent("home_show",
            "home_show_all",
            (User.getCurrent()?.id ?: "null")+"_" + gradeCode2+"_"+babyAge+"_"+todayTime+"_"+studyTime, null,
            if (TrackParams.lastView in arrayOf("home", "mine", "catalog",
                    "list_audio", "player_video",
                    "gradetab")) TrackParams.lastView else null)

        val trackPath = if (!Utility.isLoggedIn()) {
            "notlogin"
        } else if (User.isVip()) {
            "login_vip"
        } else {
            "login_notvip"
        }
        // For logged-in non-VIP users, an empty expiry date gives "free" or "vip" from
        // is_free_vip, and any expiry date gives "expried". VIP users get "free" or "vip".
        val trackPath2 = if (!Utility.isLoggedIn()) null else if (!User.isVip()) {
            if (User.current.vip_expire_date.isNullOrEmpty()) {
                if(User.current.is_free_vip){
                    "free"
                }else{
                    "vip"
                }
            }
            else "expried"
        } else if (User.current.is_free_vip) {
            "free"
        }else{
            "vip"
        }

        // Days left is 1 plus whole days until expiry, with truncating division. Example: 2.5 days
        // left gives "3" and half a day past expiry gives "1".
        val lastVipDays = if (!Utility.isLoggedIn() || !User.isVip()) null
            else (1 + (TimeUtils.string2Millis(User.current.vip_expire_date, "yyyy-MM-dd") - System.currentTimeMillis()) / (24 * 60 * 60 * 1000)).toString()
        val vipStatus = if (!Utility.isLoggedIn()) null else User.current.id

        TrackSdk.onEvent("home_show",
            "login_type",
            trackPath, trackPath2, lastVipDays, vipStatus, null)
    }

    /**
     * Sets Glide's memory category on the shared Glide instance and registers for EventBus, whose
     * onEventMainThread methods here receive events on the main thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Glide.get(hostActivity).setMemoryCategory(MemoryCategory.HIGH)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters only when registered, which avoids the error EventBus raises for an unknown
     * subscriber.
     */
    override fun onDestroy() {
        needExchangeCode = false
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Opens the pending exchange code screen first, then reloads the whole tab with the loading
     * state shown.
     */
    fun onEventMainThread(event: VisibilityEvent) {
        if (needExchangeCode) {
            needExchangeCode = false
            ExchangeCodeActivity.start(hostActivity)
        }
        initData()
    }


    /**
     * Large screens get the horizontal layout. Both layouts must contain every view id looked up
     * in bindViews.
     */
    override fun getLayoutId(): Int {
        return if (DeviceUtils.isLargeScreen(hostActivity)) {
            R.layout.fragment_study_horizontal
        } else {
            R.layout.fragment_study
        }
    }

    /**
     * 初始化数据加载
     */
    override fun initData() {
        showLoadingState()
        updateStudyPlanRecommend()
        refreshData()
    }

    /**
     * Passes the host activity's launch data on to the child main screen, records that the main
     * page should show child mode, and then finishes the host.
     */
    private fun enterChildMode() {
        TrackSdk.onEvent("home_show",
            "home_click",
            "tab_" + TrackParams.level + "_" + TrackParams.truncate(TrackParams.itemId), null, "child.mode")
        var uri: Uri? = null
        try {
            uri = hostActivity.intent.data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Preferences.getInstance(hostActivity).setMainPageShowChildMode(true)
        ChildMainActivity.launch(hostActivity, uri)
        hostActivity.finish()
    }
    /**
     * 打开学习时长页面
     */
    private fun openStudyTimeActivity() {
        TrackSdk.onEvent("home_show",
            "home_click",
            "tab_" + tabId + "_" + TrackParams.truncate(tabName), "0", "studytime")
        TrackParams.lastView = "home"
        if (Utility.isLoggedIn()) {
            StudyDruationActivity.start(hostActivity)
        } else {
            startAccountBinding()
        }
    }

    /**
     * Builds templeteList from the banner, tag and star lists in the argument, using types 2, 3
     * and 4 and each list's rank; empty lists add no block. It then binds every view and adapter
     * and wires all listeners. requireArguments throws if the fragment was created without
     * arguments.
     */
    override fun bindViews(containerView: View) {
        // 获取传递的数据
        val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getSerializable(dataArgKey, CategoryTabBean::class.java)
        } else {
            requireArguments().getSerializable(dataArgKey) as CategoryTabBean
        }
        tabType = requireArguments().getInt(indexArgKey)

        if (data != null) {
            tabId = data.id
            tabName = data.name
            isDefaultTab = data.isIs_default

            templeteList = ArrayList()

            val bannerDataList = data.banners
            val bannerRank = data.banner_rank
            if (bannerDataList != null && bannerDataList.size > 0) {
                val bannerData = TempleteData()
                bannerData.templete_data = bannerDataList
                bannerData.rank = bannerRank
                bannerData.other_template_type = 2
                templeteList?.add(bannerData)
            }

            val tagsDataList = data.tags
            val tagRank = data.tag_rank
            if (tagsDataList != null && tagsDataList.size > 0) {
                val tagsData = TempleteData()
                tagsData.templete_data = tagsDataList
                tagsData.rank = tagRank
                tagsData.other_template_type = 3
                templeteList?.add(tagsData)
            }

            val starsDataList = data.stars
            studyPlans = data.study_plans
            val starRank = data.star_rank
            if (starsDataList != null && starsDataList.size > 0) {
                val starsData = TempleteData()
                starsData.templete_data = starsDataList
                starsData.rank = starRank
                starsData.other_template_type = 4
                templeteList?.add(starsData)
            }
        }

        // 绑定视图
        durationText = containerView.findViewById(R.id.study_duration_text)
        studyDurationLayout = containerView.findViewById(R.id.study_duration_layout)
        studyDurationLayout?.setOnClickListener { v -> onStudyDurationClick(v) }

        durationRecycler = containerView.findViewById(R.id.rcy_study_duration)
        val durationLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        durationRecycler?.layoutManager = durationLayoutManager
        durationRecycler?.adapter = durationAdapter
        // Any tap on a duration item opens the same study time screen as the header.
        durationAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(v: View?, any: Any?, viewPos: Int, pos: Int) {
                onDurationItemClick(v, any as StudyDurationDataBean, viewPos, pos)
            }

            fun onDurationItemClick(v: View?, data: StudyDurationDataBean, viewPos: Int, pos: Int) {
                Utility.preventRepeatClick(v)
                openStudyTimeActivity()
            }
        })

        historyCategoryLayout = containerView.findViewById(R.id.history_record_category_layout)
        historyRecycler = containerView.findViewById(R.id.rcy_history_record)
        val historyLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        historyRecycler?.layoutManager = historyLayoutManager
        historyRecycler?.adapter = historyAdapter
        // Pages history only when the row is scrolled right to its end, the user is logged in,
        // more pages exist and no request is running.
        historyRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (historyAdapter.itemCount != 0 && Utility.isLoggedIn() && !noMoreHistory && !historyState.isLoading
                    && !recyclerView.canScrollHorizontally(1) && dx > 0
                ) {
                    // historyPage is the history page counter and is advanced here, before the
                    // request is made.
                    historyPage++
                    loadHistory(false)
                }
            }
        })

        studyPlanLayout = containerView.findViewById(R.id.ll_study_plan)
        studyPlanHeader = containerView.findViewById(R.id.study_plan_header)
        studyPlanHeader?.setOnClickListener { v -> onStudyPlanHeaderClick(v) }

        recommendRecycler = containerView.findViewById(R.id.rcy_study_plan)
        recommendRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = StudyPlanRecommondAdapter()
        // If the study plan status preference is set, the app switches to child mode; otherwise
        // age selection opens first and the tab is recorded for tracking.
        adapter.itemClickListener = object : ItemClickListener {
            override fun onItemClick(v: View?, any: Any?, viewPos: Int, pos: Int) {
                onRecommendItemClick(v, any as BannerData, viewPos, pos)
            }

            fun onRecommendItemClick(v: View?, data: BannerData, viewPos: Int, pos: Int) {
                Utility.preventRepeatClick(v)
                if (Preferences.getInstance(AppContext.getApplication()).isEnterStudyPlanStatus) {
                    enterChildMode()
                }else{
                    SelectBabyAgeActivity.startForNewUser(requireContext(), true)
                    TrackParams.level = tabId
                    TrackParams.itemId = tabName ?: ""
                }
            }
        }
        recommendRecycler?.adapter = adapter
        studyPlanRecycler = containerView.findViewById(R.id.rcyStudyPlan)
        scrollView = containerView.findViewById(R.id.scroll_view)
        // Passes every scroll change to onScrollChanged, which decides when to page in albums.
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
        })
        categoryRecycler = containerView.findViewById(R.id.rcyCategory)
        categoryRecycler?.layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)
        categoryRecycler?.adapter = topCategoryAdapter

        val layoutManager = LinearLayoutManager(requireContext())
        studyPlanRecycler?.layoutManager = layoutManager
        studyPlanRecycler?.adapter = studyPlanAdapter

        loadingBar = containerView.findViewById(R.id.pbar_network_error_loading)
        errorLayout = containerView.findViewById(R.id.img_network_error_layout)
        errorText = containerView.findViewById(R.id.text_network_error)
        errorImage = containerView.findViewById(R.id.img_network_error_default)

        // 设置分类点击监听
        topCategoryAdapter.listener = ViewClickListener { position, view ->
            onCategoryClick(position, view)
        }
        // 设置历史记录点击监听
        historyAdapter.setHistoryClickListener(object : ItemClickListener {
            override fun onItemClick(v: View?, any: Any?, viewPos: Int, pos: Int) {
                val data = any as HistoryAlbum
                onHistoryItemClick(v, data, viewPos, pos)
            }

            fun onHistoryItemClick(v: View?, data: HistoryAlbum, viewPos: Int, pos: Int) {
                Utility.preventRepeatClick(v)
                UrlRouter.openUrl("hlerge://app.example/home/video?videoId=" + data.last_video_id + "&albumId=" + data.album_id + "&start_at=" + data.last_video_at)
                val event = "videoalbum_" + data.album_id + "_" + data.album_name
                val c = (viewPos + 97).toChar()
                TrackSdk.onEvent("home_show", "home_click", null, (c.toString() + "_" + (pos + 1)), "sort", event, null)
                var pageIndex = -1
                var category = ""
                if (studyPlanAdapter.plans != null && studyPlanAdapter.plans!!.size > viewPos) {
                    pageIndex = studyPlanAdapter.plans!![viewPos].id
                    category = studyPlanAdapter.plans!![viewPos].name
                }
                TrackParams.lastView = "sort"
                TrackParams.pageIndex = pageIndex
                TrackParams.category = category
                TrackParams.sortCode = c
                TrackParams.position = pos + 1
                TrackParams.level = tabId
                TrackParams.itemId = if (tabName != null) tabName!! else ""
                TrackParams.tabName = getString(R.string.baby_song_watch)
            }
        })
        // Local album taps open the audio screen for type 2 and the video player for any other
        // type, then record the same tracking fields as history taps.
        historyAdapter.setAlbumClickListener(object : ItemClickListener {
            override fun onItemClick(v: View?, any: Any?, viewPos: Int, pos: Int) {
                onAlbumItemClick(v, any as Album, viewPos, pos)
            }

            fun onAlbumItemClick(v: View?, data: Album, pos: Int, posc: Int) {
                val event: String = if (data.type == 2) {
                    val intent = Intent(requireContext(), AudiosActivity::class.java)
                    intent.putExtra("KEY_ALBUM", data)
                    requireContext().startActivity(intent)
                    "audioalbum"
                } else {
                    VideoPlayerActivityV5.start3(requireContext(), data)
                    "videoalbum"
                }
                val event2 = "${event}_${data.id}_${data.name}"
                val c = (pos + 97).toChar()
                TrackSdk.onEvent("home_show", "home_click", null, (c.toString() + "_" + (posc + 1)), "sort", event2, null)
                var pageIndex = -1
                var category = ""
                if (studyPlanAdapter.plans != null && studyPlanAdapter.plans!!.size > pos) {
                    pageIndex = studyPlanAdapter.plans!![pos].id
                    category = studyPlanAdapter.plans!![pos].name
                }
                TrackParams.lastView = "sort"
                TrackParams.pageIndex = pageIndex
                TrackParams.category = category
                TrackParams.sortCode = c
                TrackParams.position = posc + 1
                TrackParams.level = tabId
                TrackParams.itemId = if (tabName != null) tabName!! else ""
                TrackParams.tabName = getString(R.string.baby_song_watch)
            }
        })
        // Album taps in the plan list follow the same rule: type 2 opens audio and other types
        // open video. pos selects the tracking letter and the plan whose id and name are recorded.
        studyPlanAdapter.itemClickListener = object : AlbumItemClickListener {
            override fun onAlbumClick(v: View?, data: Album, pos: Int, posc: Int) {
                val event: String = if (data.type == 2) {
                    val intent = Intent(requireContext(), AudiosActivity::class.java)
                    intent.putExtra("KEY_ALBUM", data)
                    requireContext().startActivity(intent)
                    "audioalbum"
                } else {
                    VideoPlayerActivityV5.start3(requireContext(), data)
                    "videoalbum"
                }
                val event2 = "${event}_${data.id}_${data.name}"
                val c = (pos + 97).toChar()
                TrackSdk.onEvent("home_show", "home_click", null, (c.toString() + "_" + (posc + 1)), "sort", event2, null)
                var pageIndex = -1
                var category = ""
                if (studyPlanAdapter.plans != null && studyPlanAdapter.plans!!.size > pos) {
                    pageIndex = studyPlanAdapter.plans!![pos].id
                    category = studyPlanAdapter.plans!![pos].name
                }
                TrackParams.lastView = "sort"
                TrackParams.pageIndex = pageIndex
                TrackParams.category = category
                TrackParams.sortCode = c
                TrackParams.position = posc + 1
                TrackParams.level = tabId
                TrackParams.itemId = if (tabName != null) tabName!! else ""
                TrackParams.tabName = getString(R.string.baby_song_watch)
            }
        }
        // Passes the section position to onStudyPlanMoreClick.
        studyPlanAdapter.moreClickListener = ViewClickListener { prtionPos, view ->
            onStudyPlanMoreClick(prtionPos, view)
        }
    }

    /**
     * 删除游戏中的过渡页面
     */
    private fun removeGameTransitPages(gameList: List<GameDataBean>): List<GameDataBean> {
        val result: MutableList<GameDataBean> = ArrayList(gameList)

        for (gameData in gameList) {
            if (gameData == null) {
                continue
            }

            val scheme = gameData.link

            if (TextUtils.isEmpty(scheme) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                continue
            }

            if (scheme.orEmpty().contains("gameTransitPage")) {
                result.remove(gameData)
            }
        }

        return result
    }

    /**
     * 删除分类中的练习入口
     */
    private fun removePracticeCategories(categories: List<Category>): List<Category> {
        val result: MutableList<Category> = ArrayList(categories)

        if (!Utility.isPracticeHidden()) {
            return result
        }

        for (category in categories) {
            if (category == null) {
                continue
            }

            val scheme = category.scheme

            if (TextUtils.isEmpty(scheme) || !scheme.orEmpty().contains("hlerge://app.example/home/practice")) {
                continue
            }

            result.remove(category)
        }

        return result
    }

    /**
     * A video report reloads history from page 1 when logged in, or from the local database
     * otherwise.
     */
    fun onEventMainThread(event: VideoReportEvent) {
        if (Utility.isLoggedIn()) {
            loadHistory(true)
        } else {
            loadLocalHistory()
        }
    }

    /**
     * A config change reloads the duration row, from the server or from the defaults depending on
     * login.
     */
    fun onEventMainThread(event: ConfigChangeEvent) {
        if (Utility.isLoggedIn()) {
            loadDuration()
        } else {
            loadDefaultDuration()
        }
    }

    /**
     * Only the code that startAccountBinding passes to the login screens triggers the free VIP
     * check.
     */
    fun onEventMainThread(event: CheckFreeVipEvent) {
        if (event.checkFreeVipCode == 23717116) {
            FreeVipManager.checkAndShow(hostActivity, true, null)
        }
    }

    /**
     * After albums are deleted, the history row is reloaded the same way as after a video report.
     */
    fun onEventMainThread(event: AlbumsDeletedEvent?) {
        if (Utility.isLoggedIn()) {
            loadHistory(true)
        } else {
            loadLocalHistory()
        }
    }
}
