/*
 * Builds the video player's side popup of extra options and routes each choice to a host listener.
 * The constructor stores its arguments, then initViews inflates one of two layouts (the
 * large-screen one or the normal one), finds every control and wires its clicks, and only then
 * does setupViews fill the play-mode, speed and subtitle lists. Every option click forwards to
 * playMoreListener when one is set and then closes the popup. The toggles read their start state
 * from Preferences and write each flip back there. show() creates a PopupWindow around rootView
 * and shifts its content clear of the navigation bar.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OSUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.ui.phone.adapter.SpeedHorizontalAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.SubtitleHorizontalAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.VideoPlayerListener;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class PlayStateController {
    /**
     * Supplies the Preferences context, the screen-size check, the colour resource, the decor view
     * the popup is anchored to and the display used for rotation.
     */
    public final Activity activity;
    /**
     * Inflated once in initViews and reused as the content of every PopupWindow that showPopup
     * creates.
     */
    public View rootView;
    public LinearLayout shareWechatLayout;
    public LinearLayout shareMomentsLayout;
    public LinearLayout copyLinkLayout;
    public RelativeLayout precisionLayout;
    public ToggleButton precisionSwitch;
    public RecyclerView subtitleRecycler;
    public View precisionBoundary;
    /**
     * Only read inside showPopup, so it must be set before show() to reach that popup.
     */
    public PopupWindow.OnDismissListener dismissListener;
    public TextView noSubtitleText;
    public TextView listLoopText;
    public TextView listSingleText;
    public RecyclerView speedRecycler;
    // 记住选择的倍速索引
    public int selectedSpeedIndex = 0;
    public int subtitleIndex = 0;
    public boolean showPrecisionLearning = false;
    /**
     * Only values 1, 2 and 3 are matched in setupSubtitleList, and only while precision learning
     * is on.
     */
    public int subtitleMode = 1;
    public boolean showLoopModes = true;
    public ToggleButton wordCardSwitch;
    public View findSubtitleBoundary;
    public RelativeLayout findSubtitleLayout;
    public ToggleButton findSubtitleSwitch;
    public RelativeLayout reportLayout;
    /**
     * Raw list whose items are cast to VideoSource; a null or empty list shows the no-subtitle tip
     * instead of the subtitle list.
     */
    public List sources = new ArrayList<>();
    /**
     * Stays null until the first show(); each show() replaces it with a new window.
     */
    public PopupWindow popupWindow;
    public ToggleButton noSubtitleSwitch;
    public SubtitleHorizontalAdapter subtitleAdapter;
    public boolean showFindSubtitle = false;
    /**
     * Null-checked in every click handler, so without a listener a click still closes the popup
     * but reports nothing.
     */
    public VideoPlayerListener playMoreListener;
    public SpeedHorizontalAdapter speedAdapter;
    public PlayStateController(
            Activity activity,
            int subtitleIndex,
            int curSpeedIndex,
            boolean showPrecisionLearning,
            int subtitleMode,
            boolean showLoopModes,
            List sources,
            boolean showFindSubtitle
    ) {
        // Fields are assigned before initViews because initViews reads showPrecisionLearning and
        // showFindSubtitle to set row visibility, and setupViews needs the adapters and views that
        // initViews creates.
        this.activity = activity;
        this.selectedSpeedIndex = curSpeedIndex;
        this.subtitleIndex = subtitleIndex;
        this.showPrecisionLearning = showPrecisionLearning;
        this.subtitleMode = subtitleMode;
        this.showLoopModes = showLoopModes;
        this.sources = sources;
        this.showFindSubtitle = showFindSubtitle;
        initViews(activity);
        setupViews();
    }

    public final void setupViews() {
        // 设置播放模式
        applyPlayMode();
        setupSpeedList();
        setupSubtitleList();
    }

    /**
     * Options 0 and 2 both mark loop play and 1 marks single play; any other stored value leaves
     * both texts' selected state as it is.
     */
    public final void applyPlayMode() {
        int opt = Preferences.getInstance(activity).getVideoPlayModeOption();
        switch (opt) {
            case 0:
                selectLoopMode();
                break;
            case 1:
                selectSingleMode();
                break;
            case 2:
                selectLoopMode();
                break;
        }
    }

    public final void setupSpeedList() {
        List<TripeSpeed> list = Utility.getTripeSpeedList();
        if (list != null && list.size() > 0) {
            // Out-of-range indexes fall back to the last speed, e.g. with 4 speeds and
            // selectedSpeedIndex 7 the default is 3; a null or empty list leaves the adapter
            // untouched.
            int defaultIndex = (selectedSpeedIndex >= 0 && selectedSpeedIndex < list.size()) ? selectedSpeedIndex : (list.size() - 1);
            if (speedAdapter != null) speedAdapter.setItems(list,defaultIndex);
        }
    }

    /**
     * Picks the subtitle item to highlight, hands it to the adapter and scrolls to it; when
     * nothing matches, position 0 stays selected.
     */
    public final void setupSubtitleList() {
        if (sources != null && sources.size() > 0) {
            // 根据精听状态和字幕模式决定选中项
            boolean isPrecisionOn = Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus();
            int selectedPosition = 0;
            if (isPrecisionOn) {
                // 根据字幕模式精确匹配选中项
                for (int i = 0; i < sources.size(); i++) {
                    VideoSource videoSource = (VideoSource) sources.get(i);
                    if (videoSource != null) {
                        String name = videoSource.getName();
                        // The first source in list order whose name fits the mode wins, e.g. with
                        // sources named 英文 and 双语 and subtitleMode 3 the position is 1.
                        if (subtitleMode == 3 && "双语".equals(name)) {
                            selectedPosition = i;
                            break;
                        } else if (subtitleMode == 2 && "英文".equals(name)) {
                            selectedPosition = i;
                            break;
                        } else if (subtitleMode == 1 && "无字幕".equals(name)) {
                            selectedPosition = i;
                            break;
                        }
                    }
                }
            } else {
                // 根据已保存的视频源名称选中项
                String currentName = Preferences.getInstance(activity).getCurrentVideoSourceKey();
                // With no saved key, or a key that matches no name, the first source stays
                // selected.
                if (!TextUtils.isEmpty(currentName)) {
                    for (int i = 0; i < sources.size(); i++) {
                        VideoSource videoSource = (VideoSource) sources.get(i);
                        if (videoSource != null && currentName.equals(videoSource.getName())) {
                            selectedPosition = i;
                            break;
                        }
                    }
                }
            }
            if (subtitleAdapter != null)  subtitleAdapter.updateItems(sources, selectedPosition);
            // Uses the horizontal layout manager set in initViews, so this must run after
            // initViews.
            subtitleRecycler.getLayoutManager().scrollToPosition(selectedPosition);
            hideNoSubtitleTip();
        } else {
            showNoSubtitleTip();
        }
    }

    /**
     * Every control is looked up and used without a null check, so both layouts must contain all
     * of these ids or inflation here throws.
     */
    public final void initViews(Context context) {
        if (DeviceUtils.isLargeScreen(context)) {
            rootView = LayoutInflater.from(context)
                    .inflate(R.layout.pop_video_player_more_horizontal, null);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_video_player_more,
                    null);
        }
        // 分享 - 微信
        shareWechatLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_wechat);
        shareWechatLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (playMoreListener != null) {
                    playMoreListener.onShareWechat();
                }

                dismiss();
            }
        });
        // 分享 - 朋友圈
        shareMomentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_wechat_moments);
        shareMomentsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(playMoreListener != null) {
                    playMoreListener.onShareMoments();
                }
                dismiss();
            }
        });
        // 分享 - 复制链接
        copyLinkLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_copy_link);
        copyLinkLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(playMoreListener != null) {
                    playMoreListener.onCopyLink();
                }

                dismiss();
            }
        });
        // 精听状态 - 容器
        precisionLayout = rootView.findViewById(R.id.rl_precision_learning);
        // 精听状态 - 开关
        precisionSwitch = (ToggleButton) rootView.findViewById(R.id.precision_learning_switch);
        precisionBoundary = rootView.findViewById(R.id.precision_learning_boundary);
        // Both the row and its divider follow the same flag, so they are shown or hidden together.
        if (showPrecisionLearning) {
            precisionLayout.setVisibility(View.VISIBLE);
            precisionBoundary.setVisibility(View.VISIBLE);
        } else {
            precisionLayout.setVisibility(View.GONE);
            precisionBoundary.setVisibility(View.GONE);
        }
        // The start state comes from Preferences rather than from the constructor arguments, so a
        // toggle can differ from showPrecisionLearning.
        if (Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus()) {
            precisionSwitch.setToggleOn();
        } else {
            precisionSwitch.setToggleOff();
        }
        precisionSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A click that isFastDoubleClick rejects changes nothing and leaves the popup
                // open.
                if (!Utility.isFastDoubleClick(context)) {
                    // Flips the visual state, saves the new value and passes that same new value
                    // to the listener, e.g. a switch that was on is saved as false and reports
                    // false.
                    boolean isOn = precisionSwitch.getToggleOn();
                    if (isOn) {
                        precisionSwitch.setToggleOff();
                    } else {
                        precisionSwitch.setToggleOn();
                    }

                    Preferences.getInstance(AppContext.getApplication()).setPrecisionLearningStatus(!isOn);
                    if (playMoreListener != null) {
                        playMoreListener.onPrecisionLearningChanged(!isOn);
                    }

                    dismiss();
                }
            }
        });
        // 词卡 - 开关
        wordCardSwitch = (ToggleButton) rootView.findViewById(R.id.word_card_switch);
        if (Preferences.getInstance(AppContext.getApplication()).isWordCardStatus()) {
            wordCardSwitch.setToggleOn();
        } else {
            wordCardSwitch.setToggleOff();
        }
        wordCardSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike the other switches this one has no fast-click guard, so every tap flips,
                // saves and closes.
                boolean isOn = wordCardSwitch.getToggleOn();
                if (isOn) {
                    wordCardSwitch.setToggleOff();
                } else {
                    wordCardSwitch.setToggleOn();
                }

                Preferences.getInstance(AppContext.getApplication()).setWordCardStatus(!isOn);
                if (playMoreListener != null) {
                    playMoreListener.onWordCardChanged(!isOn);
                }

                dismiss();
            }
        });
        // 无字幕 - 提示文本
        noSubtitleText = (TextView) rootView.findViewById(R.id.no_subtitle);
        // 字幕选择 - 列表
        subtitleRecycler = (RecyclerView) rootView.findViewById(R.id.rcy_subtitle_choice);
        LinearLayoutManager subtitleLayoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        subtitleAdapter = new SubtitleHorizontalAdapter();
        subtitleRecycler.setAdapter(subtitleAdapter);
        subtitleRecycler.setLayoutManager(subtitleLayoutManager);
        subtitleAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View innerView, Object data, int viewId, int position) {
                // Position is the adapter position of the tapped item; the selection is marked in
                // the adapter before the listener hears of the new source.
                VideoSource videoSource = (VideoSource) data;
                if(!Utility.isFastClick(context)) {
                    subtitleAdapter.setSelectedPosition(position);
                    if (playMoreListener != null) {
                        playMoreListener.onSourceChanged(videoSource);
                    }

                    dismiss();
                }
            }
        });
        findSubtitleBoundary = rootView.findViewById(R.id.find_subtitle_boundary);
        findSubtitleLayout = rootView.findViewById(R.id.find_subtitle_layout);
        if (showFindSubtitle) {
            findSubtitleBoundary.setVisibility(View.VISIBLE);
            findSubtitleLayout.setVisibility(View.VISIBLE);
        } else {
            findSubtitleBoundary.setVisibility(View.GONE);
            findSubtitleLayout.setVisibility(View.GONE);
        }
        // 找字幕 - 开关
        findSubtitleSwitch = (ToggleButton) rootView.findViewById(R.id.find_subtitle_switch);
        if (Preferences.getInstance(AppContext.getApplication()).isFindSubtitleStatus()) {
            findSubtitleSwitch.setToggleOn();
        } else {
            findSubtitleSwitch.setToggleOff();
        }
        findSubtitleSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same flip, save, notify and close order as the precision switch, but guarded by
                // isFastClick.
                if (!Utility.isFastClick(context)) {
                    boolean isOn = findSubtitleSwitch.getToggleOn();
                    if (isOn) {
                        findSubtitleSwitch.setToggleOff();
                    } else {
                        findSubtitleSwitch.setToggleOn();
                    }

                    Preferences.getInstance(AppContext.getApplication()).setFindSubtitleStatus(!isOn);
                    if (playMoreListener != null) {
                        playMoreListener.onFindSubtitleChanged(!isOn);
                    }

                    dismiss();
                }
            }
        });
        // 无字幕 - 开关
        noSubtitleSwitch = (ToggleButton) rootView.findViewById(R.id.no_subtitle_switch);
        if (Preferences.getInstance(AppContext.getApplication()).isNoSubtitleStatus()) {
            noSubtitleSwitch.setToggleOn();
        } else {
            noSubtitleSwitch.setToggleOff();
        }
        noSubtitleSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!Utility.isFastClick(context)) {
                    boolean isOn = noSubtitleSwitch.getToggleOn();
                    if (isOn) {
                        noSubtitleSwitch.setToggleOff();
                    } else {
                        noSubtitleSwitch.setToggleOn();
                    }

                    Preferences.getInstance(AppContext.getApplication()).setNoSubtitleStatus(!isOn);
                    if (playMoreListener != null) {
                        playMoreListener.onNoSubtitleChanged(!isOn);
                    }

                    dismiss();
                }
            }
        });

        listLoopText = (TextView) rootView.findViewById(R.id.list_loop);
        // Reports 0 for loop play; the selected look of the two texts is only set from Preferences
        // in applyPlayMode, so a click here does not change it before the popup closes.
        listLoopText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(playMoreListener != null) {
                    playMoreListener.onPlayModeChanged(0);
                }

                dismiss();
            }
        });

        listSingleText = (TextView) rootView.findViewById(R.id.list_single);
        // Reports 1 for single play, the value applyPlayMode maps to selectSingleMode.
        listSingleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(playMoreListener != null) {
                    playMoreListener.onPlayModeChanged(1);
                }

                dismiss();
            }
        });
        // 倍速选择 - 列表
        speedRecycler = (RecyclerView) rootView.findViewById(R.id.rcy_triple_speed);
        LinearLayoutManager speedLayoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        speedAdapter = new SpeedHorizontalAdapter();
        speedRecycler.setAdapter(speedAdapter);
        speedRecycler.setLayoutManager(speedLayoutManager);
        // 首次布局后滚动到选中的倍速
        speedRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                speedRecycler.removeOnLayoutChangeListener(this);
                int position = (selectedSpeedIndex >= 0 && selectedSpeedIndex < speedAdapter.getItemCount())
                        ? selectedSpeedIndex : speedAdapter.getItemCount() - 1;
                speedRecycler.scrollToPosition(position);
            }
        });
        speedAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View innerView, Object data, int viewId, int position) {
               // The listener receives both the TripeSpeed item and its adapter position.
               TripeSpeed tripeSpeed = (TripeSpeed) data;
               if(!Utility.isFastClick(context)) {
                   if (playMoreListener != null) {
                       playMoreListener.onSpeedChanged(tripeSpeed, position);
                   }
                   dismiss();
               }
            }
        });
        reportLayout = rootView.findViewById(R.id.report_layout);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
              if(playMoreListener != null) {
                  playMoreListener.onReport();
              }

                dismiss();
            }
        });

    }

    /**
     * The tip and the subtitle list are mutually exclusive: showing one hides the other.
     */
    public final void showNoSubtitleTip() {
        noSubtitleText.setVisibility(View.VISIBLE);
        subtitleRecycler.setVisibility(View.GONE);
    }

    public final void hideNoSubtitleTip() {
        noSubtitleText.setVisibility(View.GONE);
        subtitleRecycler.setVisibility(View.VISIBLE);
    }

    public final void selectSingleMode() {
        listLoopText.setSelected(false);
        listSingleText.setSelected(true);
    }

    public final void selectLoopMode() {
        listLoopText.setSelected(true);
        listSingleText.setSelected(false);
    }

    /**
     * Slides in from the end edge at full height, 588 dp wide on large screens and 416 dp
     * otherwise, converted to pixels by Utility.dp2px.
     */
    public void show() {
        showPopup(Gravity.END, Utility.dp2px(DeviceUtils.isLargeScreen(activity) ?
                588 : 416), WindowManager.LayoutParams.MATCH_PARENT,
                R.style.DlnaPopupWindowAnimation);
    }

    /**
     * Reports false before the first show().
     */
    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    /**
     * Does nothing when no popup exists or it is already hidden, so every click handler can call
     * it without checking first.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds a fresh PopupWindow around the shared rootView on each call, non-focusable, ignoring
     * outside touches and drawn with a black40 background.
     */
    public void showPopup(int gravity, int width, int height, int popupAnim) {
        popupWindow = new PopupWindow(rootView, width, height);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setFocusable(false);

        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources()
                .getColor(R.color.black40)));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With clipping off, the window may extend past the screen bounds, under the system bars;
        // updateNavigationMargins then pulls the content back.
        popupWindow.setClippingEnabled(false);

        popupWindow.setAnimationStyle(popupAnim);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                gravity, 0, 0);
        // Reads dismissListener at this moment, so a later setOnDismissListener does not affect
        // the popup already shown.
        popupWindow.setOnDismissListener(dismissListener);

        // 动态调整底部/右侧边距，适配沉浸式导航
        updateNavigationMargins();
    }


    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnPlayMoreListener(VideoPlayerListener listener) {
        playMoreListener = listener;
    }

    /**
     * Navigation bar sizes are read now, but the margin change is posted to run after the current
     * layout pass on rootView; the layout must contain rl_container.
     */
    public void updateNavigationMargins() {
        final int navigationHeight = ImmersionBar.getNavigationBarHeight(activity);
        final int navigationWidth = ImmersionBar.getNavigationBarWidth(activity);

        if (rootView != null) {

            final View contentView = rootView.findViewById(R.id.rl_container);

            rootView.post(() -> adjustMargins(contentView, navigationHeight, navigationWidth));
        }
    }


    /**
     * Rotation 0 or 180 adds a bottom margin equal to the navigation bar height, rotation 90 adds
     * a right margin equal to its width, and rotation 270 adds that right margin only on EMUI 3.x,
     * otherwise clearing all margins.
     */
    private void adjustMargins(View contentView, int navigationHeight, int navigationWidth) {

        Display display = activity.getWindowManager().getDefaultDisplay();

        int rotation = display.getRotation();


        boolean isLandLeft = rotation == Surface.ROTATION_90;  // 横屏，旋转90度

        boolean isLandRight = rotation == Surface.ROTATION_270;  // 横屏，旋转270度

        boolean isPortrait = !isLandLeft && !isLandRight; // 竖屏（含倒置）


        // The cast requires rl_container's parent to be a FrameLayout; any other parent throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();

        if (isPortrait) {
            // 设备处于竖屏状态
            params.setMargins(0, 0, 0, navigationHeight);

        } else {
            // 设备处于横屏状态
            if (isLandLeft) {
                params.setMargins(0, 0, navigationWidth, 0);
            } else {
                if (OSUtils.isEMUI3_x()) {
                    params.setMargins(0, 0, navigationWidth, 0);
                } else {
                    params.setMargins(0, 0, 0, 0);
                }
            }
        }

        // Setting the params again is what makes the margin change trigger a new layout.
        contentView.setLayoutParams(params);

    }
}
