/*
 * Loads one reading topic by id, lists its keywords in a grid, plays an intro clip and then each
 * word's audio in turn, and finally opens the video player with the topic's questions and games
 * and closes itself. The request callback fills the list, and the list starts the intro. After
 * that, each clip's completion or error listener schedules the next step through postStep, so the
 * whole run is a chain of delayed steps on stepHandler. The flags paused and resumed let the
 * lifecycle hold that chain: onPause removes posted steps, and onResume posts pendingStep again.
 * One AliPlayer is reused for every clip. It is released just before the video opens and again in
 * onDestroy.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.SimpleCallback;
import com.lorvevia.ergedd.data.KeyWordBean;
import com.lorvevia.ergedd.data.ReadDetailBean;
import com.lorvevia.ergedd.event.CloseEvent2;
import com.lorvevia.ergedd.event.CoursePageEvent;
import com.lorvevia.ergedd.event.ExitEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.WordAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityRead;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reached through open(), which puts the topic id, the video fields and the list position into the
 * intent.
 */
public class FollowUpReadingActivity extends UIBaseActivity {

    @BindView(R.id.top_bar)
    public View topBar;

    @BindView(R.id.word_list)
    RecyclerView wordList;

    @BindView(R.id.sentence_boundary)
    View boundary;

    @BindView(R.id.ctv_sentence)
    CommonTextView sentenceText;

    @BindView(R.id.ll_content)
    LinearLayout contentLayout;

    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    @BindView(R.id.img_network_error_layout)
    LinearLayout mErrorView;

    /**
     * Raw list of KeyWordBean from the detail response; currentIndex indexes into it, and reaching
     * its size ends the word run.
     */
    private List keyWords = new ArrayList();
    private List questions = new ArrayList();
    /**
     * Starts at 0 and is only ever increased, so each word plays once per page.
     */
    private int currentIndex = 0;
    private WordAdapter wordAdapter;
    private AliPlayer player;
    private int videoId=0;
    private String videoTitle="";
    private int readId=0;
    private String sessionId="";
    /**
     * isLastItem and position come from the list page and go to the video player unchanged.
     */
    private boolean isLastItem=false;
    private int position=0;

    /**
     * Set only by the title back button, and stops launchVideoPlayer from opening the video
     * afterwards.
     */
    private boolean leaving = false;
    /**
     * True from onPause or the helper's onPaused until onResume or the helper clears it; while it
     * is true, completion callbacks schedule nothing.
     */
    private boolean paused = false;
    /**
     * Tracks the span between onResume and onPause; postStep posts to the handler only while it is
     * true.
     */
    private boolean resumed = false;
    private AudioPlaybackHelper screenStateHelper;
    /**
     * games and smallLessId come from the detail response and are only passed on to the video
     * player.
     */
    private List games= new ArrayList();
    private int smallLessId= 0;

    /**
     * Posts the delayed intro and word steps. onPause takes them off; onResume posts pendingStep,
     * the step still to run, again.
     */
    private final Handler stepHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingStep;

    /**
     * A null context opens nothing. videoId and videoTitle are provisional, because the detail
     * response overwrites both.
     */
    public static void open(Context context, int articleId, int videoId, String videoTitle, boolean isLastItem, int position) {
        if ( context != null) {
            Intent intent = new Intent(context, FollowUpReadingActivity.class);
            intent.putExtra("id", articleId);
            intent.putExtra("videoId", videoId);
            intent.putExtra("videoTitle", videoTitle);
            intent.putExtra("isLastItem", isLastItem);
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_reading);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        ButterKnife.bind(this);
        // Missing extras fall back to 0 or false; videoTitle stays null if absent, until the
        // detail response replaces it.
        videoId= getIntent().getIntExtra("videoId",0);
        videoTitle=getIntent().getStringExtra("videoTitle");
        readId= getIntent().getIntExtra("id",0);
        // A fresh random id for each creation of this page, passed to the video player as its
        // session.
        sessionId= UUID.randomUUID().toString();
        isLastItem=getIntent().getBooleanExtra("isLastItem",false);
        position=getIntent().getIntExtra("position",0);
        // Must come before loadPageData, because the detail callback uses wordAdapter and the
        // player that initViews creates.
        initViews();
        loadPageData();
        TrackParams.INSTANCE.setTitle("course");
        // The label has the form course_{id}_{name:title}, with the title shortened by
        // TrackParams.truncate.
        TrackSdk.onEvent("course", "course_show", "summary", null, null, "course_{" + readId + "}_{name:" + TrackParams.INSTANCE.truncate(videoTitle) + "}",null);
    }

    private void loadPageData() {
        showProgress();
        fetchReadDetail();
    }

    private void fetchReadDetail() {
        // The request runs asynchronously; the listener below either fills the page or shows the
        // error view.
        Api.getReadService().getRepeatTopicDetail(readId).enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object object) {
                ReadDetailBean bean = (ReadDetailBean) object;
                handleDetail(bean);
            }

