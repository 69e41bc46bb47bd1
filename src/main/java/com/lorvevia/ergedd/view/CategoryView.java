/*
 * A horizontal category strip. It inflates one of two layouts depending on whether the screen is
 * large, then gives the RecyclerView from that layout a horizontal LinearLayoutManager and a
 * HomeCategoryAdapter. bindCategories hands the list, level and item id to that adapter.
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
import com.lorvevia.ergedd.ui.phone.adapter.HomeCategoryAdapter;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.util.List;

public class CategoryView extends FrameLayout {

    public Context context;

    public RecyclerView categoryList = null;

    public CategoryView(@NonNull Context context) {
        this(context, null);
    }

    public CategoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CategoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        if (DeviceUtils.isLargeScreen(context)) {
            inflate(context, R.layout.category_view_layout_horizontal, this);
        } else {
            inflate(context, R.layout.category_view_layout, this);
        }

        categoryList = findViewById(R.id.rcy_category);
        // Both layouts must define rcy_category, and the list scrolls horizontally in either one.
        categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        HomeCategoryAdapter adapter = new HomeCategoryAdapter();
        categoryList.setAdapter(adapter);

    }

    /**
     * A null or empty list leaves the adapter's previous data in place. Otherwise the cast relies
     * on the adapter set in the constructor.
     */
    public void bindCategories(List categories, int level, String itemId) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        ((HomeCategoryAdapter) categoryList.getAdapter()).setData(categories, level, itemId);
    }

}
