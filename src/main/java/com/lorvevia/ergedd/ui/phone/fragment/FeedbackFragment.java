/*
 * Shows a feedback form with a question, phone, contact name and gender, and enables the submit
 * button only when all four are filled. On submit it builds a FeedbackModel from the fields. If
 * images were chosen, it first compresses them with Luban on an IO thread and uploads them as
 * multipart parts, then posts the model as JSON with the returned image strings. A global layout
 * listener on the window's decor view lifts the submit button above the soft keyboard; it is
 * registered in bindViews and removed in onDestroyView. The host passes a Listener for back,
 * add-image and submitted events, and calls setImages and handleKeyDown.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.data.FeedbackModel;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.decoration.SpacingDecoration;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonRadioButton;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.adapter.FeedbackDialogAdapter;
import com.lorvevia.ergedd.view.listener.SimpleTextWatcher;
import com.brironix.ergedd.api.Api;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;

/**
 * 意见反馈
 */
public class FeedbackFragment extends UIBaseFragment implements View.OnClickListener, ItemClickedListener, ViewTreeObserver.OnGlobalLayoutListener {
    private final String feedbackType = "feedback";
    private EditText questionEdit;
    private EditText phoneEdit;
    private EditText contactEdit;
    private CommonRadioButton maleRadio;
    private CommonRadioButton femaleRadio;
    private CommonTextView submitButton;
    private CommonTextView lengthText;
    /**
     * Each flag records whether its field is non-empty or a gender is picked; the text watchers
     * and the radio listener set them, and updateSubmitEnabled ANDs all four.
     */
    private boolean hasQuestion;
    private boolean hasPhone;
    private boolean hasContact;
    private boolean hasGender;
    private View decorView;
    private ProgressBar loadingBar;
    private FeedbackModel feedbackModel;
    /**
     * 0 means no choice, 1 male, 2 female; it is copied into feedbackModel.sex and picks the
     * contact suffix in submitFeedback.
     */
    private int gender = 0;
    private FeedbackDialogAdapter feedbackAdapter;
    /**
     * Backs the image grid: the chosen files, plus a trailing null as the add slot when fewer than
     * three are chosen.
     */
    private final List imageList = new ArrayList();
    /**
     * Last non-null list given to setImages; submit compresses and uploads it when it is
     * non-empty.
     */
    private List selectedFiles;

