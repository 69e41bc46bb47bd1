/*
 * A horizontal step map with three animated cloud views over a RecyclerView. setItems builds a
 * FunLearnMapAdapter, a horizontal layout manager and a spacing decoration, then starts the
 * clouds. cancelAnimations stops them and drops the animation objects; startCloudAnimations
 * rebuilds any that are missing, restarts them and asks the adapter to show loading.
 * selectItemDelayed selects a step half a second later.
 */
package com.lorvevia.ergedd.view.funlearn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.adapter.WrapContentLinearLayoutManager;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.funlearn.adapter.FunLearnMapAdapter;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnStepListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FunLearnMapView extends FrameLayout {

    @BindView(R.id.funlearnmap_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.funlearnmap_cloud1)
    View cloud1View;
    @BindView(R.id.funlearnmap_cloud2)
    View cloud2View;
    @BindView(R.id.funlearnmap_cloud3)
    View cloud3View;

    public Animation cloud1Animation;
    public Animation cloud2Animation;
    public Animation cloud3Animation;

    public FunLearnMapAdapter mapAdapter;

    public FunLearnMapView(@NonNull @NotNull Context context) {
        this(context, null);
    }

    public FunLearnMapView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunLearnMapView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();

        // The animations are built here, and again by startCloudAnimations when null.
        // cancelAnimations leaves these fields null afterwards.
        cloud1Animation = Utility.createAnimation(2, 3000, 40);
        cloud2Animation = Utility.createAnimation(1, 1500, 10);
        cloud3Animation = Utility.createAnimation(1, 1500, 30);
    }

    public final void bindViews() {
        View layout = inflate(getContext(), R.layout.view_funlearn_map_layout, this);
        ButterKnife.bind(this, layout);
    }

    /**
     * Each field is nulled after cancelling, so startCloudAnimations must run before the clouds
     * can move again.
     */
    public void cancelAnimations() {
        if (cloud1Animation != null) {
            cloud1Animation.cancel();
            cloud1Animation = null;
        }

        if (cloud2Animation != null) {
            cloud2Animation.cancel();
            cloud2Animation = null;
        }

        if (cloud3Animation != null) {
            cloud3Animation.cancel();
            cloud3Animation = null;
        }
    }

    /**
     * Without an adapter (setItems not yet called), only the clouds are restarted.
     */
    public void startCloudAnimations() {
        if (mapAdapter != null) {
            mapAdapter.showLoading();
        }

        if (cloud1Animation == null) {
            cloud1Animation = Utility.createAnimation(2, 3000, 40);
        }
        if (cloud2Animation == null) {
            cloud2Animation = Utility.createAnimation(1, 1500, 10);
        }
        if (cloud3Animation == null) {
            cloud3Animation = Utility.createAnimation(1, 1500, 30);
        }

        cloud1View.startAnimation(cloud1Animation);
        cloud2View.startAnimation(cloud2Animation);
        cloud3View.startAnimation(cloud3Animation);
    }

    /**
     * More than 4 items start at the fixed margin and can scroll; 4 or fewer are centered by the
     * decoration. Example: 3 items give a centered decoration, while 5 items give a left-aligned
     * one.
     */
    public void setItems(List items, FunLearnStepListener stepListener) {
        mapAdapter = new FunLearnMapAdapter(getContext(), items, stepListener);
        WrapContentLinearLayoutManager layoutManager =
                new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(layoutManager);
        FunLearnItemDecoration itemDecoration = null;
        if (items.size() > 4) {
            itemDecoration = new FunLearnItemDecoration(getContext(), items.size(), false);
        } else {
            itemDecoration = new FunLearnItemDecoration(getContext(), items.size(), true);
        }

        // Each call adds one more decoration to the same RecyclerView.
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mapAdapter);

        cloud1View.startAnimation(cloud1Animation);
        cloud2View.startAnimation(cloud2Animation);
        cloud3View.startAnimation(cloud3Animation);
    }

    /**
     * The position is captured now and applied after 500 ms; if the adapter still does not exist
     * by then, nothing happens.
     */
    public void selectItemDelayed(int position) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mapAdapter != null) {
                    mapAdapter.setSelectedPosition(position);
                }
            }
        }, 500);
    }

}
