/*
 * Shows word-card categories as a horizontal header row and the cards of the selected category in
 * a five-column grid, fetched from the read service 20 at a time. onCreate binds the views and
 * calls startLoading, which fetches the category list, selects the first category and loads its
 * first page through loadVideos. Tapping a category reloads from page 1, and scrolling to the
 * bottom asks for the next page. The fields page, reachedEnd, categoryId and videoRequestState are
 * shared by the scroll listener and the network callbacks, and a card response is dropped unless
 * the state object it captured is still the current one. Tapping a card opens the detail screen
 * with every card loaded so far.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.CategoryWordCardBean;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.event.RecordScoredEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ChildMyWordCardAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.WordCardHeaderAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.brironix.ergedd.api.Api;

import java.util.List;

/**
 * Reached through start(), which passes no extras, so the first category always comes from the
 * server list.
 */
public class ChildWordCardActivity extends UIBaseActivity {

    final String TAG = "childMyWordCard";

    @BindView(R.id.category_header_list)
    RecyclerView category_header_list;
    @BindView(R.id.category_video_list)
    RecyclerView videoList;
    @BindView(R.id.pbar_network_error_loading)
    ProgressBar progressBar;
    @BindView(R.id.img_network_error_default)
    ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    CommonTextView mErrorTextView;
    @BindView(R.id.title_network_error)
    CommonTextView mErrorTitleView;
    @BindView(R.id.img_network_error_layout)
    LinearLayout errorLayout;

    WordCardHeaderAdapter headerAdapter;
    ChildMyWordCardAdapter videoAdapter;

    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;

