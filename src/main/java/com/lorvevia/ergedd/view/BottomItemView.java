/*
 * A bottom-bar item built from XML attributes for its title, icon and default selection. It
 * inflates a child layout with an icon, a title and a spot marker. Icon selection and activation
 * are tracked in flags, so repeated calls do nothing. The title's selected and activated states
 * are set directly with no tracking. isSelected reports the icon flag rather than the view's own
 * state.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;

public class BottomItemView extends LinearLayout {

    public String title;
    public boolean defaultSelected;
    public Drawable iconDrawable;
    public View itemView;
    public TextView titleView;
    public ImageView iconView;
    public boolean iconSelected;
    public boolean iconActivated;
    public ImageView spotView;

    /**
     * Only XML-style constructors exist, because the title, icon and default selection come from
     * the attribute set.
     */
    public BottomItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public BottomItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indexes are positions in R.styleable.BottomItemView: 0 icon, 1 default selection, 2
        // title.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomItemView, defStyleAttr, 0);
        title = ta.getString(2);
        iconDrawable = ta.getDrawable(0);
        defaultSelected = ta.getBoolean(1, false);
        ta.recycle();

        initView(context);
    }

    public void activateIcon() {
        if (iconActivated) {
            return;
        }
        iconView.setActivated(true);
        iconActivated = true;
    }

    public void activateTitle() {
        titleView.setActivated(true);
    }

    public void initView(Context context) {
        // Inflated without a parent, so the root's XML layout params are not applied; it is then
        // added with explicit MATCH_PARENT params.
        itemView = LayoutInflater.from(context).inflate(R.layout.bottom_item_view, null);
        spotView = itemView.findViewById(R.id.btn_spot_iv);
        setOrientation(LinearLayout.VERTICAL);
        iconView = itemView.findViewById(R.id.bottom_uncheck_iv);
        iconView.setImageDrawable(iconDrawable);
        titleView = itemView.findViewById(R.id.bottom_title_tv);
        titleView.setText(title);
        // The default selection marks only the icon; the title stays unselected until selectTitle
        // is called.
        if (defaultSelected) {
            selectIcon();
        }
        addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public boolean isSpotVisible() {
        return spotView.getVisibility() == VISIBLE;
    }

    public void selectIcon() {
        if (iconSelected) {
            return;
        }
        iconView.setSelected(true);
        iconSelected = true;
    }

    public void selectTitle() {
        titleView.setSelected(true);
    }

    public void setSpotVisible(boolean visible) {
        // Hiding uses INVISIBLE so the spot keeps its space, and isSpotVisible is true only for
        // VISIBLE.
        spotView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void deactivateIcon() {
        if (!iconActivated) {
            return;
        }
        iconView.setActivated(false);

        iconActivated = false;
    }

    public void deactivateTitle() {
        titleView.setActivated(false);
    }

    @Override
    public boolean isSelected() {
        return iconSelected;
    }

    public void deselectIcon() {
        if (!iconSelected) {
            return;
        }
        iconView.setSelected(false);

        iconSelected = false;
    }

    public void deselectTitle() {
        titleView.setSelected(false);
    }

}
