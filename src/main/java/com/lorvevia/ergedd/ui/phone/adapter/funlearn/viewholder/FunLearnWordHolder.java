/*
 * Shows one word page with a word picture, a card picture, previous, next and play buttons, and a
 * hold-to-record button. bind stores source and position, hides the previous button at position 0,
 * and installs a touch listener that maps a press to onRecordStart and a release or cancel to
 * onRecordStop. The click handlers send the stored position or source to the listener, so bind
 * must run before any tap.
 */
package com.lorvevia.ergedd.ui.phone.adapter.funlearn.viewholder;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnWordListener;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;

/**
 * FunLearn 列表中Word的ViewHolder
 */
public class FunLearnWordHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_funlearnword_word_content)
    ImageView wordContentView; // 单词图片View

    @BindView(R.id.item_funlearnword_img_content)
    ImageView imgContentView; // 图片内容View

    @BindView(R.id.item_funlearnword_btn_previous)
    ImageView previousBtnView; // 上一个Btn

    @BindView(R.id.item_funlearnword_btn_record)
    ImageView recordBtnView; // 录制Btn

    public FunLearnWordListener listener; // 监听器接口
    public FunLearnSource source; // 数据源（供监听器使用）
    public int position; // 当前数据在列表中的索引

    /**
     * ViewHolder构造函数
     */
    public FunLearnWordHolder(View itemView, FunLearnWordListener listener) {
        super(itemView);
        // Sets the annotated view fields and hooks the previous, next and play taps to the
        // @OnClick methods.
        ButterKnife.bind(this, itemView);
        this.listener = listener;
    }

    /**
     * 绑定数据，更新UI
     */
    public void bind(FunLearnSource source, int position) {
        this.source = source;
        this.position = position;

        bindImage(wordContentView, source.word_en);
        bindImage(imgContentView, this.source.word_card);

        // INVISIBLE hides the button but keeps its space in the layout.
        if (position == 0) { // 如果是第一个，上一个Btn不可见
            previousBtnView.setVisibility(View.INVISIBLE);
        } else { // 如果不是第一个，上一个Btn可见
            previousBtnView.setVisibility(View.VISIBLE);
        }

        // 录制（按下、抬起）
        recordBtnView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Press starts recording and release stops it, so recording lasts as long as the
                // finger is held down.
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下了Btn
                    if (listener != null) {
                        listener.onRecordStart();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) { // 抬起了Btn
                    if (listener != null) {
                        listener.onRecordStop();
                    }
                }
                // Returning true consumes every event, starting with the press, so the release
                // reaches this listener and the button never produces a click.
                return true;
            }
        });
    }

    /**
     * The tag check avoids reloading a picture that is already in place when the same word is
     * bound again.
     */
    public final void bindImage(ImageView imageView, String path) {
        if (imageView.getTag() != null && imageView.getTag().equals(path)) { return; }
        imageView.setTag(path);
        ImageLoader.loadImageWithScale(path, imageView,ImageView.ScaleType.CENTER_INSIDE);
    }

    @OnClick(R.id.item_funlearnword_btn_next)
    public void onNextClicked(View view) {
        Utility.onViewClick(view);
        if (listener != null) {
            listener.onNext(position);
        }
    }

    @OnClick(R.id.item_funlearnword_btn_play)
    public void onPlayClicked(View view) {
        Utility.onViewClick(view);
        // The animation starts on the word picture before the listener is asked to play the
        // source.
        wordContentView.startAnimation(Utility.createAnimation(2, 1000));
        if (listener != null) {
            listener.onPlay(source);
        }
    }

    @OnClick(R.id.item_funlearnword_btn_previous)
    public void onPreviousClicked(View view) {
        Utility.onViewClick(view);
        if (listener != null) {
            listener.onPrevious(position);
        }
    }
}
