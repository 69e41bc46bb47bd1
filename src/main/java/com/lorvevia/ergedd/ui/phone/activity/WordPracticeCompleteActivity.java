/*
 * Shows the end-of-round page: it plays a completion sound when opened and offers a button to
 * start a new round or to leave. Each way out posts an EventBus event that the practice page
 * answers by finishing, so the earlier round page does not stay behind it.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.PracticeExitEvent;
import com.lorvevia.ergedd.event.PracticeRestartEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;

import de.greenrobot.event.EventBus;

/**
 * 语文听写 结束页 - act
 *
 */
public class WordPracticeCompleteActivity extends UIBaseActivity {

    @BindView(R.id.title_back)
    ImageView backBtn;
    /**
     * Starts a new round when tapped.
     */
    @BindView(R.id.practice_next)
    CommonTextView nextBtn;

    /**
     * 启动 听写结束页
     *
     * @param context 启动activity的context
     */
    public static void start(Context context) {
        // A null context starts nothing.
        if (context != null) {
            Intent intent = new Intent(context, WordPracticeCompleteActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_practice_complete);
        setStatusBarAndNavigation();
        ButterKnife.bind(this);
        initViews();
        // Runs on each creation, so a recreated page plays the sound again.
        playCompleteSound();
    }

    /**
     * 播放完成音频
     */
    public final void playCompleteSound() {
        SoundPlayer.play(R.raw.practice_complete);
    }

    /**
     * 初始化视图
     */
    public final void initViews() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Posted after super, which finishes this page, so the round page beneath closes too
        // instead of coming back into view.
        EventBus.getDefault().post(new PracticeExitEvent());
    }

    @OnClick({R.id.title_back, R.id.practice_next})
    public void onClicked(View view) {
        Utility.preventDoubleClick(view);
        switch (view.getId()) {
            case R.id.practice_next:
                //重新开始，触发进入新的一轮
                WordPracticeActivity.start(mActivity);
                // The new round is started before the restart event is posted; the event closes
                // the earlier round page beneath.
                EventBus.getDefault().post(new PracticeRestartEvent());
                finish();
                break;
            case R.id.title_back:
                //退出练习
                EventBus.getDefault().post(new PracticeExitEvent());
                finish();
                break;
            default:
                break;
        }
    }

}
