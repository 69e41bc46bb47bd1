/*
 * Shows the detail page for one child-mode lesson and opens its activities. onCreate picks a
 * layout by screen size, binds the views, then reads the lesson id and VIP flag from the launch
 * intent and asks the growth-plan service for the lesson. The request callback hides the loader
 * and then shows the error layout, shows an empty message, or stores the result in courseDetail
 * and fills the page through bindCourseDetail. bindCourseDetail also decides which of the four
 * buttons (video, follow-up reading, practice, AI chat) and which completion marks appear. Taps
 * are tracked and either start the pre-login flow or open the matching screen built from
 * courseDetail, and several event handlers reload the lesson.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.CourseDetailBean;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.event.DurationEvent;
import com.lorvevia.ergedd.event.IndexEvent;
import com.lorvevia.ergedd.event.PositionEvent;
import com.lorvevia.ergedd.event.ProgressEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;

public class ChildAbstractActivity extends UIBaseActivity {

    @BindView(R.id.child_play_video)
    public RelativeLayout playVideo;

    @BindView(R.id.child_play_video_text)
    public TextView videoText;

    @BindView(R.id.child_play_video_complete)
    public ImageView playComplete;

    @BindView(R.id.child_read_score)
    public RelativeLayout readScore;

    @BindView(R.id.child_read_score_text)
    public TextView readScoreText;

    @BindView(R.id.child_read_score_complete)
    public ImageView readScoreComplete;

    @BindView(R.id.child_practise)
    public RelativeLayout parctiseBtn;

    @BindView(R.id.child_practise_text)
    public TextView practiseText;

    @BindView(R.id.child_practise_complete)
    public ImageView practiseComplete;

    @BindView(R.id.child_ai)
    public RelativeLayout aiBtn;

    @BindView(R.id.child_ai_text)
    public TextView aiText;

    @BindView(R.id.child_ai_complete)
    public ImageView aiComplete;

    // 封面图片
    @BindView(R.id.child_abstract_img)
    public RoundedImageView imageView;
    // 视频标题
    @BindView(R.id.child_abstract_title)
    public TextView videoTitle;
    // 所属内容
    @BindView(R.id.cv_video_name)
    public TextView videoName;
    // 加载进度
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    // 蓝思分级
    @BindView(R.id.child_lansi)
    public TextView lansiText;
    // 语速
    @BindView(R.id.child_speed)
    public TextView speedText;
    // 提示数据
    @BindView(R.id.img_network_error_layout)
    public RelativeLayout errorLayout;
    // 提示数据
    @BindView(R.id.img_network_error_default)
    public ImageView errorImg;
    // 提示数据
    @BindView(R.id.text_network_error)
    public CommonTextView errorText;
    //关键字
    @BindView(R.id.child_core_word)
    public TextView coreWord;
    //数据展示
    @BindView(R.id.content_layout)
    public RelativeLayout contentLayout;
    /**
     * Read from the intent in loadIntentData. When true, each open action first calls
     * Utility.shouldBlockForVip and stops if it returns true.
     */
    public boolean isVip = false;
    /**
     * Null until a successful, non-null response arrives, and replaced on every later successful
     * reload. All four open actions do nothing while it is null, so taps made before loading
     * finishes are ignored.
     */
    public CourseDetailBean courseDetail;
    /**
     * Log tag used by the pre-login callbacks.
     */
    public final String tag="childAbstract";

    /**
     * The extra keys must match the ones read in loadIntentData. A null context does nothing and
     * raises no error.
     */
    public static void launch(Context context, int lessionId,boolean isVip) {
        if (context != null) {
            Intent intent = new Intent(context, ChildAbstractActivity.class);
            intent.putExtra("lessionId", lessionId);
            intent.putExtra("isVip",isVip);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every id bound by ButterKnife, because a required view that is
        // missing makes the bind call throw.
        if(DeviceUtils.isLargeScreen(this)){
            setContentView(R.layout.activity_child_abstract_horizontal);
        }else{
            setContentView(R.layout.activity_child_abstract);
        }
        setFullScreen();
        // Binding has to come after setContentView and before initViews, which uses the bound text
        // views and progress bar.
        ButterKnife.bind(this);
        initViews();
        loadIntentData();
    }

    /**
     * A missing lessionId extra defaults to 0 and is still sent to the server; a missing isVip
     * extra defaults to false.
     */
    public final void loadIntentData() {
        showLoading();
        Intent intent=getIntent();
        int lessionId=intent.getIntExtra("lessionId",0);
        isVip=intent.getBooleanExtra("isVip",false);
        loadCourseDetail(lessionId);
    }

    /**
     * The loader hidden here is shown again straight away by loadIntentData, which onCreate calls
     * next. The back arrow is looked up with findViewById instead of being bound, so it has to
     * exist in both layouts.
     */
    public final void initViews() {
        hideLoading();
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The same typeface is applied to all four button labels.
        videoText.setTypeface(Utility.getTypeface(mActivity));
        readScoreText.setTypeface(Utility.getTypeface(mActivity));
        practiseText.setTypeface(Utility.getTypeface(mActivity));
        aiText.setTypeface(Utility.getTypeface(mActivity));
    }

    /**
     * Asynchronous: each call enqueues a new request and its callback sets the page state. Calls
     * from the event handlers can overlap, and the page then shows whichever response arrives
     * last.
     */
    public final void loadCourseDetail(int lesionId) {
        Api.getGrowthPlanService().getStudyUnitLessons(lesionId)
                .enqueue(new BaseApiListener<CourseDetailBean>() {

                    // A null body counts as no data: the empty message is shown and any earlier
                    // courseDetail is kept.
                    public void handleCourseDetail(CourseDetailBean courseDetailBean) {
                        hideLoading();
                        if (courseDetailBean == null) {
                            showEmptyState();
                        } else {
                            courseDetail = courseDetailBean;
                            bindCourseDetail(courseDetailBean);
                            showContent();
                        }
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage errorMessage) {
                        hideLoading();
                        showError();
                    }

                    @Override
                    public void onApiSuccess(CourseDetailBean response) {
                        handleCourseDetail(response);
                    }
                });
    }

    /**
     * Each optional text is hidden when empty and shown otherwise, so binding a different lesson
     * never leaves the visibility from the previous one.
     */
    public final void bindCourseDetail(CourseDetailBean courseDetailBean) {
        //封面
        String image = courseDetailBean.getImage();
        // With no image URL nothing is loaded, and the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.loadImageWithPlaceholderRes(image, imageView, true, R.drawable.default_image_vertical);
        }
        String title = courseDetailBean.getTitle();
        videoTitle.setText(title);
        String videoName= courseDetailBean.getVideo_name();
        if(TextUtils.isEmpty(videoName)){
            this.videoName.setVisibility(View.GONE);
        }else{
            this.videoName.setText(videoName);
            this.videoName.setVisibility(View.VISIBLE);
        }
        String lansi= courseDetailBean.getLexile_text();
        if(TextUtils.isEmpty(lansi)){
            this.lansiText.setVisibility(View.GONE);
        }else{
            lansiText.setText(lansi);
            lansiText.setVisibility(View.VISIBLE);
        }

        String speed= courseDetailBean.getSrt_speed_text();
        if(TextUtils.isEmpty(speed)){
            speedText.setVisibility(View.GONE);
        }else{
            speedText.setText(speed);
            speedText.setVisibility(View.VISIBLE);
        }
        // Word texts are joined with single spaces, skipping null cards and empty texts. For
        // example, "apple", null, "" and "cat" give "apple cat " before trimming. The reading
        // button shows whenever the list is non-empty, even if every text is empty.
        List<WordCard> wordCards= courseDetailBean.getWord_cards();
        if(wordCards!=null&&wordCards.size()>0){
            String word="";
            for(int i=0;i<wordCards.size();i++){
                WordCard  wordCard=wordCards.get(i);
                if(wordCard!=null){
                    String text=wordCard.getText();
                    if(!TextUtils.isEmpty(text)){
                        word+=""+text+" ";
                    }
                }
            }
            // Drops the trailing space. The emptiness check keeps substring from being called with
            // an end index of -1 on an empty string.
            if(!TextUtils.isEmpty(word)){
                word=word.substring(0,word.length()-1);
            }
            coreWord.setText(word);
            readScore.setVisibility(View.VISIBLE);
        }else{
            readScore.setVisibility(View.GONE);
        }
       // Uses the same non-empty rule as openPractise, so the practice button is visible exactly
       // when tapping it can open something.
       List cartoonBooksList= courseDetailBean.getCartoon_books();
        if(cartoonBooksList!=null&&cartoonBooksList.size()>0){
            parctiseBtn.setVisibility(View.VISIBLE);
        }else{
            parctiseBtn.setVisibility(View.GONE);
        }
        if(courseDetailBean.getHas_ai_question()){
            aiBtn.setVisibility(View.VISIBLE);
        }else{
            aiBtn.setVisibility(View.GONE);
        }
        // Each of the four completion marks mirrors one finish flag from the response.
        if(courseDetailBean.getFinish_video()){
            playComplete.setVisibility(View.VISIBLE);
        }else{
            playComplete.setVisibility(View.GONE);
        }
        if(courseDetailBean.getFinish_read()){
            readScoreComplete.setVisibility(View.VISIBLE);
        }else{
            readScoreComplete.setVisibility(View.GONE);
        }
        if(courseDetailBean.getFinish_book()){
            practiseComplete.setVisibility(View.VISIBLE);
        }else{
            practiseComplete.setVisibility(View.GONE);
        }
        if(courseDetailBean.getFinish_ai()){
            aiComplete.setVisibility(View.VISIBLE);
        }else{
            aiComplete.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showError, this sets the empty-data text, and that text stays for later errors.
     */
    public final void showEmptyState() {
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(getString(R.string.main_child_data_empty));
        contentLayout.setVisibility(View.GONE);
    }


    public final void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * The parent of the progress bar is toggled too, so the whole loading container appears and
     * disappears with it.
     */
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) (progressBar.getParent())).setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) (progressBar.getParent())).setVisibility(View.GONE);
    }

    public final void showError() {
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called through the debouncing listeners set up in the binding class. Each button sends the
     * same tracking event with its own last label, and then either starts pre-login (when not
     * logged in) or opens its screen.
     */
    @OnClick({R.id.child_play_video, R.id.child_read_score,  R.id.child_practise, R.id.child_ai})
    public void onClick(View view) {
        Utility.onViewClick(view);
        switch (view.getId()) {
            case R.id.child_play_video:
                //播放视频
                TrackSdk.onEvent("child.mode", "lesson.page.click", TrackParams.instance.getGradeCode2(), null, "play");
                if(!Utility.isLoggedIn()) {
                    checkPreLogin();
                }else{
                    playVideo();
                }
                break;
            case R.id.child_read_score:
                //跟读
                TrackSdk.onEvent("child.mode", "lesson.page.click", TrackParams.instance.getGradeCode2(), null, "follow");
                if(!Utility.isLoggedIn()) {
                    checkPreLogin();
                }else{
                    openFollowUpReading();
                }
                break;
            case R.id.child_practise:
                //练习
                TrackSdk.onEvent("child.mode", "lesson.page.click", TrackParams.instance.getGradeCode2(), null, "practise");
                if(!Utility.isLoggedIn()) {
                    checkPreLogin();
                }else{
                    openPractise();
                }
                break;
            case R.id.child_ai:
                //AI 对话
                TrackSdk.onEvent("child.mode", "lesson.page.click", TrackParams.instance.getGradeCode2(), null, "ai");
                if(!Utility.isLoggedIn()) {
                    checkPreLogin();
                }else{
                    openAiChat();
                }
                break;

        }
    }

    /**
     * The avatar id is turned into a string by concatenating it with "". The lesson id and
     * question list are passed as they are.
     */
    public final void openAiChat() {
        if(isVip&&Utility.shouldBlockForVip(mActivity)){
            return;
        }
        if(courseDetail==null){
            return;
        }
        ChildAiChatActivity.launch(mActivity,""+ courseDetail.getAi_avatar_id(), courseDetail.getId(), courseDetail.getAi_question_list());
    }

    /**
     * Both outcomes lead to a login screen: success opens ELoginActivity, and failure opens
     * phone-number verification with the same fixed arguments. The action that was tapped is not
     * resumed here.
     */
    public void checkPreLogin() {
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onSuccess() {
                Log.d(tag, "启动授权页再预登录-预登录成功");
                ELoginActivity.startLoginWithOptions(mActivity, 0, 23717114, false);
            }

            @Override
            public void onFailed(String msg) {
                Log.e(tag, "启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.startWithParams(mActivity, 0, 23717114, false);
            }
        });
    }

    /**
     * Passes the word cards with false as the last argument. openPractise starts the same activity
     * with the cartoon books and true.
     */
    public final void openFollowUpReading() {
        if(isVip&&Utility.shouldBlockForVip(mActivity)){
            return;
        }
        if(courseDetail!=null){
            List<WordCard> cardList = courseDetail.getWord_cards();
            if(cardList!=null&&cardList.size()>0){
                //跟读
                ChildFollowUpReadingActivity.launch(mActivity, cardList, courseDetail.getId(), false);
            }
        }
    }

    /**
     * Builds a one-item playlist from the lesson's video id, title and cover, with album id 0, and
     * passes it to the player with the lesson id and VIP flag. The VIP branch adds only the
     * shouldBlockForVip check before doing the same thing.
     */
    public final void playVideo() {
        if(isVip){
            if(Utility.shouldBlockForVip(mActivity)){
                return;
            }
            if(courseDetail!=null) {
                ArrayList<Video> videos = new ArrayList<>();
                Video video = new Video();
                video.setId(courseDetail.getVideo_id());
                video.setAlbumId(0);
                video.setName(courseDetail.getTitle());
                video.setImage(courseDetail.getImage());
                videos.add(video);
                VideoPlayerActivityV5.launch(mActivity, videos, courseDetail.getId(), isVip);
            }
        }else{
            if(courseDetail!=null) {
                ArrayList<Video> videos = new ArrayList<>();
                Video video = new Video();
                video.setId(courseDetail.getVideo_id());
                video.setAlbumId(0);
                video.setName(courseDetail.getTitle());
                video.setImage(courseDetail.getImage());
                videos.add(video);
                VideoPlayerActivityV5.launch(mActivity, videos, courseDetail.getId(), isVip);
            }
        }
    }

    public final void openPractise() {
        if(isVip&&Utility.shouldBlockForVip(mActivity)){
            return;
        }
        if(courseDetail!=null){
            List cartoonBooksList = courseDetail.getCartoon_books();
            if(cartoonBooksList!=null&&cartoonBooksList.size()>0){
                //习题
                ChildFollowUpReadingActivity.launch(mActivity, cartoonBooksList, courseDetail.getId(), true);
            }
        }
    }

    /**
     * Each of these handlers reloads the page by treating the number the event carries as the
     * lesson id. Here the position is used; the next three use the duration, the index and the
     * progress.
     */
    public void onEventMainThread(PositionEvent event) {
        loadCourseDetail(event.getPosition());
    }

    public void onEventMainThread(DurationEvent event) {
        loadCourseDetail(event.getDuration());
    }

    public void onEventMainThread(IndexEvent event) {
        loadCourseDetail(event.getIndex());
    }

    public void onEventMainThread(ProgressEvent event) {
        loadCourseDetail(event.getProgress());
    }

    public void onEventMainThread(VisibilityEvent event) {
        boolean visible=event.visible;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
