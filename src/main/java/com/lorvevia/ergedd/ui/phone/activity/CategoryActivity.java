/*
 * Shows a filterable album catalogue: it loads the filter groups, uses the first option of each
 * group as the starting filter, and then loads matching albums 20 per page into a grid. Tapping an
 * option swaps in that option for its field and reloads from page 1, while scrolling to the bottom
 * of the scroll view asks for the next page. Shared state (currentPage, noMoreData,
 * selectedOptions, the two RequestUIState objects and albumRequestSeq) links the scroll listener,
 * the click handlers and the network callbacks. albumRequestSeq makes sure only the newest album
 * request changes the screen. initViews must run before any fetch, because the callbacks use the
 * adapters it creates.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CategoryData;
import com.lorvevia.ergedd.data.OptionData;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.CategoryAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.CategoryAlbumAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers this screen with ARouter under the path /home/category, so it can be opened by that
 * path.
 */
@Route(path = "/home/category")
public class CategoryActivity extends UIBaseActivity {
    //分类页页面
    private final String pageName = "category";

    @BindView(R.id.scroll_view)
    public NestedScrollView mScrollView;
    @BindView(R.id.category_list)
    public RecyclerView categoryList;
    @BindView(R.id.category_video_list)
    public RecyclerView videoList;


    /**
     * Loading spinner; showProgress and hideProgress also toggle its parent view, so the whole
     * loading area appears or disappears together.
     */
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;
    @BindView(R.id.img_network_error_default)
    public ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    public CommonTextView mErrorTextView;
    @BindView(R.id.title_network_error)
    public CommonTextView mErrorTitleView;

    private CategoryAdapter categoryAdapter;
    private CategoryAlbumAdapter albumAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * 1-based page of the album list. Scrolling to the bottom increments it before the request, a
     * failed scroll request decrements it again, and a new selection resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Set once a page comes back empty or shorter than 20 items, so the scroll listener stops
     * asking for more pages.
     */
    private boolean noMoreData = false;
    //当前专辑请求的序号,用于忽略过期的回调
    private int albumRequestSeq = 0;

    //分类请求状态
    private RequestUIState categoryRequestState = new RequestUIState();
    //专辑列表请求状态
    private RequestUIState albumRequestState = new RequestUIState();

