/*
 * A banner carousel. It inflates a layout holding a BannerViewPager. bindBanners sizes the pager
 * to a 1005:543 band of the screen width, then configures it to auto-play and loop with indicators
 * and a remotely configured interval. It feeds the pager only the image URLs. A page click looks
 * up the BannerData at that position in the original list, records tracking state and opens the
 * banner's link. Every element of the raw list must be a BannerData, since each one is cast.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.SizeUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.BannerData;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.phone.adapter.BannerAdapter;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.banner.BannerViewPager;
import com.lorvevia.ergedd.view.banner.BaseBannerAdapter;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.track.TrackSdk;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout {

    public Context context;

    public BannerViewPager bannerPager = null;


    public BannerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        inflate(context, R.layout.banner_view_layout, this);

        bannerPager = findViewById(R.id.top_banner);

    }

    /**
     * A null or empty list returns before any sizing or adapter setup, leaving the pager as it
     * was.
     */
    public void bindBanners(Lifecycle lifecycle,
                            List banners, int level, String itemId) {
        if (banners == null || banners.size() == 0) {
            return;
        }
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);

        // Large screens size from the longer side and others from the shorter.
        if (DeviceUtils.isLargeScreen(context)) {
            screenWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
        } else {
            screenWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
        }

        // banner images are 1005:543
        int height = screenWidth * 543 / 1005;

        // E.g. a 1080px width gives a height of 1080 * 543 / 1005 = 583px, with a 36dp top margin.
        RelativeLayout.LayoutParams bannerPagerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        bannerPagerLayoutParams.setMargins(0, Utility.dp2px(36), 0, 0);
        bannerPager.setLayoutParams(bannerPagerLayoutParams);

        // Only image URLs go to the pager; the click listener reads title and link from banners by
        // the same index, so the two lists share one order.
        List<String> list = new ArrayList<>();
        for (Object data : banners) {
            BannerData bannerData = (BannerData) data;
            list.add(bannerData.getImage());
        }

        // Falls back to 8 when the config key "v2_banner_interval" has no value.
        int loopTime = ConfigUtils.INSTANCE.getIntConfig("v2_banner_interval", 8);

        BannerAdapter adapter = new BannerAdapter();
        bannerPager.setLifecycle(lifecycle)
                .setAutoPlay(true)
                .setCanLoop(true).setInterval(loopTime)
                .setIndicatorVisible(true)
                .setIndicatorDrawables(R.drawable.banner_indicator_normal, R.drawable.banner_indicator_checked)
                .setIndicatorSize(SizeUtils.dp2px(7.0F)).setAdapter(adapter)
                .setOnPageClickListener(new BaseBannerAdapter.OnPageClickListener() {
                    @Override
                    public void onPageClick(final int position) {
                        // position indexes banners directly, so an empty list or a null entry
                        // returns before any tracking or routing.
                        if (banners.isEmpty()) {
                            return;
                        }
                        BannerData bannerData = (BannerData) banners.get(position);
                        if (bannerData == null) {
                            return;
                        }
                        String name = bannerData.getTitle();

                        // The tab label joins the level and the truncated item id, and the event
                        // reports the position 1-based.
                        String tabParam = "tab_" + level + "_" + TrackParams.instance.truncate(itemId);
                        TrackSdk.onEvent("home_show", "home_click", tabParam, (position + 1) + "", "banner", name, null);
                        // The shared TrackParams are set to this banner's view, 1-based position,
                        // level and item id before the link is opened.
                        TrackParams.instance.setLastView("banner");
                        TrackParams.instance.setPosition(position + 1);
                        TrackParams.instance.setLevel(level);
                        TrackParams.instance.setItemId(itemId);
                        UrlRouter.openUrl(bannerData.getLink());

                    }
                }).create(list);

    }

}
