/*
 * Shows a paged list of plan categories with their sheets, fetched 20 at a time from the read
 * service and rendered by a PathListAdapter in a vertical RecyclerView. onCreate binds the views,
 * builds the list and calls refresh, which loads page 1; scrolling past the bottom bumps the page
 * and loads the next one. A shared RequestUIState, the page counter and isLastPage gate every
 * load, so only one request runs at a time and loading stops once a short or empty page arrives.
 * Network results switch the screen between the list, an empty state and an error layout. Tapping
 * a sheet opens its level detail screen and records a tracking event.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.PlanListBean;
import com.lorvevia.ergedd.data.PlanSheetBean;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PathListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.List;

/**
 * 路径列表
 */
@Route(path = "/home/plan")
public class PathListActivity extends UIBaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate; these fields stay null until then, so views may only
     * be touched after binding.
     */
    @BindView(R.id.path_list)
    RecyclerView recyclerView;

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

    private final String pageName = "pathList";

    private LinearLayoutManager layoutManager;

    private PathListAdapter adapter;

    /**
     * One-based page of the next request; the scroll listener raises it before loading and the
     * failure callback lowers it again.
     */
    private int page = 1;

    /**
     * Set once a page comes back shorter than pageSize or empty; it stops scroll-triggered loads
     * until a refresh resets it.
     */
    private boolean isLastPage = false;
    /**
     * Its loading flag is the one guard against overlapping requests, checked both by the scroll
     * listener and by loadData.
     */
    private RequestUIState requestState;

    public PathListActivity() {
        this.requestState = new RequestUIState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_list);
        ButterKnife.bind(this);
        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        initViews();
        refresh();
    }

    /**
     * Shows the spinner before the first-page request; both the success and failure callbacks hide
     * it again.
     */
    private void refresh() {
        showProgress();
        loadData(true);
    }

    private void initViews() {
        // Starts with the spinner hidden so that only refresh decides when it appears.
        hideProgress();
        ImageView backBtn = findViewById(R.id.title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PathListActivity.this.onBackPressed();
            }
        });

        CommonTextView title = findViewById(R.id.title_text);
        title.setText(R.string.path_title);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(50));
        setStatusMargin(params);
        // The listener reads adapter, which is assigned further down in this method but before the
        // RecyclerView receives it, so it is set by the time any scroll event arrives.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter.getItemCount() == 0) {
                    return;
                }
                if (isLastPage || requestState.isLoading()) {
                    return;
                }
                // canScrollVertically(1) is false when the list cannot move further down; with dy
                // > 0 this means the user dragged into the bottom edge. For example, on page 1
                // with 20 rows and the last row fully shown, page becomes 2 and the next batch is
                // requested.
                final boolean enabled = recyclerView.canScrollVertically(1);
                if (!enabled && dy > 0) {
                    page++;
                    loadData(false);
                }
            }
        });
        adapter = new PathListAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, int position, int index) {
                // The adapter is expected to pass the clicked PlanSheetBean as obj; any other
                // object makes this cast throw ClassCastException.
                onSheetClick(view, (PlanSheetBean) obj, position, index);
            }

            public void onSheetClick(View view, PlanSheetBean sheetBean, int position, int index) {
                int id = sheetBean.getId();
                String name = sheetBean.getName();
                BabyLevelDetailActivity.start(PathListActivity.this.mActivity, id, name, false, false);
                // The event label joins the sheet id and the truncated name, e.g. id 42 gives
                // "42_" followed by TrackParams' truncation of the name.
                TrackSdk.onEvent("sheet", "sheet.center.click", null, null, null,
                        String.valueOf(id) + "_" + TrackParams.instance.truncate(name), null);
            }
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests one page from the read service; isRefresh resets paging to page 1, otherwise the
     * page set by the scroll listener is used. Returns at once if a request is already in flight.
     */
    private void loadData(final boolean isRefresh) {
        if (requestState.isLoading()) {
            return;
        }

        if (!isRefresh && requestState.isLoading()) {
            return;
        }
        // Marked as loading before the asynchronous call, so a scroll event during the request
        // cannot start another one.
        requestState.setLoading(true);
        requestState.setLoaded(false);
        final int pageSize = 20;
        // Page number sent with this request; a refresh forces both it and the field back to 1 and
        // clears isLastPage.
        int currentPage = page;
        if (isRefresh) {
            currentPage = page = 1;
            isLastPage = false;
        }

        Api.getReadService().getCategoryWithSheets(currentPage, pageSize).enqueue(new BaseApiListener<List<PlanListBean>>() {
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                requestState.setLoading(false);
                // Undoes the scroll listener's increment so the next bottom scroll retries the
                // same page; a refresh leaves page at 1.
                if (!isRefresh && page > 1) {
                    page--;
                }
                hideProgress();
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    // When the list already has rows they stay visible and only the toast appears;
                    // the error layout is shown only for an empty list.
                    if (adapter.getItemCount() == 0) {
                        showErrorLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiSuccess(List<PlanListBean> list) {
                handleList(list);
            }

            private void handleList(List<PlanListBean> sheetBeans) {
                hideProgress();
                requestState.setLoading(false);
                // A null or empty result on a refresh, or while the list is empty, means there is
                // nothing to show, so paging stops and the empty state is displayed.
                if ((sheetBeans == null || sheetBeans.size() == 0) && (isRefresh || adapter.getItemCount() == 0)) {
                    isLastPage = true;
                    showEmptyState();
                } else {
                    // A short page, e.g. 7 items against pageSize 20, is taken as the last one, so
                    // no further pages are requested.
                    if (sheetBeans == null || sheetBeans.size() < pageSize) {
                        isLastPage = true;
                    }
                    // An empty later page leaves the existing rows and the current view state
                    // untouched.
                    if (null == sheetBeans || sheetBeans.isEmpty()) {
                        return;
                    }
                    requestState.setLoaded(true);
                    // A refresh or the first data replaces the rows; later pages are appended
                    // after the existing ones.
                    if (isRefresh || adapter.getItemCount() == 0) {
                        adapter.replaceData(sheetBeans);
                    } else {
                        adapter.appendData(sheetBeans);
                    }
                    showContentState();
                }
            }
        });
    }

    /**
     * Reuses the error layout with its title hidden and an empty-state text and image in place.
     */
    private void showEmptyState() {
        errorLayout.setVisibility(View.VISIBLE);
        mErrorTitleView.setVisibility(View.GONE);
        mErrorTextView.setText(R.string.word_card_detail_empty);
        mErrorImageView.setImageResource(R.drawable.word_card_empty);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the error layout with whatever image and text it currently holds.
     */
    private void showErrorLayout() {
        recyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showContentState() {
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // The spinner's parent container is toggled as well, so the whole loading overlay appears
        // or disappears together.
        View parent = (View) progressBar.getParent();
        parent.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        View parent = (View) progressBar.getParent();
        parent.setVisibility(View.GONE);
    }

    /**
     * Launches the screen without extras; a null context does nothing.
     */
    public static void start(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, PathListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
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
