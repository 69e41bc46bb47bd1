/*
 * Runs a search screen where the user types a query, sees remote suggestions while typing, taps a
 * past query or a suggestion, and browses album results in a paged grid. Every search path ends in
 * doSearch, which requests pages of 20 albums, saves the query to a locally stored history string
 * and hands the response to showAlbumList, appendAlbums or showEmptyResult. The show methods
 * switch which one of the history, suggestion, result, empty or error views is visible. Shared
 * flags (loading, isEnd, page, suggestEnabled, inResultPage, searchSource) coordinate paging, the
 * text watcher and the back button, and analytics events are sent at each step.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.SearchData;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.SearchAlbumResultAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.SearchRecommondAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AlbumItemClickListener;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.ReflowContainerView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends UIBaseActivity {
    
    @BindView(R.id.search_layout)
    public LinearLayout searchLayout;
    @BindView(R.id.title_back)
    public ImageView backBtn;
    @BindView(R.id.et_search)
    public CommonEditText etSearch;
    @BindView(R.id.search_clear)
    public LinearLayout clearLayout;
    @BindView(R.id.search_recommond_list)
    public RecyclerView recommondList;
    @BindView(R.id.rcy_album)
    public RecyclerView albumList;
    @BindView(R.id.search_empty_layout)
    public LinearLayout emptyLayout;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout mErrorView;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.local_search_del_layout)
    public LinearLayout deleteLocalSearchHistory;
    @BindView(R.id.search_history)
    public LinearLayout historySearchLayout;
    @BindView(R.id.local_history_record)
    public ReflowContainerView historyRecord;
    @BindView(R.id.title_layout)
    public RelativeLayout titleLayout;
    
    /**
     * Set in initViews and used by createHistoryItem, so refreshHistory must not run before
     * initViews.
     */
    public LayoutInflater inflater;
    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;
    public SearchRecommondAdapter recommondAdapter;
    public SearchAlbumResultAdapter albumResultAdapter;
    
    /**
     * Only looked up on large screens; setTitleMargin returns early on other devices, so it is
     * never used while null.
     */
    public RelativeLayout searchContentLayout;
    
    /**
     * Entries from the last split of the stored history, rebuilt by refreshHistory.
     */
    public String[] historyItems = new String[]{};
    
    /**
     * Next page to request; reset to 1 by a refreshing search and increased after each response
     * that has an album list.
     */
    public int page = 1;
    
    /**
     * Set when a page returns fewer than 20 albums, which stops scroll-triggered loading until a
     * refreshing search resets it.
     */
    public boolean isEnd = false;
    
    /**
     * Guards doSearch so only one request runs at a time; cleared in the success, failure and
     * exception paths.
     */
    public boolean loading = false;
    
    /**
     * One-shot switch: set false just before code calls setText on the search box, so the text
     * watcher skips one suggestion request and then turns it back on.
     */
    public boolean suggestEnabled = true;
    
    /**
     * True only after showAlbumList; decides whether back returns to the search home or closes the
     * screen.
     */
    public boolean inResultPage = false;
    
    /**
     * 0 for typed searches, 1 for suggestion taps, 2 for history taps; read by getSourceName for
     * analytics.
     */
    public int searchSource = 0;
    
    @Override
    public void onBackPressed() {
        handleBack();
    }
    
    /**
     * Adds a later page to the existing results without scrolling back to the top.
     */
    public final void appendAlbums(List<Album> items) {
        albumResultAdapter.addItems(items);
    }
    
    // History is one string of queries joined by "--", newest first.
    public final void saveHistory(String text) {
        // Java's split drops trailing empty strings, so a stored value like "cat--" yields the
        // single entry "cat".
        Preferences preferences = Preferences.getInstance(mActivity);
        String localSearchHistory = preferences.getLocalSearchHistory();
        if (!TextUtils.isEmpty(localSearchHistory)) {
            String[] split = localSearchHistory.split("--");
            boolean alreadySaved = false;
            for (String entry : split) {
                // A query that is already stored leaves the string unchanged, so it keeps its old
                // position rather than moving to the front.
                if (entry.equals(text)) {
                    alreadySaved = true;
                    break;
                }
            }
            if (!alreadySaved) {
                // Once at least five entries are stored, everything from the last "--" onward is
                // cut before the new query is prepended.
                if (split.length >= 5) {
                    localSearchHistory = localSearchHistory.substring(0, localSearchHistory.lastIndexOf("--"));
                }
                localSearchHistory = text + "--" + localSearchHistory;
            }
        } else {
            // A first query is stored with a trailing separator, e.g. "cat" becomes "cat--".
            localSearchHistory = text + "--";
        }
        preferences.setLocalSearchHistory(localSearchHistory);
    }
    
    /**
     * On the result page, back clears the query and returns to the history view instead of closing
     * the screen.
     */
    public final void handleBack() {
        if (inResultPage) {
            clickClear();
            showSearchHome();
        } else {
            finish();
        }
    }
    
    /**
     * Falls back to the hint when nothing is typed, matching the keyword doSearch uses, so
     * analytics report the query actually searched.
     */
    public final String getQueryText() {
        String text = etSearch.getText().toString();
        if (TextUtils.isEmpty(text)) {
            text = etSearch.getHint().toString();
        }
        return text.trim();
    }
    
    /**
     * Maps searchSource to its analytics label; any other value keeps the default "manual".
     */
    public final String getSourceName() {
        String module = "manual";
        switch (searchSource) {
            case 0:
                module = "manual";
                break;
            case 1:
                module = "think";
                break;
            case 2:
                module = "history";
                break;
        }
        return module;
    }
    
    /**
     * The network check comes before the loading guard, so an offline attempt shows the error view
     * and never sets loading.
     */
    public final void doSearch(boolean refresh) {
        if (!NetworkUtils.isConnected()) {
            showErrorState();
            return;
        }
        
        if (loading) {
            return;
        }
        
        loading = true;
        
        // A refresh starts again at page 1; a non-refresh call from the scroll listener requests
        // whatever page follows the last success.
        if (refresh) {
            page = 1;
            isEnd = false;
        }
        String keyword = etSearch.getText().toString();
        // An empty box searches the hint text; suggestEnabled is cleared first so writing the hint
        // into the box does not fetch suggestions.
        if (TextUtils.isEmpty(keyword)) {
            keyword = etSearch.getHint().toString().trim();
            suggestEnabled = false;
            etSearch.setText(keyword);
        }
        showLoading();
        etSearch.clearFocus();
        // Hides the clear button and the search panel and widens the title margin while results
        // load.
        setClearVisible(false);
        searchLayout.setVisibility(View.GONE);
        setTitleMargin(38);
        saveHistory(keyword);
        KeyboardUtils.hideSoftInput(etSearch);
        
        // Asks for 20 items per page; the same 20 is the threshold below which a page counts as
        // the last.
        Api.getVideoService().search(20, page, keyword).enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object response) {
                handleSearchData((SearchData) response);
            }
            
            // A failed page leaves page unchanged, so the next call requests the same page again.
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                hideLoading();
                loading = false;
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            
            void handleSearchData(SearchData data) {
                hideLoading();
                try {
                    loading = false;
                    if (data != null) {
                        List<Album> albums = data.getAlbums();
                        if (albums != null) {
                            // For example a page of 13 albums marks the end and the scroll
                            // listener stops loading more.
                            if (albums.size() < 20) {
                                isEnd = true;
                            }
                            page++;
                            // An empty adapter or a refresh replaces the grid and scrolls to the
                            // top; otherwise the page is appended.
                            if (albumResultAdapter.getItemCount() == 0 || refresh) {
                                showAlbumList(albums);
                            } else {
                                appendAlbums(albums);
                            }
                        } else {
                            // A missing album list on a later page is ignored and the earlier
                            // results stay visible.
                            if (albumResultAdapter.getItemCount() == 0 || refresh) {
                                showEmptyResult();
                            }
                        }
                    } else {
                        // A null response only shows the empty view when nothing is on screen yet;
                        // a refresh with old items keeps them.
                        if (albumResultAdapter.getItemCount() == 0) {
                            showEmptyResult();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    loading = false;
                }
            }
        });
        
    }
    
    /**
     * Hides the progress bar's parent container too, so any overlay around the spinner disappears
     * with it.
     */
    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }
    
    /**
     * Used when the query becomes empty; refreshHistory then shows the history view if any history
     * is stored.
     */
    public final void hideResults() {
        mErrorView.setVisibility(View.GONE);
        recommondList.setVisibility(View.GONE);
        refreshHistory();
    }
    
    /**
     * Clearing the adapter makes the next successful search go through showAlbumList rather than
     * appending.
     */
    public final void showSearchHome() {
        inResultPage = false;
        refreshHistory();
        searchLayout.setVisibility(View.VISIBLE);
        setTitleMargin(14);
        mErrorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recommondList.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        albumResultAdapter.clear();
    }
    
    /**
     * Sets the inflater before refreshHistory, which needs it to build the history views.
     */
    public final void initViews() {
        hideLoading();
        KeyboardUtils.showSoftInput(etSearch);
        inflater = LayoutInflater.from(this);
        refreshHistory();
    }
    
    /**
     * Rebuilds all history views from the stored string each time, so removeAllViews runs first to
     * avoid duplicates.
     */
    public final void refreshHistory() {
        Preferences preferences = Preferences.getInstance(mActivity);
        String localSearchHistory = preferences.getLocalSearchHistory();
        
        if (!TextUtils.isEmpty(localSearchHistory)) {
            showHistoryState();
            historyItems = localSearchHistory.split("--");
            historyRecord.removeAllViews();
            for (int i = 0; i < historyItems.length; i++) {
                View view = createHistoryItem(historyItems[i]);
                historyRecord.addView(view);
            }
        } else {
            // With no history only the history section is hidden; the other views keep their
            // visibility.
            historySearchLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Each history view searches its own text when tapped, with suggestEnabled cleared so setText
     * does not trigger a suggestion request.
     */
    public final View createHistoryItem(String text) {
        View view = inflater.inflate(R.layout.item_search_textview, null);
        TextView textView = view.findViewById(R.id.item_search_content);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                suggestEnabled = false;
                etSearch.setText(text);
                TrackSdk.onEvent("search", "search_click", "history", null, null, text, null);
                searchSource = 2;
                doSearch(true);
            }
        });
        textView.setText(text);
        return view;
    }
    
    @OnClick(R.id.title_back)
    public void clickBack() {
        handleBack();
    }
    
    /**
     * setText("") also fires the text watcher, which makes the same empty-query call; both calls
     * hide the results and the clear button.
     */
    @OnClick(R.id.search_clear)
    public void clickClear() {
        etSearch.setText("");
        onQueryChanged(false, "");
        
    }
    
    /**
     * Clears the stored history; the old views stay in historyRecord but hidden until
     * refreshHistory rebuilds them.
     */
    @OnClick(R.id.local_search_del_layout)
    public void clickDeleteLocalSearch() {
        Preferences.getInstance(mActivity).setLocalSearchHistory("");
        historySearchLayout.setVisibility(View.GONE);
    }
    
    @OnClick(R.id.title_search)
    public void clickSearch() {
        TrackSdk.onEvent("search", "search_click", "manual", null, null, getQueryText(), null);
        searchSource = 0;
        doSearch(true);
    }
    
    /**
     * Wires listeners and adapters; onCreate calls it after ButterKnife.bind and before initViews,
     * because the bound views and the adapters must exist first.
     */
    public final void setupViews() {
        
        if (DeviceUtils.isLargeScreen(this)) {
            searchContentLayout = findViewById(R.id.search_content_layout);
        }
        setTitleMargin(14);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides results and the clear button; any text asks for suggestions
                // unless suggestEnabled was just cleared.
                if (TextUtils.isEmpty(s)) {
                    onQueryChanged(false, s.toString());
                } else {
                    onQueryChanged(true, s.toString());
                }
            }
        });
        // Only IME_ACTION_DONE starts a search; returning false lets the editor's default handling
        // run as well.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                TrackSdk.onEvent("search", "search_click", "manual", null, null, getQueryText(), null);
                searchSource = 0;
                doSearch(true);
            }
            return false;
        });
        // Touching the box brings the search panel back with the narrow margin, and returning
        // false keeps normal focus and cursor handling.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchLayout.setVisibility(View.VISIBLE);
                setTitleMargin(14);
                if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                    setClearVisible(true);
                }
                return false;
            }
        });
        recommondAdapter = new SearchRecommondAdapter(this);
        // The tapped item's data is cast to CharSequence and written into the box, then searched
        // as a suggestion source.
        recommondAdapter.setListener(new ItemClickedListener() {
            @Override
            public void onItemClicked(View itemView, Object data, int position) {
                suggestEnabled = false;
                etSearch.setText((CharSequence) data);
                TrackSdk.onEvent("search", "search_click", "think", null, null, getQueryText(), null);
                searchSource = 1;
                doSearch(true);
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        recommondList.setLayoutManager(linearLayoutManager);
        recommondList.setAdapter(recommondAdapter);
        
        albumResultAdapter = new SearchAlbumResultAdapter();
        albumResultAdapter.setItemClickListener(new AlbumItemClickListener() {
            @Override
            public void onAlbumClick(View itemView, Album album, int categoryId, int cardIndex) {
                String title = "album.video";
                if (album.getType() == 2) {
                    title = "album.audio";
                    Intent intent = new Intent(mActivity, AudiosActivity.class);
                    intent.putExtra("KEY_ALBUM", album);
                    startActivity(intent);
                } else {
                    VideoPlayerActivityV5.start3(mActivity, album);
                }
                TrackSdk.onEvent("search", "search_result_click", getSourceName(), title,
                        album.getId() + "", getQueryText(), null);
                // Records where the user came from for later analytics: the card position is
                // one-based and the source tag is the current query.
                TrackParams.instance.setLastView("search");
                TrackParams.instance.setPosition(cardIndex + 1);
                TrackParams.instance.setModuleName(getSourceName());
                TrackParams.instance.setSourceTag(getQueryText());
            }
        });
        // Large screens show four columns, other devices two.
        gridLayoutManager = new GridLayoutManager(this, (DeviceUtils.isLargeScreen(this)) ? 4 : 2);
        albumList.setLayoutManager(gridLayoutManager);
        albumList.setAdapter(albumResultAdapter);
        albumList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (albumResultAdapter.getItemCount() == 0) {
                    return;
                }
                
                int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                int itemCount = gridLayoutManager.getItemCount();
                // Load the next page when scrolling down near the end of the list.
                if (!isEnd && !loading) {
                    // Loads more when scrolling down and the last visible item is within the last
                    // two positions; with 20 items, index 18 qualifies.
                    if (lastVisibleItemPosition >= itemCount - 2 && dy > 0) {
                        doSearch(false);
                    }
                }
            }
            
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // The title bar is 36dp tall, with a 30dp top margin when the reported status bar height
        // is zero or less and 10dp otherwise.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(mActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, Utility.dp2px(36));
        if (statusBarHeight <= 0) {
            layoutParams.topMargin = Utility.dp2px(30);
        } else {
            layoutParams.topMargin = Utility.dp2px(10);
        }
        titleLayout.setLayoutParams(layoutParams);
    }
    
    /**
     * Requests up to 10 suggestions for the text; failures are ignored and an empty or null list
     * leaves the current view unchanged.
     */
    public final void loadSuggestions(String text) {
        if (recommondAdapter != null) {
            recommondAdapter.setKeyword(text);
        }
        Api.getVideoService().getSearchTips(text, 10).enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object response) {
                handleSuggestions((List<String>) response);
            }
            
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
            
            }
            
            void handleSuggestions(List<String> suggestions) {
                try {
                    if (suggestions != null && suggestions.size() != 0) {
                        showSuggestionList(suggestions);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }
    
    public final void setClearVisible(boolean clear) {
        if (clear) {
            clearLayout.setVisibility(View.VISIBLE);
        } else {
            clearLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * A non-empty query re-enables suggestEnabled after skipping one request, so only the setText
     * made right after clearing it is skipped.
     */
    public final void onQueryChanged(boolean hasText, String text) {
        if (hasText) {
            if (suggestEnabled) {
                loadSuggestions(text);
            }
            if (!suggestEnabled) {
                suggestEnabled = true;
            }
            setClearVisible(true);
        } else {
            hideResults();
            setClearVisible(false);
        }
    }
    
    /**
     * Clears inResultPage, so back from the empty view closes the screen.
     */
    public final void showEmptyResult() {
        TrackSdk.onEvent("search", "search_result_show", getSourceName(), "empty", null, getQueryText(), null);
        
        inResultPage = false;
        mErrorView.setVisibility(View.GONE);
        recommondList.setVisibility(View.GONE);
        historySearchLayout.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }
    
    public final void showHistoryState() {
        inResultPage = false;
        historySearchLayout.setVisibility(View.VISIBLE);
        recommondList.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }
    
    public final void showErrorState() {
        hideLoading();
        inResultPage = false;
        mErrorView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        recommondList.setVisibility(View.GONE);
        albumList.setVisibility(View.GONE);
        historySearchLayout.setVisibility(View.GONE);
    }
    
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }
    
    /**
     * The string "header" is inserted ahead of the suggestions, so the adapter receives one more
     * item than the server returned.
     */
    public final void showSuggestionList(List<String> suggestions) {
        List<String> list = new ArrayList<>();
        list.add("header");
        list.addAll(suggestions);
        mErrorView.setVisibility(View.GONE);
        recommondList.setVisibility(View.VISIBLE);
        albumList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recommondAdapter.replaceItems(list);
        historySearchLayout.setVisibility(View.GONE);
    }
    
    /**
     * Sets inResultPage, replaces the grid contents and jumps to the top so a new query starts
     * from its first result.
     */
    public final void showAlbumList(List<Album> albums) {
    
        TrackSdk.onEvent("search", "search_result_show", getSourceName(), "full", null, getQueryText(), null);
    
        inResultPage = true;
        mErrorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        recommondList.setVisibility(View.GONE);
        albumList.setVisibility(View.VISIBLE);
        albumList.scrollToPosition(0);
        albumResultAdapter.setItems(albums);
        historySearchLayout.setVisibility(View.GONE);
    }
    
    /**
     * Only large screens use this; the offset in dp is the right margin between the query area and
     * the search panel, 38 while results load and 14 otherwise.
     */
    public final void setTitleMargin(int offset) {
        if (!DeviceUtils.isLargeScreen(this)) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, Utility.dp2px(offset), 0);
        // New params replace the old ones, so the layout rules that place the area between the
        // back button and the search panel must be added again each time.
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.search_layout);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.title_back);
        searchContentLayout.setLayoutParams(layoutParams);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens get the horizontal layout and explicit bar colours; the layout must be set
        // before ButterKnife.bind finds the views.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_search_horizontal);
            setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        } else {
            setContentView(R.layout.activity_search);
            setStatusBarAndNavigation();
        }
        ButterKnife.bind(this);
        setupViews();
        initViews();
    }
    
    /**
     * Hides the soft keyboard when the screen is destroyed, skipping this if binding never set the
     * search box.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (etSearch != null)
            KeyboardUtils.hideSoftInput(etSearch);
    }
    
    /**
     * Does nothing when given a null context.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent starter = new Intent(context, SearchActivity.class);
            context.startActivity(starter);
        }
    }
    
}