    //每个分组取出排第一位的option组成一个待选的option列表,根据这个列表刷新专辑列表
    private List<OptionData> selectedOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens get the horizontal layout; the album grid below also uses 4 columns there
        // instead of 2.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_category_horizontal);
        } else {
            setContentView(R.layout.activity_cagegory);
        }
        // Binding has to follow setContentView, because the annotated fields are looked up in the
        // layout that was just set.
        ButterKnife.bind(this);

        setStatusBarAndNavigation();
        // The views and adapters are set up before the first request, because the request
        // callbacks write into the adapters.
        initViews();
        loadInitialData();
    }

    /**
     * 设置初始数据
     */
    private void loadInitialData() {
        showProgress();
        fetchCategories();
    }

    /**
     * 请求接口的参数
     */
    private Map buildParams(int page, int limit) {
        // Every value goes in as a String, for example {page: "1", limit: "20", plus one field ->
        // value pair per selected option}.
        Map params = new HashMap();
        params.put("page", page + "");
        params.put("limit", limit + "");
        // A later option with the same field overwrites an earlier one in the map. Null entries
        // are skipped.
        for (int i = 0; i < selectedOptions.size(); i++) {
            OptionData optionData = selectedOptions.get(i);
            if (optionData == null) {
                continue;
            }
            String field = optionData.getField();
            String value = optionData.getValue();
            params.put(field, value);
        }
        return params;
    }

    /**
     * 收集所有分组中的默认项目(第一个)作为筛选条件的初始值
     */
    private void collectDefaultOptions(List<CategoryData> categoryList) {
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>();
        }
        // The list is rebuilt from scratch, so any options chosen before a category reload are
        // dropped.
        selectedOptions.clear();
        for (int i = 0; i < categoryList.size(); i++) {
            CategoryData categoryData = categoryList.get(i);
            if (categoryData == null) {
                continue;
            }
            List<OptionData> optionList = categoryData.getOptions();
            if (optionList == null || optionList.size() == 0) {
                continue;
            }
            // Takes the first non-null option of each group and ignores the rest. A group with no
            // non-null option adds nothing.
            for (int j = 0; j < optionList.size(); j++) {
                OptionData data = optionList.get(j);
                if (data != null) {
                    selectedOptions.add(data);
                    break;
                }
            }
        }
    }

    private void hideContentForError() {
        mScrollView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // Hides the spinner's parent container too, not just the spinner.
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The activity starts with the loading area hidden; loadInitialData shows it right after
        // this returns.
        hideProgress();

        ImageView backView = findViewById(R.id.title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        CommonTextView titleView = findViewById(R.id.title_text);
        titleView.setText(R.string.category_title);

        CommonTextView subtitleView = findViewById(R.id.subtitle_text);
        subtitleView.setText(R.string.category_subtitle);
        subtitleView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams topParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        Utility.dp2px(50));
        setStatusMargin(topParams);

        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (albumAdapter.getItemCount() == 0) { // 空视图情况下,排除上拉加载更多
                    return;
                }
                // True only when the view sits exactly at the bottom. For example, with a content
                // height of 3000 px and a viewport of 1200 px, this fires at scrollY 1800.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (noMoreData) {
                        return;
                    }
                    if (albumRequestState.isLoading()) {
                        return;
                    }
                    // The page is advanced before the request. onApiFailure takes it back for
                    // scroll requests, so the same page is tried again on the next scroll.
                    currentPage++;
                    fetchAlbumsFor(false);
                }
            }
        });

        categoryAdapter = new CategoryAdapter();
        categoryAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position, int viewType) {
                handleItemClick(view, (OptionData) item, position, viewType);
            }

            public void handleItemClick(View view, OptionData optionData, int position, int viewType) {
                Utility.preventRepeatClick(view);
                //1.重置当前选中的选项
                setSelectedOption(optionData);
                //2.获取筛选过的专辑列表,刷新下面的专辑列表
                fetchAlbumsFor(true);
            }
        });
        // A vertical list of filter groups, with the options of each group drawn by
        // CategoryAdapter.
        linearLayoutManager = new LinearLayoutManager(this);
        categoryList.setLayoutManager(linearLayoutManager);
        categoryList.setAdapter(categoryAdapter);


        albumAdapter = new CategoryAlbumAdapter();
        albumAdapter.setListener(new AlbumItemClickListener() {
            @Override
            public void onAlbumClick(View view, Album album, int position, int viewType) {
                //视频和听故事的点击处理
                if (album.getType() == 2) {
                    // Albums of type 2 open AudiosActivity with the album passed under
                    // "KEY_ALBUM"; every other type goes to VideoPlayerActivityV5.
                    Intent intent = new Intent(mActivity, AudiosActivity.class);
                    intent.putExtra("KEY_ALBUM", album);
                    startActivity(intent);
                } else {
                    VideoPlayerActivityV5.startForAlbum(mActivity, album);
                }
            }
        });
        // The album grid has 4 columns on large screens and 2 otherwise.
        gridLayoutManager = new GridLayoutManager(this, DeviceUtils.isLargeScreen(this) ? 4 : 2);
        videoList.setLayoutManager(gridLayoutManager);
        videoList.setAdapter(albumAdapter);
    }

    /**
     * 根据筛选条件，获取专辑列表
     */
    private void fetchAlbumsFor(boolean isFromSelect) {
        // Only one scroll-triggered page loads at a time. A selection made while a page is loading
        // starts a new request, and the older response is ignored.
        if (!isFromSelect && albumRequestState.isLoading()) {
            return;
        }
        // Marks the album request as busy. The scroll listener and the guard above read this flag
        // to block overlapping page loads.
        albumRequestState.setLoading(true);
        albumRequestState.setLoaded(false);
        if (isFromSelect) { //从筛选调整过来的,页码重置
            currentPage = 1;
            noMoreData = false;
        }
        // Each call takes a new number, and both callbacks compare it with the latest one. For
        // example, if request 3 is still pending when a tap starts request 4, the reply to 3 is
        // dropped.
        final int requestSeq = ++albumRequestSeq;
        // The limit of 20 here matches the short-page check in onListLoaded; change both together.
        Api.getVideoService().filterAlbums(this.buildParams(currentPage, 20)).enqueue(new BaseApiListener<List<Album>>() {
            @Override
            public void onApiSuccess(List<Album> videoList) {
                onListLoaded(videoList);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // A reply from an older request leaves the loading flag and the page alone,
                // because the newer request now owns them.
                if (requestSeq != albumRequestSeq) {
                    return;
                }
                albumRequestState.setLoading(false);
                // Only scroll requests advanced the page, so only they step it back. For example,
                // a failed load of page 3 returns currentPage to 2.
                if (!isFromSelect) {
                    currentPage--;
                }
                hideProgress();
                try {
                    String message = error.getMessage();
                    ToastUtil.showCenterToast(message);

                    // The full error layout replaces the content only when no albums are on
                    // screen. Otherwise the toast is the only feedback and the list stays.
                    if (albumAdapter.getItemCount() == 0) {
                        hideContentForError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void onListLoaded(List<Album> albumList) {
                if (requestSeq != albumRequestSeq) {
                    return;
                }
                hideProgress();
                albumRequestState.setLoading(false);
                if ((albumList == null || albumList.size() == 0)
                        && (isFromSelect || albumAdapter.getItemCount() == 0)) { //首次加载或重新筛选后没有数据
                    noMoreData = true;
                    showEmptyStateView();
                    return;
                }
                // A page with fewer than 20 items is treated as the last one. For example, 12
                // results set noMoreData but are still shown.
                if (albumList == null || albumList.size() < 20) {
                    noMoreData = true;
                }

                // An empty later page, when albums are already shown, ends paging and leaves the
                // current list as it is.
                if (albumList == null || albumList.isEmpty()) {
                    return;
                }
                albumRequestState.setLoaded(true);
                if (!isFromSelect && albumAdapter.getItemCount() != 0) { // 不是重新选取的数据
                    // Scroll pages are appended. A new selection, or a first page while the list
                    // is empty, replaces the whole list.
                    albumAdapter.appendItems(albumList);
                } else {
                    albumAdapter.replaceItems(albumList);
                }
                showContentView();
            }
        });
    }

    private void fetchCategories() {
        // Ignores a second call while the filter groups are still loading.
        if (categoryRequestState.isLoading()) {
            return;
        }
        categoryRequestState.setLoading(true);
        categoryRequestState.setLoaded(false);

        Api.getVideoService().getFilterOptions().enqueue(new BaseApiListener<List<CategoryData>>() {
            @Override
            public void onApiSuccess(List<CategoryData> result) {
                onListLoaded(result);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                categoryRequestState.setLoading(false);
                hideProgress();
                try {
                    String message = error.getMessage();
                    ToastUtil.showCenterToast(message);
                    hideContentForError();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void onListLoaded(List<CategoryData> categoryList) {
                hideProgress();
                categoryRequestState.setLoading(false);
                // Shows the error view only when there are no groups and no albums on screen yet.
                if ((categoryList == null || categoryList.size() == 0) && !(albumAdapter.getItemCount() != 0)) {
                    showErrorStateView();
                    return;
                }
                if (categoryList == null || categoryList.isEmpty()) {
                    return;
                }
                categoryRequestState.setLoaded(true);
                // The default options are collected before fetchAlbumsFor, because buildParams
                // reads selectedOptions to form the first album query.
                categoryAdapter.replaceItems(categoryList);
                //收集所有的默认项目
                collectDefaultOptions(categoryList);
                fetchAlbumsFor(true);
            }
        });
    }

    private void showEmptyStateView() {
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.VISIBLE);
        mErrorTitleView.setText(R.string.category_empty_title);
        mErrorTextView.setText(R.string.category_empty_desc);
        mErrorImageView.setImageResource(R.drawable.category_empty);
        // Keeps the scroll view and the filter list visible and hides only the grid, so the user
        // can pick a different filter from the empty state.
        mScrollView.setVisibility(View.VISIBLE);
        videoList.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
    }

    private void showErrorStateView() {
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.GONE);
        mErrorTextView.setText(R.string.category_empty_title);
        mErrorImageView.setImageResource(R.drawable.category_empty);
        // Unlike the empty state, this hides the whole scroll view, since there are no filters to
        // choose from.
        mScrollView.setVisibility(View.GONE);
    }

    private void showContentView() {
        mScrollView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setSelectedOption(OptionData optionData) {
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>();
        }
        // With nothing selected yet, the option is simply added.
        if (selectedOptions.size() == 0) {
            selectedOptions.add(optionData);
            return;
        }
        OptionData matched = null;
        for (int i = 0; i < selectedOptions.size(); i++) {
            OptionData data = selectedOptions.get(i);
            if (data == null) {
                continue;
            }
            // Options count as the same filter when their field strings are equal. A stored option
            // with an empty field is never replaced.
            String field = optionData.getField();
            String dataField = data.getField();
            if (TextUtils.isEmpty(dataField) || !dataField.equals(field)) {
                continue;
            }
            matched = data; //有找到相同的数据，则替换
            break;
        }

        if (matched != null) {
            // The old option for that field is removed and the new one is added at the end. For
            // example, [age, type] becomes [type, age'] after picking a new age.
            selectedOptions.remove(matched);
        }
        selectedOptions.add(optionData);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
