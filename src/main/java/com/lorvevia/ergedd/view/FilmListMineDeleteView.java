/*
 * A bottom bar with a select-all toggle and a delete button, both reporting user actions as
 * `ActionEvent2` strings on the default EventBus. The label's current text doubles as the toggle
 * state: it is compared with the `all_selected` string to pick the event and the new look. The
 * delete button starts disabled and gray, and `setSelectState` switches it between disabled and
 * enabled.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.ActionEvent2;

import de.greenrobot.event.EventBus;

public class FilmListMineDeleteView extends FrameLayout {
    public ImageView selectAllIcon;
    public CommonTextView selectAllText;
    public CommonTextView deleteText;
    public LinearLayout selectAllLayout;
    public Context context;
    public FilmListMineDeleteView(@NonNull Context context) {
        this(context, null);
    }

    public FilmListMineDeleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FilmListMineDeleteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates the layout into this frame before `initView` looks up the children.
        inflate(context, R.layout.film_list_mine_delete_layout, this);
        initView();
    }

    private void initView() {
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_select_all);
        selectAllIcon = (ImageView) findViewById(R.id.iv_select_all);
        selectAllText = (CommonTextView) findViewById(R.id.tv_select_all);
        deleteText = (CommonTextView) findViewById(R.id.tv_delete);
        // This starting look matches `setSelectState(true)`: disabled, selected and gray.
        deleteText.setEnabled(false);
        deleteText.setSelected(true);
        deleteText.setTextColor(getResources().getColor(R.color.color_AFAFAF));
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only requests confirmation; the subscribers decide whether and what to delete.
                EventBus.getDefault().post(new ActionEvent2("ACTION_DELETE_CONFIRM"));
            }
        });
        selectAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
    }

    public final void toggleSelectAll() {
        // All three steps compare against the label as it is before this tap. If it reads
        // `all_selected`, `ACTION_ALL_SELECTED` is posted, delete becomes enabled, and the label
        // switches to `cancel_all_selected`. `setSelectAllImg` runs last because it is the step
        // that changes the label.
        EventBus.getDefault().post(new ActionEvent2(context.getResources().getString(R.string.all_selected).equals(selectAllText.getText())? "ACTION_ALL_SELECTED" : "ACTION_CANCEL_ALL_SELECTED"));
        setSelectState(!context.getResources().getString(R.string.all_selected).equals(selectAllText.getText()));
        setSelectAllImg(!context.getResources().getString(R.string.all_selected).equals(selectAllText.getText()));
    }

    /**
     * Back to the starting state: the label reads `all_selected`, the icon is unselected and
     * delete is disabled.
     */
    public void resetSelectState() {
        setSelectAllImg(true);
        setSelectState(true);
    }

    /**
     * The flag is inverted for the icon: true shows the `all_selected` label with the icon
     * unselected.
     */
    public void setSelectAllImg(boolean isSelect) {
        selectAllIcon.setSelected(!isSelect);
        selectAllText.setText(isSelect ? R.string.all_selected : R.string.cancel_all_selected);
    }

    /**
     * True disables delete and grays it; false enables it with the darker color.
     */
    public void setSelectState(boolean select) {
        if (select) {
            deleteText.setEnabled(false);
            deleteText.setSelected(true);
            deleteText.setTextColor(getResources().getColor(R.color.color_AFAFAF));
        } else {
            deleteText.setEnabled(true);
            deleteText.setSelected(false);
            deleteText.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        }
    }
}