    @Override
    public int getLayoutId() {
        // Large screens get the horizontal layout; both layouts must contain every id looked up in
        // bindViews.
        if (DeviceUtils.isLargeScreen(getContext())) {
            return R.layout.fragment_feedback_layout_horizontal;
        }
        return R.layout.fragment_feedback_layout;
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindViews(View view) {
        // The same decor view reference is used in onGlobalLayout and in onDestroyView to
        // unregister, so it is kept in a field.
        decorView = hostActivity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        View topBar = view.findViewById(R.id.top_bar);
        ((ImageView) topBar.findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick(FeedbackFragment.this);
                }
            }
        });
        ((CommonTextView) topBar.findViewById(R.id.title_text)).setText(R.string.submit_feedback_or_adjust);
        // A MATCH_PARENT by 50dp params object is handed to the base class's adjustTopBarMargin
        // together with the root view.
        ConstraintLayout.LayoutParams mLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(50));
        adjustTopBarMargin(view, mLayoutParams);
        questionEdit = view.findViewById(R.id.et_suggest);
        RecyclerView imageRecyclerView = view.findViewById(R.id.photo_list);
        phoneEdit = view.findViewById(R.id.et_phone);
        contactEdit = view.findViewById(R.id.et_call);
        RadioGroup genderGroup = view.findViewById(R.id.rg_gender);
        maleRadio = view.findViewById(R.id.rb_male);
        femaleRadio = view.findViewById(R.id.rb_female);
        submitButton = view.findViewById(R.id.tv_submit);
        // Submit starts disabled because no field is filled yet.
        setSubmitEnabled(false);
        submitButton.setOnClickListener(FeedbackFragment.this);
        lengthText = view.findViewById(R.id.tv_et_length);
        loadingBar = view.findViewById(R.id.pbar_network_error_loading);
        setLoadingVisible(View.GONE);
        // Both radios start unchecked with gender 0, so the user has to pick one before hasGender
        // becomes true.
        maleRadio.setChecked(false);
        femaleRadio.setChecked(false);
        this.gender = 0;
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switches on the group's checked id rather than checkedId; a cleared selection
                // hits default and leaves gender and hasGender as they were.
                switch (genderGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_male:
                        maleRadio.setTextColor(hostActivity.getResources().getColor(R.color.color_2E2E2E));
                        femaleRadio.setTextColor(hostActivity.getResources().getColor(R.color.color_AAAAAA));
                        gender = 1;
                        maleRadio.setSelected(true);
                        femaleRadio.setSelected(false);
                        hasGender = true;
                        updateSubmitEnabled();
                        break;
                    case R.id.rb_female:
                        maleRadio.setTextColor(hostActivity.getResources().getColor(R.color.color_AAAAAA));
                        femaleRadio.setTextColor(hostActivity.getResources().getColor(R.color.color_2E2E2E));
                        gender = 2;
                        maleRadio.setSelected(false);
                        femaleRadio.setSelected(true);
                        hasGender = true;
                        updateSubmitEnabled();
                        break;
                    default:
                        break;
                }
            }
        });
        //图片列表
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 3);
        // Spacing of 8dp and 0dp between cells of the three-column image grid.
        imageRecyclerView.addItemDecoration(new SpacingDecoration(DisplayUtils.dpToPx(8.0F), DisplayUtils.dpToPx(0.0F), false));
        imageRecyclerView.setLayoutManager(layoutManager);
        // Starts with no items until setImages supplies the list.
        feedbackAdapter = new FeedbackDialogAdapter(null);
        feedbackAdapter.setListener(FeedbackFragment.this);
        imageRecyclerView.setAdapter(feedbackAdapter);

        // Seeds the counter with the current text length before any watcher fires.
        lengthText.setText(hostActivity.getString(R.string.feedback_length, String.valueOf(questionEdit.getText().length())));
        questionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hasQuestion = s != null && s.length() > 0;
                updateSubmitEnabled();
                if (TextUtils.isEmpty(s)) {
                    lengthText.setText(hostActivity.getString(R.string.feedback_length, "0"));
                } else {
                    lengthText.setText(hostActivity.getString(R.string.feedback_length, String.valueOf(s.length())));
                }
            }
        });
        // Keeps the question box scrollable inside a scrolling parent.
        questionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // During a drag the parent is told not to intercept, so the multi-line field
                    // scrolls instead of the page; the claim is released on ACTION_UP.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText still handle the touch itself, such as focus
                // and cursor placement.
                return false;
            }
        });
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hasPhone = s != null && s.length() > 0;
                updateSubmitEnabled();
            }
        });
        contactEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hasContact = s != null && s.length() > 0;
                updateSubmitEnabled();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is dropped with the view, so onGlobalLayout never runs against a destroyed
        // layout.
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            decorView = null;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Loading is shown and the button made unclickable to block repeat taps; each success and
        // failure path below restores the button and hides loading.
        setLoadingVisible(View.VISIBLE);
        submitButton.setClickable(false);
        feedbackModel = new FeedbackModel();
        // Only non-empty fields are copied; empty ones keep the model's default value.
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            feedbackModel.phone = phoneEdit.getText().toString();
        }
        if (!TextUtils.isEmpty(contactEdit.getText())) {
            feedbackModel.contact_name = contactEdit.getText().toString();
        }
        if (!TextUtils.isEmpty(questionEdit.getText())) {
            feedbackModel.question = questionEdit.getText().toString();
        }
        feedbackModel.sex = gender;
        if (selectedFiles != null && selectedFiles.size() > 0) {
            Flowable.just(selectedFiles)
                    .observeOn(Schedulers.io())
                    .map(new Function<List, List<File>>() {
                        @Override
                        public List<File> apply(List imageFiles) throws IOException {
                            // Luban's get() compresses synchronously and may throw IOException, so
                            // this map runs on the IO scheduler.
                            return Luban.with(hostActivity).load(imageFiles).get();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            submitButton.setClickable(true);
                            setLoadingVisible(View.GONE);
                            ToastUtil.show(AppContext.getApplication().getString(R.string.submit_failed));
                        }
                    })
                    .onErrorResumeNext(Flowable.<List<File>>empty())
                    .subscribe(new Consumer<List<File>>() {
                        @Override
                        public void accept(List<File> files) {
                            HashMap partMap = buildUploadParts(files);
                            // If every file in the list was null, no parts are built and the
                            // feedback is sent without images.
                            if (partMap.isEmpty()) {
                                submitFeedback();
                            } else {
                                Api.getDeviceService().uploadImages(partMap).enqueue(new BaseApiListener<List<String>>() {
                                    @Override
                                    public void onApiSuccess(List<String> data) {
                                        onImagesUploaded(data);
                                    }

                                    @Override
                                    public void onApiFailure(ApiErrorMessage error) {
                                        ToastUtil.show(error.getMessage());
                                        submitButton.setClickable(true);
                                        setLoadingVisible(View.GONE);
                                    }
                                });
                            }
                        }

                        private void onImagesUploaded(List<String> data) {
                            // The strings the server returns for the uploaded images are attached
                            // to the model before it is posted.
                            feedbackModel.images = data;
                            submitFeedback();
                        }
                    });
        } else {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        // The contact field is the contact name plus a title chosen by sex, e.g. name "Li" with
        // sex 2 gives "Li女士"; with sex 0 the name is sent unchanged.
        feedbackModel.contact = feedbackModel.contact_name;
        if (feedbackModel.sex == 1) {
            feedbackModel.contact = feedbackModel.contact + "先生";
        } else if (feedbackModel.sex == 2) {
            feedbackModel.contact = feedbackModel.contact + "女士";
        }
        // The whole model is serialized to a JSON string with Gson and sent in one call.
        Api.getDeviceService().submitFeedback(GsonUtils.toJson(feedbackModel)).enqueue(new BaseApiListener<Void>() {
            @Override
            public void onApiSuccess(Void data) {
                onSubmitSuccess(data);
            }

            private void onSubmitSuccess(Void data) {
                submitButton.setClickable(true);
                ToastUtil.show(AppContext.getApplication().getString(R.string.submit_success));
                // The host is told about success before loading is hidden; the listener may be
                // null.
                if (listener != null) {
                    listener.onFeedbackSubmitted();
                }
                setLoadingVisible(View.GONE);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                submitButton.setClickable(true);
                setLoadingVisible(View.GONE);
                ToastUtil.show(error.getMessage());
            }
        });
    }

    /**
     * Turns each non-null File into a multipart body; files with the same name share a key, so a
     * later one replaces an earlier one.
     */
    private HashMap buildUploadParts(List filePaths) {
        HashMap result = new HashMap();
        for (File file : (List<File>) filePaths) {
            if (file != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The key carries the filename inside the part name, e.g. "a.jpg" gives files[]";
                // filename="a.jpg, so the Content-Disposition header of each part includes the
                // file name.
                String keyItem = "files[]\"; filename=\"" + file.getName();
                result.put(keyItem, requestFile);
            }
        }
        return result;
    }

    private boolean isKeyboardVisible() {
        int visibleDisplayWindowHeight = hostActivity.getWindow().getDecorView().getHeight();
        Rect r = new Rect();
        hostActivity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(r);
        // The keyboard counts as shown when the visible frame ends above two thirds of the decor
        // height, e.g. height 1920 gives 1280, and a frame bottom of 1100 returns true.
        if (visibleDisplayWindowHeight * 2 / 3 > r.bottom) {
            return true;
        }
        return false;
    }

    private void setLoadingVisible(int visible) {
        // The parent container is shown or hidden too, so the whole loading overlay appears and
        // disappears with the bar.
        loadingBar.setVisibility(visible);
        ((ViewGroup) loadingBar.getParent()).setVisibility(visible);
    }

    /**
     * Every item click, whatever its position, is forwarded as a request to add images.
     */
    @Override
    public void onItemClicked(View view, Object object, int position) {
        if (listener != null) {
            listener.onImageAddClick();
        }
    }

    /**
     * For the back key the result is whether the soft keyboard is showing; any other key returns
     * false.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return isKeyboardVisible();
        }
        return false;
    }

    private void updateSubmitEnabled() {
        // Submit needs all four: question, phone, contact name and a gender.
        boolean submitEnabled = hasQuestion && hasPhone && hasContact && hasGender;
        setSubmitEnabled(submitEnabled);
    }

    public void setImages(List<File> selectedPhotos) {
        // A null list is ignored, leaving the previous selection and grid as they were.
        if (selectedPhotos == null)
            return;
        selectedFiles = selectedPhotos;
        imageList.clear();
        // With fewer than three photos a null is appended as the add slot, e.g. two photos give
        // three items with a null last; three or more get no add slot.
        if (selectedPhotos.size() < 3) {//Display add button
            imageList.addAll(selectedPhotos);
            imageList.add(null);
        } else {
            imageList.addAll(selectedPhotos);
        }
        feedbackAdapter.setItems(imageList);
    }

    /**
     * Besides enabling the button, it swaps the background and text color so the disabled state is
     * visible.
     */
    private void setSubmitEnabled(boolean hasAllValue) {
        submitButton.setEnabled(hasAllValue);
        if (hasAllValue) {
            submitButton.setBackgroundResource(R.drawable.confirm_btn_background);
            submitButton.setTextColor(getResources().getColor(R.color.color_2E2E2E));
        } else {
            submitButton.setBackgroundResource(R.drawable.shape_exchange_code_bg);
            submitButton.setTextColor(getResources().getColor(R.color.color_AFAFAF));
        }
    }


    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //获取当前窗口实际的可见区域
        decorView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        int total = decorView.getHeight();
        // h is the window height that is not visible, which is mostly the soft keyboard when it is
        // shown.
        int h = total - visibleHeight;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(60));
        // An obscured part of at least a quarter of the root height counts as a keyboard; the
        // button's bottom margin then equals h, e.g. root 2000 with visible 1200 gives h 800,
        // which is at least 500, so the margin is 800px; otherwise the margin is 30dp.
        if (h >= decorView.getRootView().getHeight() / 4) {
            lp.setMargins(Utility.dp2px(0), Utility.dp2px(18), Utility.dp2px(0), h);
        } else {
            lp.setMargins(Utility.dp2px(0), Utility.dp2px(18), Utility.dp2px(0), Utility.dp2px(30));
        }
        // Setting params requests another layout, which calls this again: only a change is applied.
        ViewGroup.MarginLayoutParams current = (ViewGroup.MarginLayoutParams) submitButton.getLayoutParams();
        // Only height, top margin and bottom margin are compared, since those are the values this
        // method sets; width and the side margins are always MATCH_PARENT and 0.
        if (current.height == lp.height && current.topMargin == lp.topMargin && current.bottomMargin == lp.bottomMargin) {
            return;
        }
        submitButton.setLayoutParams(lp);
    }

    /**
     * Set by setListener and possibly null, so every callback site checks it first.
     */
    private Listener listener;

    public interface Listener {

        void onImageAddClick();

        void onBackClick(UIBaseFragment fragment);

        void onFeedbackSubmitted();
    }
}