    /**
     * One-based page of the latest card request. The scroll listener raises it before a next-page
     * request and it is lowered again if that request fails, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Set once a short or empty page arrives, which stops the scroll listener from asking for more
     * until a category reset clears it.
     */
    private boolean reachedEnd = false;
    /*
    记录正在拉取的页码，如果中间切换分类，这里会重新置1，一定要判断addOnScrolled时有更改时，才加载下一页数据
     */
    private final RequestUIState headerRequestState = new RequestUIState();
    /**
     * Replaced rather than reset on each category reset, so the callbacks can compare their
     * captured instance with this field to tell whether they are stale.
     */
    private RequestUIState videoRequestState = new RequestUIState();
    /**
     * Id of the selected category. It stays 0 until the category list arrives, and the scroll
     * listener loads nothing while it is not positive.
     */
    private int categoryId = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens get the horizontal layout. Both layouts must contain every view id bound
        // below, because each binding is required.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_child_word_card_horizontal);
        } else {
            setContentView(R.layout.activity_child_word_card);
        }
        // Must follow setContentView so that the bound ids can be found in the inflated layout.
        ButterKnife.bind(this);
        setFullScreen();
        initViews();
        startLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Starts with the spinner hidden; startLoading shows it again right after.
        hideProgress();
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        headerAdapter = new WordCardHeaderAdapter();
        headerAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object bean, int position, int from) {
                handleCategoryClick(view, (CategoryWordCardBean) bean, position, from);
            }

            private void handleCategoryClick(View view, CategoryWordCardBean bean, int position, int from) {
                Utility.handleViewClick(view);
                // Stores the tapped id in the shared field, so later next-page loads from the
                // scroll listener stay in this category.
                categoryId = bean.getId();
                loadVideos(categoryId, true);
            }
        });
        // Categories scroll sideways in a single row.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        category_header_list.setLayoutManager(linearLayoutManager);
        category_header_list.setAdapter(headerAdapter);


        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (videoAdapter.getItemCount() == 0) { //无数据时不加载下一页
                    return;
                }
                // Loads the next page only when a category is chosen, the last page has not been
                // reached, no card request is in flight, the grid cannot scroll further down and
                // the user is scrolling down. Example: with 20 cards from page 1, reaching the
                // bottom raises page to 2 and requests cards 21 to 40.
                if (categoryId > 0 && !reachedEnd && !videoRequestState.isLoading()
                        && !recyclerView.canScrollVertically(1) && dy > 0) {
                    page++;
                    loadVideos(categoryId, false);
                }
            }
        });
        videoAdapter = new ChildMyWordCardAdapter();
        videoAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object bean, int position, int from) {
                handleCardClick(view, (MyWordCard) bean, position, from);
            }

            private void handleCardClick(View view, MyWordCard bean, int position, int from) {
                // Hands the detail screen the full list of cards loaded so far, not just the
                // tapped card. An empty list opens nothing.
                List<MyWordCard> pageList = videoAdapter.items;
                if (pageList != null && pageList.size() > 0) {
                    ChildWordCardDetailActivity.launch(mActivity, pageList, from);
                }
            }
        });

        // Five cards per row, so one page of 20 cards fills four rows.
        gridLayoutManager = new GridLayoutManager(this, 5);
        videoList.setLayoutManager(gridLayoutManager);
        videoList.setAdapter(videoAdapter);
    }

    private void startLoading() {
        // The spinner stays visible until the category or card callbacks hide it.
        showProgress();
        loadCategories();

        //弹窗关闭后结束当前页面
        Utility.showDialogIfNeeded(mActivity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void loadCategories() {
        // Skips the call while a category request is already running, for example when a
        // RecordScoredEvent restarts loading in the middle of a request.
        if (headerRequestState.isLoading()) {
            return;
        }
        headerRequestState.setLoading(true);
        headerRequestState.setLoaded(false);
        // Fetches the categories in one request: page 1 with a page size of 999.
        Api.getReadService().getCategoryWordCards(1, 999).enqueue(new BaseApiListener<List<CategoryWordCardBean>>() {
            @Override
            public void onApiSuccess(List<CategoryWordCardBean> response) {
                onListLoaded(response);
            }

            protected void onListLoaded(List<CategoryWordCardBean> response) {
                hideProgress();
                headerRequestState.setLoading(false);
                // With no categories there is nothing to pick, so the empty state is shown with
                // the header hidden.
                if (response == null || response.size() == 0) {
                    showEmptyWithoutHeader();
                    return;
                }

                if (response.isEmpty()) {
                    return;
                }
                headerRequestState.setLoaded(true);
                headerAdapter.setCategories(response);
                // Selects the first category and loads its cards from page 1, after the header
                // adapter has been filled.
                categoryId = response.get(0).getId();
                loadVideos(categoryId, true);
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                // Clears the loading flag so that a later startLoading can retry.
                headerRequestState.setLoading(false);
                hideProgress();
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    // A category row that is already shown stays; the error layout appears only
                    // when there is none.
                    if (headerAdapter.getItemCount() == 0) {
                        showErrorLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadVideos(int categoryId, final boolean resetPage) {
        // Only one page request runs at a time. A next-page call made while loading is dropped; a
        // reset starts a new request and the result of the earlier one is ignored.
        if (resetPage) {
            // A fresh object makes the old request's captured state differ from this field, which
            // is how its callbacks detect that they are stale.
            videoRequestState = new RequestUIState();
        }
        // Only next-page calls can stop here, because after a reset the new state object is never
        // loading.
        if (!resetPage && videoRequestState.isLoading()) {
            return;
        }
        videoRequestState.setLoading(true);
        videoRequestState.setLoaded(false);
        // Captured by the callbacks below for the staleness check, so it must be taken after any
        // replacement above.
        final RequestUIState requestState = videoRequestState;
        // The page number is read when the request is built below, so it has to be reset before
        // that.
        if (resetPage) {
            reachedEnd = false;
            page = 1;
        }

        // Requests 20 cards of the current page. A page with fewer than 20 cards marks the end.
        Api.getReadService().getWordCardsByCategory(categoryId, page, 20).enqueue(new BaseApiListener<List<MyWordCard>>() {
            @Override
            public void onApiSuccess(List<MyWordCard> response) {
                onListLoaded(response);
            }

            protected void onListLoaded(List<MyWordCard> response) {
                // Drops the response if a category reset has replaced the state since this request
                // started.
                if (requestState != videoRequestState) {
                    return;
                }
                hideProgress();
                videoRequestState.setLoading(false);
                // An empty response on a reset or an empty grid means the category has no cards. The
                // header stays visible so another category can be picked.
                if ((response == null || response.size() == 0) && (resetPage || videoAdapter.getItemCount() == 0)) {
                    reachedEnd = true;
                    showEmptyWithHeader(); //处理空态
                    return;
                }
                // Example: 45 cards arrive as 20, 20 and 5; the third page holds 5, so reachedEnd
                // stops further requests. With exactly 40 cards, the third page comes back empty
                // and also sets it, and the grid is left as it is.
                if (response == null || response.size() < 20) {
                    reachedEnd = true;
                }

                if (response == null || response.isEmpty()) {
                    return;
                }
                videoRequestState.setLoaded(true);

                // A fresh category or an empty grid replaces the items; otherwise the page is
                // added after the cards already shown.
                if (resetPage || videoAdapter.getItemCount() == 0) {
                    videoAdapter.setCards(response);
                } else {
                    videoAdapter.appendCards(response);
                }
                // Also hides any empty or error layout left from an earlier category.
                showContent();
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                if (requestState != videoRequestState) {
                    return;
                }
                videoRequestState.setLoading(false);
                // Undoes the increment made by the scroll listener so that the next scroll retries
                // the same page; after a reset, page stays 1.
                if (!resetPage) {
                    page--;
                }
                hideProgress();
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    // Cards already on screen stay; only an empty grid gives way to the error
                    // layout.
                    if (videoAdapter.getItemCount() == 0) {
                        showErrorLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides both lists so that only the error layout shows. The callers hide the spinner.
     */
    private void showErrorLayout() {
        category_header_list.setVisibility(View.GONE);
        videoList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 列表请求有头部横向类别带有数据时
     */
    private void showEmptyWithHeader() {
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.VISIBLE);
        mErrorTitleView.setText(R.string.category_empty_title);
        mErrorImageView.setImageResource(R.drawable.category_empty);
        videoList.setVisibility(View.GONE);
        category_header_list.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the category request returns nothing, so the header is hidden along with the grid.
     */
    private void showEmptyWithoutHeader() {
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.VISIBLE);
        mErrorTitleView.setText(R.string.category_empty_title);
        mErrorImageView.setImageResource(R.drawable.category_empty);
        videoList.setVisibility(View.GONE);
        category_header_list.setVisibility(View.GONE);
    }

    /**
     * Shows both lists and hides the error layout once a card page has loaded.
     */
    private void showContent() {
        errorLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.VISIBLE);
        category_header_list.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bar's parent as well, so the whole loading container appears and not just the bar.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bar together with its parent container.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Reruns the whole start sequence on a RecordScoredEvent: the spinner, the category fetch
     * (skipped if one is already running) and the dialog check.
     */
    public void onEventMainThread(RecordScoredEvent event) {
        startLoading();
    }

    /**
     * Opens the screen with no extras. A null context is ignored.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ChildWordCardActivity.class);
        context.startActivity(intent);
    }
}
