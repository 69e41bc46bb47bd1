/*
 * Drives one quiz item, which shows a title picture with a horn button and two answer pictures.
 * bind resets the result marks left by any earlier use of this recycled holder, loads the images,
 * and either plays or resets the horn. A tap on the left or right layout calls checkAnswer with 0
 * or 1. A wrong pick only reports onWrong; a right pick locks the horn, shows both result icons,
 * highlights the correct side and reports onCorrect. source and position are set by bind and read
 * by the click handlers, so bind must run before any tap.
 */
package com.lorvevia.ergedd.ui.phone.adapter.funlearn.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnQuizListener;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;

import java.util.List;

/**
 * FunLearn 列表中Quiz的ViewHolder
 */
public class FunLearnQuizHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_funlearnquiz_title_content)
    ImageView titleContentView; // 题目图片View

    @BindView(R.id.item_funlearnquiz_title_horn)
    ImageView titleHornView; // 题目上面的喇叭按钮View

    @BindView(R.id.item_funlearnquiz_left_content)
    ImageView leftContentView; // 左边答案图片View

    @BindView(R.id.item_funlearnquiz_left_lay)
    View leftLayView; // 左边答案布局Lay

    @BindView(R.id.item_funlearnquiz_left_result)
    ImageView leftResultView; // 左边答案的icon

    @BindView(R.id.item_funlearnquiz_right_content)
    ImageView rightContentView; // 右边答案图片View

    @BindView(R.id.item_funlearnquiz_right_lay)
    View rightLayView; // 右边答案布局Lay

    @BindView(R.id.item_funlearnquiz_right_result)
    ImageView rightResultView; // 右边答案的icon

    public int position; // 当前数据在列表中的索引
    public FunLearnQuizListener listener; // 监听器接口
    public FunLearnSource source; // 数据源（供监听器使用）

    /**
     * ViewHolder构造函数
     */
    public FunLearnQuizHolder(View itemView, FunLearnQuizListener listener) {
        super(itemView);
        // Fills the @BindView fields and hooks up the @OnClick methods from itemView; bind and
        // every click method depend on these views being set.
        ButterKnife.bind(this, itemView);
        this.listener = listener;
    }

    /**
     * 绑定数据，更新UI
     */
    public void bind(FunLearnSource source, boolean autoPlay, int position) {
        this.source = source;
        this.position = position;
        // 将Horn设置为可点击模式
        titleHornView.setEnabled(true);
        // Recycled holders keep the icons and backgrounds from an earlier correct answer, so they
        // are reset here before the new data is shown.
        leftResultView.setVisibility(View.GONE);
        rightResultView.setVisibility(View.GONE);
        leftLayView.setBackgroundResource(R.drawable.ic_funlearn_quiz_normal_bg);
        rightLayView.setBackgroundResource(R.drawable.ic_funlearn_quiz_normal_bg);
        // 加载主图
        bindImage(titleContentView, this.source.word_en);
        List<String> imgs = this.source.choose;
        // 加载答案图
        if (imgs == null || imgs.size() != 2) { // 不合法的情况
            leftContentView.setVisibility(View.GONE); // 左答案View隐藏
            rightContentView.setVisibility(View.GONE); // 右答案View隐藏
        } else { // 合法的情况
            leftContentView.setVisibility(View.VISIBLE); // 左答案View显示
            rightContentView.setVisibility(View.VISIBLE); // 右答案View显示
            bindImage(leftContentView, this.source.choose.get(0)); // 左答案
            bindImage(rightContentView, this.source.choose.get(1)); // 右答案
        }
        // 控制自动播放Horn动画
        if (autoPlay) {
            playHorn();
        } else {
            stopHornAnimation();
        }
    }

    /**
     * 播放Horn
     */
    public void playHorn() {
        // The animation restarts before the listener is asked to play the audio for the current
        // source.
        startHornAnimation();
        if (listener != null) {
            listener.onPlay(source);
        }
    }

    /**
     * 检测答案是否正确
     */
    public final void checkAnswer(int option) {
        // source.checked holds the index of the correct side; for example checked "1" gives 1, so
        // only a tap on the right (option 1) counts as correct.
        int index = FormatUtils.parseIntSafe(source.checked);
        if (option != index) { // 答错了
            if (listener != null) {
                listener.onWrong(source);
            }
        } else { // 答对了
            // 不能再点击题目的喇叭了，就是不能再播放音频
            titleHornView.setEnabled(false);
            leftResultView.setVisibility(View.VISIBLE); // 左边的结果图标出来
            rightResultView.setVisibility(View.VISIBLE); // 右边的结果图标也要出来
            // 根据当前选择的是哪一个正确，设置background和icon
            if (index == 0) { // 选择左边为正确答案
                leftLayView.setBackgroundResource(R.drawable.ic_funlearn_quiz_select_bg);
                leftResultView.setImageResource(R.drawable.ic_funlearn_quiz_correct);
                // 右边一定错
                rightLayView.setBackgroundResource(R.drawable.ic_funlearn_quiz_normal_bg);
                rightResultView.setImageResource(R.drawable.ic_funlearn_quiz_wrong);
            } else { // 选择右边为正确答案
                leftLayView.setBackgroundResource(R.drawable.ic_funlearn_quiz_normal_bg);
                leftResultView.setImageResource(R.drawable.ic_funlearn_quiz_wrong);
                rightLayView.setBackgroundResource(R.drawable.ic_funlearn_quiz_select_bg);
                rightResultView.setImageResource(R.drawable.ic_funlearn_quiz_correct);
            }
            // 回调回去，就是数据索引和source
            if (listener != null) {
                listener.onCorrect(source, position);
            }
        }
    }

    /**
     * The tag remembers the last path requested for each ImageView. With a null path, equals never
     * matches and the tag stays null, so the load runs again on every bind.
     */
    public final void bindImage(ImageView imageView, String path) {
        if (imageView.getTag() != null && imageView.getTag().equals(path)) { return; }
        imageView.setTag(path);
        ImageLoader.loadImageWithScale(path, imageView, ImageView.ScaleType.FIT_XY);
    }

    /**
     * 开始Horn动画
     */
    public final void startHornAnimation() {
        // 从头开始播放
        AnimationDrawable drawable = (AnimationDrawable) titleHornView.getDrawable();
        // The cast assumes the horn holds an AnimationDrawable. Calling stop first makes start
        // replay from the first frame, because start has no effect on an animation that is already
        // running.
        if (drawable != null) {
            drawable.stop(); // 停下来
            drawable.start(); // 再次开始动画
        }
    }

    /**
     * 结束Horn动画
     */
    public final void stopHornAnimation() {
        // 停止动画并重置喇叭图片
        AnimationDrawable drawable = (AnimationDrawable) titleHornView.getDrawable();
        if (drawable != null) {
            drawable.stop();
        }
        // Setting the resource again puts in a fresh drawable at its first frame, so the next
        // getDrawable returns an animation in its start state.
        titleHornView.setImageResource(R.drawable.funlearn_horn_anim);
    }


    /**
     * Both the title picture and the horn run this; it does the same work as playHorn.
     */
    @OnClick({R.id.item_funlearnquiz_title_content, R.id.item_funlearnquiz_title_horn})
    public void onHornClicked(View view) {
        Utility.onViewClick(view);
        startHornAnimation();
        if (listener != null) {
            listener.onPlay(source);
        }
    }

    /**
     * Option 0 stands for the left answer and is compared against source.checked.
     */
    @OnClick(R.id.item_funlearnquiz_left_lay)
    public void onLeftLayClicked(View view) {
        Utility.onViewClick(view);
        checkAnswer(0); // 检查
    }

    /**
     * Option 1 stands for the right answer.
     */
    @OnClick(R.id.item_funlearnquiz_right_lay)
    public void onRightLayClicked(View view) {
        Utility.onViewClick(view);
        checkAnswer(1); // 检查
    }
}
