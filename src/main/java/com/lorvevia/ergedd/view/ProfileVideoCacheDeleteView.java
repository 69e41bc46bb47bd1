/*
 * Bottom bar for the video cache list with a select-all toggle (icon plus text) and a delete
 * button. It talks to the rest of the app only through DeleteActionEvents on the default EventBus.
 * Toggling posts a select-all or cancel-all event, and delete taps go through the confirmation in
 * DeleteClickListener. setState turns an event's count back into the delete button's label and
 * enabled state. pageType should be set through setPageType before any tap, since every posted
 * event carries it.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.DeleteActionEvent;

import de.greenrobot.event.EventBus;

/**
 * 视频缓存的全选与删除控件
 */
public class ProfileVideoCacheDeleteView extends FrameLayout {
    public ImageView selectAllImg;
    public CommonTextView selectAllText;
    public CommonTextView deleteText;
    public String pageType;
    public Context context;

    public ProfileVideoCacheDeleteView(@NonNull Context context) {
        this(context, null);
    }

    public ProfileVideoCacheDeleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProfileVideoCacheDeleteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.profile_video_cache_delete_layout, this);
        selectAllImg = findViewById(R.id.iv_profile_select_all);
        selectAllText = findViewById(R.id.tv_profile_select_all);
        deleteText = findViewById(R.id.tv_profile_delete);
        // The button starts disabled and grey until setState reports a non-zero count.
        deleteText.setEnabled(false);
        deleteText.setTextColor(getResources().getColor(R.color.color_D9D9D9));
        // A single listener instance per view keeps its lastConfirmTime across taps, which is what
        // the two-minute confirmation window relies on.
        deleteText.setOnClickListener(new DeleteClickListener(this, context));
        selectAllImg.setOnClickListener(view -> {
            toggleSelectAll();
        });
        selectAllText.setOnClickListener(view -> {
            toggleSelectAll();
        });
    }

    public final void toggleSelectAll() {
        // While the text still reads the all_selected string, nothing is all-selected yet, so the
        // tap requests ACTION_DELETE_ALL_SELECTED; any other text requests cancelling. The text
        // itself is not changed here, only through setSelectText.
        EventBus.getDefault().post(new DeleteActionEvent(context.getResources().getString(R.string.all_selected).equals(selectAllText.getText()) ?
                "ACTION_DELETE_ALL_SELECTED" : "ACTION_DELETE_CANCEL_ALL_SELECTED", -1, pageType));
        // The text is read again after the post, so the icon follows whatever the text is now: the
        // selected image when it no longer equals all_selected.
        setSelectAllImg(!context.getResources().getString(R.string.all_selected).equals(selectAllText.getText()));
    }

    /**
     * Returns the bar to its initial state: the select-all label, the plain delete label, and a
     * disabled grey button.
     */
    public void resetState() {
        selectAllText.setText(R.string.all_selected);
        deleteText.setText("删除");
        deleteText.setEnabled(false);
        deleteText.setTextColor(getResources().getColor(R.color.color_D9D9D9));
        setSelect(false);
    }

    public void setSelect(boolean isSelect) {

    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * Static accessor used by the confirmation listeners; it returns null until setPageType has
     * been called.
     */
    public static String getPageType(ProfileVideoCacheDeleteView view) {
        return view.pageType;
    }

    public void setSelectAllImg(boolean isSelected) {
        selectAllImg.setImageResource(isSelected ? R.drawable.phone_song_select_true : R.drawable.phone_song_select_false);
    }

    public void setSelectText(@StringRes int res) {
        selectAllText.setText(res);
    }

    public void setState(DeleteActionEvent state) {
        // A count of 0 gives the plain label, disabled and grey. For example, a count of 3 appends
        // "(3)" and enables the button in color_00B4FF.
        deleteText.setText(state.count == 0 ? "删除" : "删除(" + state.count + ")");
        deleteText.setEnabled(state.count == 0 ? false : true);
        deleteText.setTextColor(state.count == 0 ? getResources().getColor(R.color.color_D9D9D9):getResources().getColor(R.color.color_00B4FF));
    }

    /**
     * Runs the same steps as resetState.
     */
    public void reset() {
        selectAllText.setText(R.string.all_selected);
        deleteText.setText("删除");
        deleteText.setEnabled(false);
        deleteText.setTextColor(getResources().getColor(R.color.color_D9D9D9));
        setSelect(false);
    }

}
