/*
 * Runs a word-card study screen that shows one category's cards twice: as a horizontal
 * RecyclerView strip and as a ViewPager of WordCardStudyFragment pages, kept in step through the
 * shared currentPosition field. onCreate reads the category and start position, builds the views
 * and player in initViews, then loadCards fetches every card in one request and showCardList fills
 * both views. Selecting a card, by tapping, by swiping the pager or by ending a drag of the strip,
 * moves all three to that position: strip, pager and adapter highlight. Page selection also plays
 * that card's audio through an AliPlayer owned by this activity, which is paused in onPause,
 * restarted in onResume and released in onDestroy.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.MediaPlayerListener;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.event.ReloadEvent2;
import com.lorvevia.ergedd.event.PageScrollEvent;
import com.lorvevia.ergedd.event.TimestampEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.CenterLinearLayoutManager;
import com.lorvevia.ergedd.ui.phone.adapter.HorizontalDecoration;
import com.lorvevia.ergedd.ui.phone.adapter.MyWordCardStudyAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordCardClickListener;
import com.lorvevia.ergedd.ui.phone.fragment.WordCardStudyFragment;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ScoreUtil;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.brironix.ergedd.api.Api;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WordCardStudyActivity extends UIBaseActivity {

    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_CURRENT_POSITION = "current_position";

    public final String pageName = "word_card_study";

    /**
     * Per instance, set in onCreate from the intent; -1 when the intent has no category extra.
     */
    private int categoryId = 0;
    /**
     * Only ever 1 in this class; with pageSize 999 the whole category is requested in a single
     * page.
     */
    private int pageNumber = 1;
    /**
     * Index of the selected card, shared by the strip, the pager and the adapter's selection; it
     * is also the page that initPagerAdapter flags to play audio.
     */
    private int currentPosition = 0;
    /**
     * Created in initViews with auto-play on, so prepare() alone starts playback; set to null by
     * releasePlayer.
     */
    private AliPlayer player;

    private final RequestUIState requestState = new RequestUIState();
    private MyWordCardStudyAdapter cardAdapter;
    /**
     * Horizontal midpoint of the strip in pixels, set once after its first layout; it stays 0
     * until then.
     */
    private int centerX = 0;
    /**
     * True only after a touch on the strip, so that snapping runs for user drags and not for the
     * scrolls this class starts itself.
     */
    private boolean userScrolling = false;
    /**
     * Scratch list of snap candidates, cleared and refilled each time a drag ends.
     */
    private List<ScoreUtil.ScoredItem> cardList = new ArrayList<>();
    private int pageSize = 999;

    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;
    @BindView(R.id.word_card_list)
    RecyclerView wordCardList;
    @BindView(R.id.pbar_network_error_loading)
    ProgressBar progressBar;
    @BindView(R.id.img_network_error_default)
    ImageView mErrorImageView;
    @BindView(R.id.text_network_error)
    CommonTextView mErrorTextView;
    @BindView(R.id.img_network_error_layout)
    LinearLayout errorLayout;
    @BindView(R.id.word_card_pager_container)
    SupportViewPagerFixed supportViewPagerFixed;
    private FragmentStatePagerItemAdapter pagerAdapter;
    private CenterLinearLayoutManager layoutManager;

    /**
     * Does nothing when context is null; a missing category extra later becomes -1 in onCreate.
     */
    public static void start(Context context, int categoryId, int currentPosition) {
        if (context != null) {
            Intent starter = new Intent(context, WordCardStudyActivity.class);
            starter.putExtra(KEY_CATEGORY_ID, categoryId);
            starter.putExtra(KEY_CURRENT_POSITION, currentPosition);
            context.startActivity(starter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets, or devices where DeviceUtils reports the mode as enabled, get the horizontal
        // layout; both layouts must contain every view bound below.
        if (DeviceUtils.isTabletOrEnabled(this)) {
            setContentView(R.layout.activity_word_card_study_horizontal);
        } else {
            setContentView(R.layout.activity_word_card_study);
        }
        ButterKnife.bind(this);

        categoryId = getIntent().getIntExtra(KEY_CATEGORY_ID, -1);
        currentPosition = getIntent().getIntExtra(KEY_CURRENT_POSITION, 0);

        setStatusBarForImageAndHideNavigation();
        initViews();
        // initViews must run first, because loadCards' callbacks use cardAdapter, player and the
        // bound views.
        loadInitial();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        // The progress bar and its parent stay hidden until loadInitial shows them.
        hideProgress();
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // mActivity comes from UIBaseActivity.
        player = AliPlayerFactory.createAliPlayer(mActivity);
        player.setAutoPlay(true);
        wordCardList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so centerX is measured only from the first layout
                // pass; for a strip 1080 px wide, centerX is 540.
                wordCardList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                centerX = wordCardList.getWidth() / 2;
            }
        });

        wordCardList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userScrolling = true;
                // Returning false leaves the touch to the RecyclerView, so scrolling is not
                // blocked.
                return false;
            }
        });
        wordCardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (userScrolling) {
                        userScrolling = false;
                        // Middle of the visible range: first 3 and last 6 give 3 + 3 / 2 = 4, so
                        // positions 3, 4 and 5 are scored.
                        int mid = first + (last - first) / 2;
                        cardList.clear();
                        // At position 0 the scan would start at -1, so the strip jumps straight to
                        // the first card without scoring.
                        if (mid == 0) {
                            currentPosition = mid;
                            wordCardList.smoothScrollToPosition(mid);
                            supportViewPagerFixed.setCurrentItem(mid);
                            if (cardAdapter != null) {
                                cardAdapter.updateSelection(mid, categoryId);
                            }
                            return;
                        }
                        // snap to the card whose center is nearest to the list's center
                        for (int i = mid - 1; i < mid + 2; i++) {
                            View view = recyclerView.getLayoutManager().findViewByPosition(i);
                            if (view == null) {
                                continue;
                            }
                            int viewCenterX = view.getLeft() + view.getWidth() / 2;
                            // Score is the distance between the centers: a view at left 400 and
                            // 200 wide has center 500, scoring |540 - 500| = 40, and the lowest
                            // score wins.
                            cardList.add(new ScoreUtil.ScoredItem(i, Math.abs(centerX - viewCenterX)));
                        }
                        int position = ScoreUtil.findLowestScoreItem(cardList).index;
                        currentPosition = position;
                        wordCardList.smoothScrollToPosition(position);
                        supportViewPagerFixed.setCurrentItem(position);
                        if (cardAdapter != null) {
                            cardAdapter.updateSelection(position, categoryId);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        cardAdapter = new MyWordCardStudyAdapter();
        cardAdapter.itemClickListener = new WordCardClickListener() {
            @Override
            public void onWordCardClick(View view, MyWordCard card, int category, int position) {
                Utility.handleClickedView(view);
                currentPosition = position;
                wordCardList.smoothScrollToPosition(position);
                supportViewPagerFixed.setCurrentItem(position);
                if (cardAdapter != null) {
                    cardAdapter.updateSelection(position, categoryId);
                }
            }
        };
        // LinearSnapHelper also snaps while flinging; the scoring above then brings the same
        // position into line with the pager.
        layoutManager = new CenterLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        wordCardList.setLayoutManager(layoutManager);
        wordCardList.addItemDecoration(new HorizontalDecoration(10));
        wordCardList.setAdapter(cardAdapter);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(wordCardList);

        supportViewPagerFixed.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 2 is ViewPager's settling state, reached once a swipe is released; other
                // listeners are told through PageScrollEvent.
                if (state == 2) {
                    EventBus.getDefault().post(new PageScrollEvent());
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                wordCardList.smoothScrollToPosition(position);
                cardAdapter.updateSelection(position, categoryId);
                // During a reload the pager is rebuilt and pages are selected again, so audio is
                // skipped there.
                if (!reloading) {
                    playCurrentAudio(position);
                }

            }
        });
    }

    /**
     * Clearing reloading means the first load may start audio for the first card in showCardList.
     */
    private void loadInitial() {
        showProgress();
        reloading = false;
        loadCards();
    }

    private void loadCards() {
        // A request already in flight makes further calls do nothing, so a ReloadEvent2 arriving
        // during a load is dropped.
        if (requestState.isLoading()) {
            return;
        }
        requestState.setLoading(true);
        requestState.setLoaded(false);
        // Passes -1 as the category when the intent had no extra.
        Api.getReadService().getReadCards(categoryId, pageNumber, pageSize).enqueue(new BaseApiListener<List<MyWordCard>>() {
            @Override
            public void onApiSuccess(List<MyWordCard> list) {
                hideProgress();
                requestState.setLoading(false);
                // An empty reply replaces the screen with the empty view only when nothing has
                // been loaded yet; otherwise the cards already shown stay.
                if ((list == null || list.size() == 0) && cardAdapter.getItemCount() == 0) {
                    showEmptyView();
                    reloading = false;
                    return;
                }
                if (list != null && !list.isEmpty()) {
                    requestState.setLoaded(true);
                    // The adapter takes currentPosition and categoryId so it can mark the selected
                    // card itself.
                    cardAdapter.setData(list, currentPosition, categoryId);
                    showCardList();
                }
                reloading = false;
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                requestState.setLoading(false);
                reloading = false;
                hideProgress();
                // The message may be null, so the toast and fallback layout are guarded; the error
                // layout appears only when no cards are shown.
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    if (cardAdapter.getItemCount() == 0) {
                        showErrorLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The parent container is shown as well, since the bar sits inside the error layout's parent.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View)progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View)progressBar.getParent()).setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mainLayout.setBackgroundResource(R.color.white);
        mErrorTextView.setText(R.string.word_card_detail_empty);
        mErrorImageView.setImageResource(R.drawable.word_card_empty);
        errorLayout.setVisibility(View.VISIBLE);
        wordCardList.setVisibility(View.GONE);
        supportViewPagerFixed.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        mainLayout.setBackgroundResource(R.color.white);
        wordCardList.setVisibility(View.GONE);
        supportViewPagerFixed.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showCardList() {
        // Starting at card 0 on a new adapter, the pager is already on item 0 and reports no page
        // change, so the audio is started here; other start positions play through onPageSelected.
        if (currentPosition == 0 && !reloading) {
            playCurrentAudio(currentPosition);
        }
        mainLayout.setBackgroundResource(R.drawable.word_card_study_bg);
        initPagerAdapter();
        supportViewPagerFixed.setCurrentItem(currentPosition);
        // The strip, pager and error layout swap visibility only after 200 ms, with the strip
        // scrolled to the selected card.
        wordCardList.postDelayed(new Runnable() {
            @Override
            public void run() {
                wordCardList.smoothScrollToPosition(currentPosition);
                wordCardList.setVisibility(View.VISIBLE);
                supportViewPagerFixed.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Rebuilt on every successful load, so the pager always holds one fragment per adapter item,
     * titled with the card id; only the page at currentPosition gets param_is_play_audio set to
     * true.
     */
    private void initPagerAdapter() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(mActivity);
        for (int i = 0; i < cardAdapter.getItemCount(); i++) {
            MyWordCard card = (MyWordCard) cardAdapter.items.get(i);
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_is_play_audio", i == currentPosition);
            bundle.putSerializable("param_data", card);
            creator.add(FragmentPagerItem.of(card.getId() + "", WordCardStudyFragment.class, bundle));
        }
        // A state adapter, so fragments of pages far from the current one can be destroyed and
        // rebuilt from these bundles.
        pagerAdapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), creator.create());
        supportViewPagerFixed.setAdapter(pagerAdapter);
    }

    /**
     * Returns an empty string when the position is past the end or the card is null, and
     * playCurrentAudio then plays nothing.
     */
    private String getAudioUrl(int position) {
        String url = "";
        if (cardAdapter.items != null && position < cardAdapter.items.size()) {
            MyWordCard card = (MyWordCard) cardAdapter.items.get(position);
            if (card != null) {
                url = card.getAudio_url();
            }
        }
        return url;
    }

    private void playCurrentAudio(int position) {
        final String audioUrl = getAudioUrl(position);
        if (!TextUtils.isEmpty(audioUrl)) {
            playAudio(audioUrl, new MediaPlayerListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onPrepared() {
                    // The track length is sent once the player is prepared, so that listeners can
                    // use it.
                    EventBus.getDefault().post(new TimestampEvent(
                            player.getDuration()));
                }
            });
        }
    }

    private void playAudio(String url, final MediaPlayerListener onPreparedListener) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Sound from SoundPlayer is stopped first so that two clips do not overlap.
                SoundPlayer.stop();
                // Playback goes through the local proxy URL from ProxyCacheServerUtils rather than
                // the card's URL itself.
                String playUrl = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(url);

                UrlSource source = new UrlSource();
                source.setUri(playUrl);
                player.setDataSource(source);
                // When a clip finishes, the listener's onStart runs; in playCurrentAudio that
                // method is empty.
                player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        if (onPreparedListener != null) {
                            onPreparedListener.onStart();
                        }
                    }
                });

                player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared();
                        }
                    }
                });


                player.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (errorInfo != null) {
                            errorInfo.getMsg();
                        }
                    }
                });
                // With auto-play on, preparing is enough to start playback; any exception while
                // setting up stops the player instead.
                player.prepare();
            } catch (Exception e) {
                stopPlayback();
            }
        }
    }

    // set while the list is reloaded from an event, so no audio starts on page selection
    private boolean reloading = false;

    /**
     * EventBus delivers ReloadEvent2 here on the main thread when this object is registered; the
     * flag keeps the rebuilt pager silent until the reply arrives.
     */
    public void onEventMainThread(ReloadEvent2 event) {
        reloading = true;
        loadCards();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native player after the base class has finished its teardown.
        releasePlayer();
    }

    /**
     * Safe to call twice: after the first call player is null and this returns at once.
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        stopPlayback();
        player.release();
        player = null;
    }

    private void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    private boolean paused = false;
    private boolean resumed = false;


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Only a resume that follows a pause restarts playback; the first onResume after creation
        // starts nothing.
        if (paused) {
            if (player != null) {
                player.start();
            }
        }
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any clip while the screen is not visible; onResume starts it again.
        paused = true;
        resumed = false;
        if (player != null) {
            player.pause();
        }
    }
}