            private void handleDetail(ReadDetailBean bean) {
                hideProgress();
                // Any exception while filling the page is printed and swallowed; the spinner is
                // already hidden by then.
                try {
                    if ( bean != null) {
                        // Values from the response replace the videoId and title that came in the
                        // intent.
                        videoId= bean.video_id;
                        videoTitle=bean.title;
                        games=bean.games;
                        smallLessId=bean.small_less_id;
                        List<KeyWordBean> words = bean.keywords;
                        questions=bean.questions;
                        // With no keywords, setupWordList returns early, so the content is shown
                        // but no intro, word run or video launch follows.
                        setupWordList(words);
                        showContent();
                    } else {
                        showErrorView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                hideProgress();
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    showErrorView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupWordList(List words) {
        // A null or empty list leaves the grid unset and starts nothing.
        if ( words == null || words.size() <= 0) {
            return;
        }

        keyWords = words;
        // One column per word keeps every word on a single row; for example, 4 words give 4
        // columns.
        int spanCount = words.size();
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        wordList.setLayoutManager(manager);
        wordList.setAdapter(wordAdapter);
        wordAdapter.replaceItems(words);
        // The intro starts 500 ms after the list is filled. A list arriving while the page is
        // paused only keeps the step, for onResume to post.
        postStep(this::startIntro, 500);
    }

    /**
     * For example, with 3 words, the completion of index 2 moves currentIndex to 3, which equals
     * the size, so the player is released and the video opens.
     */
    private void advanceToNextWord() {
        currentIndex += 1;
        if (currentIndex >= keyWords.size()) {
            releasePlayer();
            launchVideoPlayer();
        } else {
            playCurrentWord();
        }
    }

    private void playCurrentWord() {
        if (keyWords == null || keyWords.size() == 0) {
            return;
        }
        // The same end check as in advanceToNextWord, needed because the intro calls this method
        // directly.
        if (currentIndex >= keyWords.size()) {
            releasePlayer();
            launchVideoPlayer();
            return;
        }

        KeyWordBean wordBean = (KeyWordBean) keyWords.get(currentIndex);
        String wordUrl = "";
        if (wordBean != null) {
            wordUrl = wordBean.url;
        }
        // A null URL becomes empty, which playAudio treats as a word to skip after the 1 s gap.
        if (TextUtils.isEmpty(wordUrl)) {
            wordUrl = "";
        }
        playAudio(wordUrl, true, new SimpleCallback() {
            @Override
            public void onEvent() {
                // A word finishing while the page is paused schedules no next word.
                if (paused) {
                    return;
                }
                scheduleNextWord();
            }
        });
    }

    private void scheduleNextWord() {
        // Sets the 1 s gap between words. A clip failing while the page is paused only keeps the
        // step, for onResume to post.
        postStep(this::advanceToNextWord, 1000);
    }

    /**
     * Keeps step as the one still to run and posts it after delayMillis while the page is resumed;
     * while paused it only waits, for onResume to post.
     */
    private void postStep(Runnable step, long delayMillis) {
        // pendingStep is cleared before the step runs, so a step that calls postStep itself keeps
        // the new pendingStep. Clearing it after the run would drop that new step. Each call
        // replaces any earlier pendingStep.
        pendingStep = () -> {
            pendingStep = null;
            step.run();
        };
        if (resumed) {
            stepHandler.postDelayed(pendingStep, delayMillis);
        }
    }

    /**
     * Runs 500 ms after the list is filled, through postStep.
     */
    private void startIntro() {
        playIntroAudio();
    }

    private void playIntroAudio() {
        // The clip's base address comes from the ergedd.server system property, with a default
        // when it is unset. The false argument plays the clip without highlighting a word.
        playAudio(System.getProperty("ergedd.server", "https://cdn.example") + "/follow_up_read_audio/follow_up_read_start.mp3", false, new SimpleCallback() {

            private void replayCurrentWord() {
                playCurrentWord();
            }

            @Override
            public void onEvent() {
                if (paused) {
                    return;
                }
                // When the intro ends, the word at currentIndex, which is 0 at that point, starts
                // 1 s later.
                postStep(this::replayCurrentWord, 1000);
            }
        });
    }

    // Plays the given audio through the caching proxy; word playback highlights the word and moves on when done.
    private void playAudio(String url, boolean highlightWord, SimpleCallback onFinished) {
        // For a word, an empty URL counts as a skipped clip; for the intro, it returns without
        // calling onFinished.
        if (TextUtils.isEmpty(url)) {
            if (highlightWord) {
                scheduleNextWord();
            }
            return;
        }

        try {
            SoundPlayer.stop();
            // The player is given the proxy's URL rather than the one passed in.
            String proxyUrl = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(url);
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(proxyUrl);
            // The same player serves every clip, so each call replaces the listeners and only the
            // latest clip's callbacks fire.
            player.setDataSource(urlSource);
            player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    if (onFinished != null) {
                        onFinished.onEvent();
                    }
                }
            });
            player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    if (highlightWord && wordAdapter != null) {
                        // The highlight uses currentIndex as it is when the clip becomes prepared,
                        // together with the duration the player reports.
                        wordAdapter.setSelected(currentIndex, player.getDuration());
                    }
                }
            });
            // A failing word clip moves on after 1 s rather than stalling. A failing intro goes
            // on to the words as a finished one would.
            player.setOnErrorListener(new IPlayer.OnErrorListener() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    if (highlightWord) {
                        scheduleNextWord();
                    } else if (onFinished != null) {
                        onFinished.onEvent();
                    }
                }
            });
            // setAutoPlay(true) in initViews makes playback start once preparation ends, without a
            // start call.
            player.prepare();
        } catch (Exception e) {
            // Any exception stops the player, and no listener fires for this clip.
            stopPlayer();
        }
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * The player field is set to null, so the null-checked calls elsewhere skip it afterwards; a
     * second call returns at once.
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        stopPlayer();
        player.release();
        player = null;
    }

    private void launchVideoPlayer() {
        // Not started once the user has chosen to go back, nor once this page is finishing (a
        // skip or the system back), when a word gap still waiting would open it again
        if (leaving || isFinishing()) {
            return;
        }
        // Passes the detail values and the intent's list values on; finish() then removes this
        // page, and its onDestroy releases the player.
        VideoPlayerActivityRead.startFromQuestions(FollowUpReadingActivity.this, videoId, videoTitle, questions, readId, sessionId, isLastItem, position, games, smallLessId);
        finish();
    }

    private void initViews() {
        hideProgress();

        ImageView backView = findViewById(R.id.title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSdk.onEvent("function_click", "page_return", "summary", "course", null, "course_{" + readId + "}_{name:" + TrackParams.INSTANCE.truncate(videoTitle) + "}", null);
                // Set before onBackPressed, so a word gap still waiting cannot open the video once
                // the page is gone.
                leaving = true;
                onBackPressed();
            }
        });
        ImageView rightView= (ImageView)findViewById(R.id.title_right_image);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSdk.onEvent("function_click", "page_skip", "summary", "course", null, "course_{" + readId + "}_{name:" + TrackParams.INSTANCE.truncate(videoTitle) + "}", null);
                // A skip goes straight to the video; the player is not released here but in
                // onDestroy after finish().
                launchVideoPlayer();
            }
        });
        wordAdapter = new WordAdapter(this);
        // The tapped item is cast, but nothing is done with it.
        wordAdapter.setListener(new ItemClickedListener() {
            @Override
            public void onItemClicked(View view, Object item, int position) {
                KeyWordBean bean = (KeyWordBean) item;
            }
        });
        // Created once with the application context and reused for every clip until releasePlayer.
        player = AliPlayerFactory.createAliPlayer(getApplicationContext());
        player.setAutoPlay(true);
        // onStopped clears paused and stops the player; onPaused sets paused and pauses it;
        // onResumed restarts the player only while the page itself is resumed.
        screenStateHelper = new AudioPlaybackHelper(this);
        screenStateHelper.setListener(new AudioPlaybackHelper.AudioPlaybackListener() {
            @Override
            public void onStopped() {
                paused=false;
                if (player != null) {
                    player.stop();
                }
            }

            @Override
            public void onResumed() {
                // A resume from the helper while the page is in the background leaves the player
                // paused.
                if (FollowUpReadingActivity.this.resumed) {
                    paused=false;
                    if (player != null) {
                        player.start();
                    }
                }
            }

            @Override
            public void onPaused() {
                paused=true;
                if (player != null) {
                    player.pause();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed=true;
        // A step that was waiting when the page paused runs 1 s after it comes back.
        if (null != pendingStep) {
            // The held step always waits 1 s here, whatever its first delay was; for example, the
            // intro's 500 ms becomes 1000 ms.
            stepHandler.postDelayed(pendingStep, 1000);
        }
        // onPause always sets paused, so the player restarts after every pause, unless the
        // helper's onStopped has cleared the flag in between.
        if (this.paused) {
            if (player != null) {
                player.start();
            }
        }
        this.paused=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused=true;
        resumed=false;
        // Removes every posted step; pendingStep still holds the last one, for onResume.
        stepHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, which the skip and back paths leave running until now.
        releasePlayer();
        if (screenStateHelper != null) {
            screenStateHelper.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        contentLayout.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Each of these three events closes the page.
     */
    public void onEventMainThread(ExitEvent event) {
        FollowUpReadingActivity.this.finish();
    }

    public void onEventMainThread(CoursePageEvent event) {
        FollowUpReadingActivity.this.finish();
    }

    public void onEventMainThread(CloseEvent2 event) {
        FollowUpReadingActivity.this.finish();
    }
}
