/*
 * Hosts a horizontal RecyclerView of stars backed by a StarAdapter, and inflates a different
 * layout on large screens. updateStars passes non-empty data to the adapter and ignores null or
 * empty lists.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.adapter.StarAdapter;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.util.List;

public class StarView extends FrameLayout {

    public RecyclerView recyclerView = null;
    public Context context;

    public StarView(@NonNull Context context) {

        this(context, null);
    }

    public StarView(@NonNull Context context, @Nullable AttributeSet attrs) {

        this(context, attrs, -1);
    }

    public StarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        this.context = context;

        // Both layouts must contain a RecyclerView with id rcy_star, because it is looked up and
        // used right after inflating.
        int resID = DeviceUtils.isLargeScreen(context) ? R.layout.star_view_layout_horizontal : R.layout.star_view_layout;
        inflate(context, resID, this);
        recyclerView = findViewById(R.id.rcy_star);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        StarAdapter starAdapter = new StarAdapter();
        recyclerView.setAdapter(starAdapter);

    }

    public void updateStars(List starList, int starNumber, String calendar) {
        // A null or empty list leaves the stars already shown in place.
        if (starList == null || starList.size() == 0) {
            return;
        }
        // The cast holds because the constructor installs a StarAdapter and nothing here replaces
        // it.
        StarAdapter starAdapter = (StarAdapter) recyclerView.getAdapter();
        starAdapter.updateData(starList, starNumber, calendar);
    }
}
