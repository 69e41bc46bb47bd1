/*
 * Shows one category's word cards in a paged grid, with the category id and name passed in through
 * `start()` as Intent extras. `onCreate` picks a layout by device type and binds the views. It
 * then stores the id in a static field, builds the grid and its scroll listener, and requests page
 * 1. `fetchCards` asks the read service for one page. On success it gives the cards to the
 * adapter, marks the end of data on a short page, and switches between the grid and the
 * empty/error panel. On failure it rolls the page counter back. `uiState.isLoading()` blocks
 * overlapping requests, and `noMoreData` stops further paging.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.MyWordCardContentAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardClickListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.brironix.ergedd.api.Api;

import java.util.List;

public class WordCardDetailActivity extends UIBaseActivity {
    public final String pageName = "word_card_detail";

    @BindView(R.id.word_card_list)
    public RecyclerView wordCardList;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_default)
    public ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    public CommonTextView mErrorTextView;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;

    public MyWordCardContentAdapter adapter;
    /**
     * Static, so every instance shares it; each `onCreate` overwrites it, and the card click
     * listener reads it when opening the study screen.
     */
    public static int categoryId;
    public boolean paused = false;
    public boolean resumed = false;
    public GridLayoutManager layoutManager;
    /**
     * One-based page counter: reset to 1 on a clean load, raised before a next-page request,
     * lowered again if that request fails.
     */
    public int page = 1;
    /**
     * Set once a short or empty page arrives; after that the scroll listener never requests more.
     */
    public boolean noMoreData = false;
    public RequestUIState uiState = new RequestUIState();

    /**
     * Does nothing when context is null; `onCreate` reads the `categoryId` extra and `initViews`
     * reads the `categoryName` extra.
     */
    public static void start(Context context, int categoryId, String categoryName) {
        if (context != null) {
            Intent intent = new Intent(context, WordCardDetailActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("categoryName", categoryName);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same device check in `initViews` picks 6 grid columns instead of 3, so the layout
        // and column count change together.
        if (DeviceUtils.isTabletOrEnabled(this)) {
            setContentView(R.layout.activity_word_card_detail_horizontal);
        } else {
            setContentView(R.layout.activity_word_card_detail);
        }
        // Must run after `setContentView` so the bound views exist; `initViews` and the show/hide
        // methods use these fields.
        ButterKnife.bind(this);
        // Falls back to -1 when the extra is absent, and that value is then sent as the book id.
        categoryId = getIntent().getIntExtra("categoryId", -1);
        setStatusBarAndNavigation();
        initViews();
        loadFirstPage();
    }

    public final void loadFirstPage() {
        // Runs after `initViews`, which hides the progress bar, so the spinner is visible during
        // the first request.
        showProgress();
        fetchCards(true);
    }

    public final void initViews() {
        hideProgress();
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((CommonTextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("categoryName"));
        // Title bar height is 50dp converted to pixels.
        setStatusMargin(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50)));
        wordCardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The listener only fires on scroll, by which time `adapter` has been assigned
                // further down in this method.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                if (noMoreData || uiState.isLoading()) {
                    return;
                }
                // `canScrollVertically(1)` false means the list is at its bottom; requiring `dy >
                // 0` skips callbacks that arrive with no downward movement, such as layout passes.
                if (!recyclerView.canScrollVertically(1)) {
                    if (dy > 0)
                        fetchCards(false);
                }
            }
        });

        adapter = new MyWordCardContentAdapter();
        adapter.itemClickListener = new WordCardClickListener() {
            @Override
            public void onWordCardClick(View view, MyWordCard wordCard, int posCard, int posDetail) {
                Utility.onViewClicked(view);
                WordCardStudyActivity.start(mActivity, categoryId, posDetail);
            }
        };
        // A phone shows 3 columns, so a page of 20 cards fills 6 full rows and 2 cards of a
        // seventh.
        layoutManager = new GridLayoutManager(this, DeviceUtils.isTabletOrEnabled(this) ? 6 : 3);
        wordCardList.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) wordCardList.getItemAnimator()).setSupportsChangeAnimations(false);//去掉刷新动画
        wordCardList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
    }


    public final void fetchCards(boolean cleanData) {
        // A second call while a request is pending is dropped, including a clean reload.
        if (uiState.isLoading()) {
            return;
        }
        if (cleanData || !uiState.isLoading()) {
            uiState.setLoading(true);
            uiState.setLoaded(false);
            if (cleanData) {
                page = 1;
            } else {
                page++;
            }
            int bookId = categoryId;
            // Copied into a final local so the async callbacks can tell whether `page` was raised
            // for this request.
            final boolean nextPage = !cleanData;
            // AppConfig.wordCardPageSize is the page size. The end-of-data check below compares against
            // it.
            Api.getReadService().getReadCards(bookId, page, AppConfig.wordCardPageSize).enqueue(new BaseApiListener<List<MyWordCard>>() {
                @Override
                public void onApiSuccess(List<MyWordCard> responseData) {
                    onCardsLoaded(responseData);
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                    // Clears loading so a later scroll or call can request again, and steps
                    // page back so the failed page is requested again.
                    uiState.setLoading(false);
                    if (nextPage) {
                        page--;
                    }
                    hideProgress();
                    // Exceptions from showing the toast or the error panel are caught and printed,
                    // so the failure callback finishes.
                    try {
                        ToastUtil.showCenterToast(error.getMessage());
                        // Only an empty grid is swapped for the error panel; cards already loaded
                        // stay visible after a failed next page.
                        if (adapter.getItemCount() == 0) {
                            showNetworkError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                private void onCardsLoaded(final List<MyWordCard> target) {
                    hideProgress();
                    uiState.setLoading(false);
                    // An empty first page shows the empty panel. An empty later page falls
                    // through: the short-page check sets `noMoreData` and nothing is added.
                    if ((target == null || target.size() == 0) && adapter.getItemCount() == 0) {
                        noMoreData = true;
                        showEmpty();
                        return;
                    }
                    // A short page is the last one. With wordCardPageSize 20, a page of 12 sets
                    // noMoreData; a page of exactly 20 does not.
                    if (target == null || target.size() < AppConfig.wordCardPageSize) {
                        // 到底了
                        noMoreData = true;
                    }
                    if (target != null && !target.isEmpty()) {
                        uiState.setLoaded(true);
                        // The first batch goes through `replaceData`, and later batches go through
                        // `setData`; both pass the same second argument.
                        if (adapter.getItemCount() == 0) {
                            adapter.replaceData(target, 3);
                        } else {
                            adapter.setData(target, 3);
                        }
                        showCards();
                    }


                }

            });
        }
    }

    public final void showEmpty() {
        mErrorTextView.setText(R.string.word_card_detail_empty);
        mErrorImageView.setImageResource(R.drawable.word_card_empty);
        // Unlike `showEmpty`, this leaves the panel's image and text as they are, so it shows
        // whatever they hold.
        errorLayout.setVisibility(View.VISIBLE);
        wordCardList.setVisibility(View.GONE);
    }

    public final void showNetworkError() {
        wordCardList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

    }

    public final void showCards() {
        wordCardList.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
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
