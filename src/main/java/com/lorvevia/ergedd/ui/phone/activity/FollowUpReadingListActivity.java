/*
 * Shows the list of reading topics. It fetches them, fills a vertical list under a banner, and on
 * a tap opens FollowUpReadingActivity for that topic, telling it whether the tapped row is the
 * last. An empty result or a failure shows the empty layout only when no rows are on screen yet,
 * so a failed refresh keeps the old list. ExitEvent and CoursePageEvent trigger a new fetch.
 * Returning after opening a topic sends a catalog tracking event.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.ReadDataBean;
import com.lorvevia.ergedd.event.CloseEvent2;
import com.lorvevia.ergedd.event.CoursePageEvent;
import com.lorvevia.ergedd.event.ExitEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ReadAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.List;

/**
 * The route path lets other pages open this one by path rather than by class.
 */
@Route(path = "/home/followUpReadingList")
public class FollowUpReadingListActivity extends UIBaseActivity {

    @BindView(R.id.top_bar)
    public View topBar;

    @BindView(R.id.title_text)
    public TextView titleTv;

    @BindView(R.id.course_banner)
    public ImageView bannerImage;

    @BindView(R.id.course_list)
    RecyclerView courseList;

    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    @BindView(R.id.img_network_error_layout)
    public LinearLayout mEmptyLayout;

    /**
     * Set when a topic is opened and cleared in onResume; it only decides whether a catalog event
     * is sent, and loads nothing.
     */
    private boolean needsRefresh = false;
    private ReadAdapter readAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_reading_list);
        setStatusBarAndNavigation(R.color.follow_up_reading_bg, R.color.white, R.color.white);
        ButterKnife.bind(this);
        initViews();
        loadData();
        TrackSdk.onEvent("course", "catalog_show", null, "1", "banner");
    }

    private void loadData() {
        showProgress();
        fetchReadList();
    }

    private void initViews() {
        hideProgress();
        ImageView backView = findViewById(R.id.title_back);
        backView.setImageResource(R.drawable.icon_vip_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The banner is loaded only when a URL is configured; otherwise the layout's own image
        // stays.
        if (!TextUtils.isEmpty(AppConfig.followUpBannerUrl)) {
            ImageLoader.loadImageWithPlaceholderRes(AppConfig.followUpBannerUrl, bannerImage, true, R.drawable.follow_up_read_top_bg);
        }
        readAdapter = new ReadAdapter(this);
        readAdapter.setListener(new ItemClickedListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                ReadDataBean bean = (ReadDataBean) item;
                if (bean != null) {
                    // The topic id, its video id and title, and the adapter position go to the
                    // reading page.
                    int itemId = bean.id;
                    int videoId = bean.video_id;
                    String videoTitle = bean.video_title;
                    openFollowUpReading(itemId, videoId, videoTitle, position);
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        courseList.setLayoutManager(manager);
        courseList.setAdapter(readAdapter);
    }

    private void fetchReadList() {
        Api.getReadService().getRepeatTopics().enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object object) {
                List<ReadDataBean> dataBeans = (List<ReadDataBean>) object;
                handleList(dataBeans);
            }

            private void handleList(List<ReadDataBean> dataBeans) {
                hideProgress();
                try {
                    // For example, a refresh that returns an empty list while 5 rows are shown
                    // changes nothing; only an empty adapter switches to the empty layout.
                    if ((dataBeans == null || dataBeans.size() == 0) && readAdapter.getItemCount() == 0) {
                        showEmptyState();
                        return;
                    }
                    // A non-empty result replaces all current rows and shows the list and the
                    // banner again.
                    if (dataBeans != null && dataBeans.size() > 0) {
                        showReadList(dataBeans);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                hideProgress();
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    // A failure toasts the message but keeps rows that are already shown.
                    if (readAdapter.getItemCount() == 0) {
                        showEmptyState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showReadList(List<ReadDataBean> dataBeans) {
        courseList.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        readAdapter.replaceItems(dataBeans);
    }

    private void showEmptyState() {
        courseList.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void openFollowUpReading(final int id, int videoId, String videoTitle, int position) {
        needsRefresh = true;
        // The last-item flag is true only for the final row; for example, with 6 rows, tapping
        // position 5 passes true.
        FollowUpReadingActivity.open(mActivity, id, videoId, videoTitle, (position == readAdapter.getItemCount() - 1), position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            // Sent only on the first resume after a topic was opened; the flag is then cleared.
            TrackSdk.onEvent("course", "catalog_show", null, "1", "course");
        }
        needsRefresh = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onEventMainThread(ExitEvent event) {
        if (readAdapter != null) {
            // The adapter check skips a fetch before initViews has run. This fetch shows no
            // spinner.
            fetchReadList();
        }
    }

    public void onEventMainThread(CoursePageEvent event) {
        if (readAdapter != null) {
            fetchReadList();
        }
    }

    /**
     * CloseEvent2 is received here but does nothing.
     */
    public void onEventMainThread(CloseEvent2 event) {
    }

    private void showProgress() {
        // The bar's parent is shown and hidden along with it.
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }
}
