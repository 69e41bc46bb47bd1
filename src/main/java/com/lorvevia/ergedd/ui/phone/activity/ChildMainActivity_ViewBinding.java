/*
 * Wires the activity's layout into the ChildMainActivity object: the constructor looks up each
 * required view by id in the given root, casts it, stores it in the activity's fields, and
 * attaches click listeners that all call the activity's onClick. The views that carry a listener
 * are also kept in this object's own fields so that unbind can detach them later. unbind clears
 * the activity's view fields and every listener, and it may be called only once per binding.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

/**
 * Holds the binding between one activity instance and its views; a new instance is built for each
 * bind, and its work is undone by a single unbind call.
 */
public class ChildMainActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, and unbind uses null here to detect a second call.
     */
    public ChildMainActivity target;
    /**
     * These View fields are kept only so that unbind can remove the listeners it attached; several
     * of them point at the same object as the matching activity field.
     */
    public View levelBtnView;
    public View wordCardView;
    public View listenTestView;
    public View allCategoryView;
    public View parentModeView;
    public View retryBtnView;
    public View leveListLayoutView;
    public View levelCloseView;
    public View aiBtnView;
    public View gameBtnView;
    public View wordBtnView;
    public View courseBtnView;
    public View levelListenTestView;
    public View collectionView;
    public View vipView;

    /**
     * Runs on the UI thread, and source must already contain every id used below. The first id
     * that is missing makes findRequiredView throw, naming the quoted field or method in its
     * message, so construction stops partway through.
     */
    @UiThread
    public ChildMainActivity_ViewBinding(final ChildMainActivity target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.ll_main_child_level, "field 'levelBtn' and method 'onClick'");
        // castView checks the found view against the given class, so a layout that changes this id
        // to a non-LinearLayout fails here rather than at first use.
        target.levelBtn = Utils.castView(view, R.id.ll_main_child_level, "field 'levelBtn'", LinearLayout.class);
        this.levelBtnView = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives before the previous
        // click has been handled, so a quick double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener in this constructor forwards to the same target.onClick, so that
                // method has to tell the buttons apart by the id of v.
                target.onClick(v);
            }
        });
        // For views that need no listener, the find and the cast are done in one call, and no
        // reference is kept here because unbind has nothing to detach from them.
        target.levelText = Utils.findRequiredViewAsType(source, R.id.tv_main_child_level, "field 'levelText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_word_card, "field 'wordCard' and method 'onClick'");
        target.wordCard = Utils.castView(view, R.id.ll_word_card, "field 'wordCard'", LinearLayout.class);
        this.wordCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_listen_test, "field 'listenTest' and method 'onClick'");
        target.listenTest = Utils.castView(view, R.id.ll_listen_test, "field 'listenTest'", LinearLayout.class);
        this.listenTestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_all_category, "field 'allCategory' and method 'onClick'");
        target.allCategory = Utils.castView(view, R.id.ll_all_category, "field 'allCategory'", LinearLayout.class);
        this.allCategoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_parent_mode, "field 'parentMode' and method 'onClick'");
        target.parentMode = Utils.castView(view, R.id.ll_parent_mode, "field 'parentMode'", LinearLayout.class);
        this.parentModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The views from here through errorText make up the list content, the loading indicator
        // and the network-error panel; they are stored only so that the activity can show or hide
        // them.
        target.rcy_list = Utils.findRequiredViewAsType(source, R.id.rcy_list, "field 'rcy_list'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
        target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", RelativeLayout.class);
        target.errorImg = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'errorImg'", ImageView.class);
        target.errorText = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'errorText'", CommonTextView.class);
        // The retry button is bound as a TextView, so the layout may use any TextView subclass for
        // this id.
        view = Utils.findRequiredView(source, R.id.tv_retry, "field 'retryBtn' and method 'onClick'");
        target.retryBtn = Utils.castView(view, R.id.tv_retry, "field 'retryBtn'", TextView.class);
        this.retryBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // This layout and its close button below both send clicks to onClick, so each needs its
        // own id check there.
        view = Utils.findRequiredView(source, R.id.ll_level_list, "field 'leveListLayout' and method 'onClick'");
        target.leveListLayout = Utils.castView(view, R.id.ll_level_list, "field 'leveListLayout'", LinearLayout.class);
        this.leveListLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.level_list = Utils.findRequiredViewAsType(source, R.id.level_list, "field 'level_list'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.child_level_close, "field 'levelClose' and method 'onClick'");
        target.levelClose = Utils.castView(view, R.id.child_level_close, "field 'levelClose'", ImageView.class);
        this.levelCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.childLevelTitle = Utils.findRequiredViewAsType(source, R.id.child_level_title, "field 'childLevelTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.child_ai_btn, "field 'aiBtn' and method 'onClick'");
        target.aiBtn = Utils.castView(view, R.id.child_ai_btn, "field 'aiBtn'", LinearLayout.class);
        this.aiBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.child_game_btn, "field 'gameBtn' and method 'onClick'");
        target.gameBtn = Utils.castView(view, R.id.child_game_btn, "field 'gameBtn'", LinearLayout.class);
        this.gameBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.child_word_btn, "field 'wordBtn' and method 'onClick'");
        target.wordBtn = Utils.castView(view, R.id.child_word_btn, "field 'wordBtn'", LinearLayout.class);
        this.wordBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.child_course_btn, "field 'courseBtn' and method 'onClick'");
        target.courseBtn = Utils.castView(view, R.id.child_course_btn, "field 'courseBtn'", LinearLayout.class);
        this.courseBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Unlike the views above, this view and the next two are bound to onClick only and never
        // stored in the activity. The only reference to them is the field here, which is kept for
        // unbind.
        view = Utils.findRequiredView(source, R.id.level_listen_test, "method 'onClick'");
        this.levelListenTestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_collection, "method 'onClick'");
        this.collectionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_vip, "method 'onClick'");
        this.vipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears the activity's view fields first and then detaches and drops each listener. After it
     * returns, the activity holds no references to views from this binding.
     */
    @Override
    public void unbind() {
        ChildMainActivity target = this.target;
        // A second unbind finds target already null and throws instead of running the clearing
        // again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before anything else so that any later call takes the throwing branch, even
            // if one of the steps below throws.
            this.target = null;
            // Only the fields that the constructor assigned on the activity are cleared; the
            // click-only views have no activity field to reset.
            target.levelBtn = null;
            target.levelText = null;
            target.wordCard = null;
            target.listenTest = null;
            target.allCategory = null;
            target.parentMode = null;
            target.rcy_list = null;
            target.progressBar = null;
            target.contentLayout = null;
            target.errorLayout = null;
            target.errorImg = null;
            target.errorText = null;
            target.retryBtn = null;
            target.leveListLayout = null;
            target.level_list = null;
            target.levelClose = null;
            target.childLevelTitle = null;
            target.aiBtn = null;
            target.gameBtn = null;
            target.wordBtn = null;
            target.courseBtn = null;
            // Each listener is an anonymous class that captures target, so a view that outlives
            // the activity would keep the activity reachable until its listener is set to null.
            this.levelBtnView.setOnClickListener(null);
            this.levelBtnView = null;
            this.wordCardView.setOnClickListener(null);
            this.wordCardView = null;
            this.listenTestView.setOnClickListener(null);
            this.listenTestView = null;
            this.allCategoryView.setOnClickListener(null);
            this.allCategoryView = null;
            this.parentModeView.setOnClickListener(null);
            this.parentModeView = null;
            this.retryBtnView.setOnClickListener(null);
            this.retryBtnView = null;
            this.leveListLayoutView.setOnClickListener(null);
            this.leveListLayoutView = null;
            this.levelCloseView.setOnClickListener(null);
            this.levelCloseView = null;
            this.aiBtnView.setOnClickListener(null);
            this.aiBtnView = null;
            this.gameBtnView.setOnClickListener(null);
            this.gameBtnView = null;
            this.wordBtnView.setOnClickListener(null);
            this.wordBtnView = null;
            this.courseBtnView.setOnClickListener(null);
            this.courseBtnView = null;
            // These last three views have only a listener and no activity field, so removing the
            // listener and dropping the local reference is all the cleanup they need.
            this.levelListenTestView.setOnClickListener(null);
            this.levelListenTestView = null;
            this.collectionView.setOnClickListener(null);
            this.collectionView = null;
            this.vipView.setOnClickListener(null);
            this.vipView = null;
        }
    }
}
