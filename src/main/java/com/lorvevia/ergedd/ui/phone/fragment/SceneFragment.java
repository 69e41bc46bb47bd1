/*
 * Shows a vertically paged feed of word cards in which each page plays short video clips that
 * illustrate the card's word, with the translation and source video title shown on the page. The
 * pager list comes from a random-card request, or holds a single card passed in the arguments;
 * selecting a page loads that card's related videos into the cards list. One shared player view is
 * moved into the selected page. Position updates drive a section loop: seek to a section start,
 * stop at its end, go to the next section, then the next video, then wrap around. Visibility,
 * audio focus and network callbacks pause or resume playback. A study timer tracks play time and
 * is reported when the page hides or is destroyed.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CardVideoBean;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.SectionBean;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.event.ClearStateEvent;
import com.lorvevia.ergedd.event.RefreshFeedEvent;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.event.SeekEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.event.CardReadyEvent;
import com.lorvevia.ergedd.tiok.ViewPagerLayoutManager;
import com.lorvevia.ergedd.tiok.OnViewPagerListener;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.MyWordCardActivity;
import com.lorvevia.ergedd.ui.phone.adapter.SceneAdapter;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.ui.phone.player.SceneAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.ui.phone.player.VideoViewListener;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.ProxyUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneFragment extends UIBaseFragment implements AudioPlaybackHelper.AudioPlaybackListener, NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Guards loadWordCards: while a random-card request is in flight, further calls return at
     * once.
     */
    private final RequestUIState listRequestState = new RequestUIState();
    private SceneAdapter adapter;
    private ViewPagerLayoutManager layoutManager;
    private ViewGroup sceneContainer;
    private TextView videoNameView;
    private LinearLayout videoPlayLayout;
    private TextView wordView;
    private TextView wordTranslateView;
    private ProgressBar loadingBar;
    private RecyclerView recyclerView;

    private RelativeLayout wordCardContainer;
    private ImageView wordCardSpot;
    private CommonTextView wordCardCount;
    private SceneAliVideoView videoView;

    /**
     * Created lazily in setPlayerInfo the first time a video URL is found, so it stays null until
     * something is played.
     */
    private AudioPlaybackHelper focusHelper;
    /**
     * The pager page the shared player was last moved into; its child views are re-read into the
     * fields above on each playCurrentVideo.
     */
    private View currentItemView;

    /**
     * Guards loadCardDetail separately from the list request, so a page load and a card-detail
     * load can overlap, but two card-detail loads cannot.
     */
    private final RequestUIState cardRequestState = new RequestUIState();

    /**
     * Raw list holding the CardVideoBean items of the selected card; each read casts back to
     * CardVideoBean.
     */
    private List cards = new ArrayList<>();
    /**
     * Index into cards of the video being played; moved on by advanceCard and reset to 0 when a
     * new card loads or the fragment detaches.
     */
    private int cardIndex = 0;
    /**
     * Index into the current video's sections; it may reach sections.size(), which seekToSection
     * treats as "move to the next video".
     */
    private int sectionIndex = 0;
    private ImageView playIcon;
    /**
     * Pager page last selected, used to find the page view to play in; 0 also makes onPageSelected
     * skip page 0 and onPageRelease skip backward releases.
     */
    private int lastPosition = 0;

    /**
     * True when the fragment was created with arguments, meaning one card opened from the card
     * list; it turns off swiping and makes initData read the card from the arguments.
     */
    private boolean fromCard = false;
    /**
     * Accumulates time between the player's started and paused states; recordPlayDuration reports
     * it in whole seconds and resets it.
     */
    private final StudyTimer progressTimer = new StudyTimer();

    /**
     * Set in onVisible and cleared in onInvisible; startPlayback does nothing while it is false,
     * so callbacks such as onPrepared cannot start sound on a hidden page.
     */
    private boolean resumed = false;

    private boolean paused = false;

    /**
     * Runs the delayed pause posted by onInvisible; onVisible removes everything queued here so a
     * quick hide-and-show does not pause.
     */
    private final Handler hideHandler = new Handler(Looper.getMainLooper());

    /**
     * The page view is looked up by lastPosition, while position indexes cards for setPlayerInfo.
     * If that page is not laid out yet, nothing is rebound and no video starts.
     */
    private void playCurrentVideo(int position) {
        currentItemView = layoutManager.findViewByPosition(lastPosition);
        if (currentItemView == null) return;
        LogUtil.logDebug("videpager---->", "playCurVideo");

        sceneContainer = currentItemView.findViewById(R.id.rl_container);
        videoNameView = currentItemView.findViewById(R.id.scene_video_name);
        videoPlayLayout = currentItemView.findViewById(R.id.scene_video_play);
        wordView = currentItemView.findViewById(R.id.scene_word);
        // The separate translation view is read only for the phone layout; on tablets
        // setPlayerInfo writes the translation into wordView instead.
        if (!com.lorvevia.ergedd.util.DeviceUtils.isTabletOrEnabled(hostActivity)) {
            wordTranslateView = currentItemView.findViewById(R.id.scene_word_translate);
        }

        playIcon = currentItemView.findViewById(R.id.iv_play);
        playIcon.setVisibility(View.GONE);

        // Tapping anywhere on the page pauses or resumes the shared player.
        currentItemView.setOnClickListener(this::togglePlayback);

        // The single player view is detached from the previous page and put into this one before
        // setPlayerInfo starts the new URL.
        attachPlayerTo(sceneContainer);

        setPlayerInfo(position);
    }

    /**
     * Runs 500 ms after onInvisible unless onVisible cancels it first; it also stops the study
     * timer and reports the time played.
     */
    private void pausePlayerOnHide() {
        if (videoView != null) {
            videoView.pause();
            if (playIcon != null) {
                playIcon.setVisibility(View.VISIBLE);
            }
        }
        recordPlayDuration();
    }

    @Override
    public boolean needNetworkListener() {
        return true;
    }

    @Override
    public NetworkUtils.OnNetworkStatusChangedListener createNetworkListener() {
        return this;
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType newNetworkType) {
        // A reconnect reruns the whole first load: the pager list, the first card detail and the
        // card badge.
        initData();
    }

    /**
     * Same pause as onPageInvisible: playback stops, the play icon is shown and audio focus
     * is given up.
     */
    @Override
    public void onDisconnected() {
        // playIcon is only set once a page has been bound, so before then this can throw; the
        // catch keeps the disconnect handling going and audio focus is still released.
        try {
            if (videoView != null) {
                videoView.pause();
                playIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (focusHelper != null) {
            focusHelper.abandonFocus();
        }
    }

    /**
     * Fetches the videos linked to one card and, if any come back, starts the first one. A call
     * made while an earlier detail request is pending is dropped, so a page selected during that
     * time plays nothing until it is selected again.
     */
    private void loadCardDetail(int cardId) {

        if (cardRequestState.isLoading()) {
            return;
        }
        cardRequestState.setLoading(true);
        cardRequestState.setLoaded(false);
        Api.getReadService().getCardRelationVideos(cardId)
                .enqueue(new BaseApiListener<List<CardVideoBean>>() {
                    @Override
                    public void onApiSuccess(List<CardVideoBean> data) {
                        hideLoading();
                        cardRequestState.setLoading(false);
                        // Non-empty data replaces the previous card's videos and restarts at video
                        // 0 and section 0. An empty or null reply leaves the old list and indexes
                        // in place.
                        if (data != null && data.size() != 0) {
                            cardRequestState.setLoaded(true);

                            if (cards == null) {
                                cards = new ArrayList<>();
                            }
                            if (cards.size() > 0) {
                                cards.clear();
                            }
                            cards.addAll(data);
                            cardIndex = 0;
                            sectionIndex = 0;

                            playCurrentVideo(cardIndex);
                            return;
                        }
                        onLoadEmpty();
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage apiError) {
                        cardRequestState.setLoading(false);
                        hideLoading();
                        try {
                            ToastUtil.showCenterToast(apiError.getMessage());
                            // The check is on the pager's items, not on cards, so a failed detail
                            // load on a filled pager only shows the toast.
                            if (adapter.getItemCount() == 0) {
                                onLoadError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * With isRefresh the returned cards replace the pager items. Otherwise they are appended,
     * since this is the bottom-of-list load, and the detail for position is requested once the
     * appended list is long enough to contain it.
     */
    private void loadWordCards(final boolean isRefresh, int position) {
        boolean isLoading = listRequestState.isLoading();
        if (isLoading) {
            return;
        }
        listRequestState.setLoading(true);
        listRequestState.setLoaded(false);
        Api.getReadService().getRandomFlashCards()
                .enqueue(new BaseApiListener<List<MyWordCard>>() {
                    @Override
                    public void onApiSuccess(List<MyWordCard> data) {
                        listRequestState.setLoading(false);
                        if (data != null && data.size() != 0) {
                            listRequestState.setLoaded(true);
                            if (isRefresh) {
                                adapter.setItems(data);
                            } else {
                                adapter.appendItems(data);
                                List<MyWordCard> items = adapter.getItems();
                                // Guards against an append that still leaves the list too short;
                                // in that case no video is loaded for the selected page.
                                if (position < items.size()) {
                                    int id = items.get(position).getId();
                                    loadCardDetail(id);
                                }
                            }
                            // On success the loading bar is left showing; it is hidden by the
                            // card-detail request's callbacks.
                            return;
                        }

                        // Reached only for a null or empty reply.
                        hideLoading();

                        onLoadEmpty();
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage apiError) {
                        listRequestState.setLoading(false);
                        hideLoading();
                        try {
                            ToastUtil.showCenterToast(apiError.getMessage());
                            if (adapter.getItemCount() == 0) {
                                onLoadError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void onLoadEmpty() {
    }

    private void onLoadError() {
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }


    private void loadCardList() {
        // Requests page 1 with a size of 999 so that the user's whole card list normally arrives
        // in one reply, only to update the badge; a failure leaves the badge as it was.
        Api.getReadService().getMyWordCards(1, 999)
                .enqueue(new BaseApiListener<List<MyWordCard>>() {
                    @Override
                    public void onApiSuccess(List<MyWordCard> myWordCards) {
                        if (myWordCards != null) {
                            updateWordCardBadge(myWordCards);

                        }
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage apiError) {

                    }
                });
    }


    /**
     * Must run after the adapter is set and fromCard is known, since it reads fromCard and its
     * listeners read adapter items.
     */
    private void setupPager() {
        layoutManager = new ViewPagerLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(0);

        // A single card opened from the card list cannot be swiped away
        if (fromCard) {
            layoutManager.setScrollEnabled(false);
        } else {
            layoutManager.setScrollEnabled(true);
        }

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // Resets the page tracker and loads page 0's videos. adapter.getItems().get(0)
                // assumes the pager already has at least one item at this point.
                lastPosition = 0;
                LogUtil.logDebug("videpager---->", "onInitComplete");
                int cardId = adapter.getItems().get(0).getId();
                loadCardDetail(cardId);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                LogUtil.logDebug("videpager---->", "onPageRelease:" + isNext + " position:" + position);
                // On page 0 a backward release is ignored, so the player keeps running. Otherwise
                // playback stops, with caching off during the stop, and caching is then restored
                // to the same rule initVideoView uses: on only when the proxy is off.
                if (lastPosition == 0 && !isNext) {
                    return;
                }
                try {
                    if (videoView != null) {
                        videoView.setCacheEnable(false);
                        videoView.stopPlayback();
                        videoView.setCacheEnable(!ProxyUtils.isProxyEnabled());
                    }
                    LogUtil.logDebug("videpager---->", "onPageRelease:stop");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageSelected(int position, boolean bottom) {
                // While lastPosition is still 0, selecting page 0 is skipped; onInitComplete
                // already requests page 0's detail.
                if (lastPosition == 0 && position == 0) {
                    return;
                }
                lastPosition = position;
                LogUtil.logDebug("videpager---->", "onPageSelected:" + position + " isBottom:" + bottom);
                // At the bottom of the list more random cards are fetched and the selected page's
                // detail is loaded after the append. Otherwise the detail for that page is loaded
                // directly.
                if (bottom) {
                    loadWordCards(false, position);
                } else {
                    List<MyWordCard> items = adapter.getItems();
                    MyWordCard myWordCard = items.get(position);
                    int id = myWordCard.getId();
                    loadCardDetail(id);
                }
            }
        });
    }


    /**
     * Also runs on every network change through onConnected. It relies on fromCard having been set from the
     * arguments in bindViews.
     */
    @Override
    public void initData() {
        showLoadingBar();
        if (fromCard) {
            // Reads the card passed under "param_current_card" and shows it as a one-item pager
            // list.
            MyWordCard card = (MyWordCard) requireArguments().getSerializable("param_current_card");
            List<MyWordCard> list = new ArrayList<>();
            list.add(card);
            adapter.setItems(list);
            loadCardDetail(card.getId());
        } else {
            loadWordCards(true, 0);
        }
        // The badge is refreshed on every load, in both modes.
        loadCardList();
    }

    private void showLoadingBar() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViews(View view) {
        ImageView backView = view.findViewById(R.id.scene_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.finish();
            }
        });
        loadingBar = view.findViewById(R.id.pb_loading);
        recyclerView = view.findViewById(R.id.recyclerview);

        wordCardContainer = view.findViewById(R.id.my_word_card_container);

        // Large screens hide the card-list shortcut and badge entirely.
        if(com.lorvevia.ergedd.util.DeviceUtils.isLargeScreen(hostActivity)) {
            wordCardContainer.setVisibility(View.GONE);
        } else {
            wordCardContainer.setVisibility(View.VISIBLE);
        }
        wordCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatedClick(v);
               // The tracking event carries the word currently shown, or null before any page has
               // been bound.
               TrackSdk.onEvent("function_click","scene.click.cards",null,null,null,wordView!=null ? wordView.getText().toString():null,null);
                // Opens the user's card list; the argument 1 is passed through unchanged.
                MyWordCardActivity.start(hostActivity, 1);
            }
        });
        wordCardSpot = view.findViewById(R.id.my_word_card_spot);
        wordCardCount = view.findViewById(R.id.my_word_card_count);


        adapter = new SceneAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Any arguments bundle, even one without a card, switches to single-card mode with a back
        // button.
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromCard = true;
            backView.setVisibility(View.VISIBLE);
        } else {
            fromCard = false;
            backView.setVisibility(View.GONE);
        }

        // The player view must exist before setupPager, because the pager listeners stop and move
        // it.
        initVideoView();

        setupPager();
    }

    @Override
    public int getLayoutId() {
        if (com.lorvevia.ergedd.util.DeviceUtils.isTabletOrEnabled(hostActivity)) {
            return R.layout.fragment_scene_horizontal;
        } else {
            return R.layout.fragment_scene;
        }
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        setStatusBarColors(R.color.black, R.color.white);
    }

    public void onTouch(MotionEvent ev) {

    }

    @Override
    public void onVisible() {
        // Clears pending delayed pauses before restarting, then resumes the current video if one
        // is loaded and not already playing.
        super.onVisible();
        resumed = true;
        paused = false;
        hideHandler.removeCallbacksAndMessages(null);
        setStatusBarColors(R.color.black, R.color.white);
        try {
            if (videoView != null && !videoView.isPlaying()) {
                startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TrackSdk.onEvent("home_show","navigation.show",TrackParams.instance.getGradeCode2(),null,null,getString(R.string.scene),null);
    }

    /**
     * Unlike onInvisible, this pauses at once and also gives up audio focus.
     */
    @Override
    public void onPageInvisible() {
        try {
            if (videoView != null) {
                videoView.pause();
                playIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (focusHelper != null) {
            focusHelper.abandonFocus();
        }
    }

    @Override
    public void onInvisible() {
        // Playback is blocked at once through resumed, but the actual pause waits 500 ms so that a
        // brief hide followed by onVisible does not interrupt the video.
        super.onInvisible();
        resumed = false;
        paused = true;
        try {
            hideHandler.postDelayed(this::pausePlayerOnHide, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLazyAfterView() {

    }

    /**
     * Counts cards whose status is 1. For statuses 1, 0, 1 the count is 2 and the dot is shown.
     * When no card has status 1 the dot is hidden and a CardReadyEvent is posted. The count text
     * is set in both cases, including "0".
     */
    private void updateWordCardBadge(List<MyWordCard> cards) {
        boolean show = false;
        int count = 0;
        for (MyWordCard card : cards) {
            if (card == null) {
                continue;
            }
            if (1 == card.getStatus()) {
                show = true;
                count++;
            }
        }

        if (show) {
            wordCardSpot.setVisibility(View.VISIBLE);

        } else {
            wordCardSpot.setVisibility(View.GONE);
            EventBus.getDefault().post(new CardReadyEvent());
        }

        wordCardCount.setText("" + count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the fragment's lifetime; onDestroy clears the flag.
        hostActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Glide.get(hostActivity).setMemoryCategory(MemoryCategory.HIGH);
        // Registered here and unregistered in onDestroy; every onEventMainThread handler below
        // only refreshes the badge.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            hostActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports any play time not yet reported before the fragment goes away.
        recordPlayDuration();
    }

    @Override
    public void onDetach() {
        // Resets paging and section state to the start and releases the player. videoView is null
        // afterwards, which the null checks in the pager and playback methods rely on.
        super.onDetach();
        try {
            fromCard = false;
            cardIndex = 0;
            sectionIndex = 0;
            lastPosition = 0;
            if (videoView != null) {
                videoView.setCacheEnable(false);
                videoView.release();
                videoView = null;
            }
            if (focusHelper != null) {
                focusHelper.abandonFocus();
            }
            if (adapter != null) {
                adapter.clearItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pauses when playing; otherwise goes through startPlayback, which still refuses when the
     * fragment is not resumed.
     */
    private void togglePlayback(View view) {
        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playIcon.setVisibility(View.VISIBLE);
            } else {
                startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the fragment is visible; on start it hides the play icon and asks for
     * audio focus with this fragment as the listener.
     */
    private void startPlayback() {
        if (videoView != null) {
            if (!resumed) {
                return;
            }
            videoView.start();
            if (playIcon != null) {
                playIcon.setVisibility(View.GONE);
            }
            if (focusHelper != null) {
                focusHelper.requestFocus(this);
            }
        }
    }

    /**
     * Called by AudioPlaybackHelper; when the fragment is visible it calls startPlayback, so
     * playback starts again and focus is requested again.
     */
    @Override
    public void onStopPlayback() {
        try {
            if (resumed) {
                startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current video and plays the next one from section 0. After the last video it saves
     * a record built from video 0 and wraps around. For example, with 3 videos, position 2 becomes
     * 3, which is at least the size, so it wraps to 0.
     */
    private void advanceCard(int cardPosition) {
        videoView.stopPlayback();
        cardPosition += 1;
        if (cardPosition >= cards.size()) {
            CardVideoBean video = (CardVideoBean) cards.get(0);
            if (video != null) {
                int videoId = video.getVideo_id();
                int albumId = video.getAlbum_id();
                int cardId = video.getCard_id();
                Utility.saveCardRecord(cardId, videoId, albumId);
            }
            cardPosition = 0;
        }
        cardIndex = cardPosition;
        sectionIndex = 0;
        setPlayerInfo(cardIndex);
    }

    // Moves on to the next section once playback passes the end of the current one
    private void checkSectionEnd(long position) {
        // Section bounds are in seconds and position is in milliseconds. For example, end_at 12.5
        // gives 12500, so the section ends once the position reaches 12500 ms.
        CardVideoBean card = (CardVideoBean) cards.get(cardIndex);

        if (card == null) return;
        List<SectionBean> sections = card.getSections();
        if (sections == null || sections.size() == 0) {
            return;
        }
        SectionBean section = null;
        // Relies on sectionIndex being below the section count; seekToSection moves to the next
        // video as soon as the index reaches the end, which resets it to 0.
        section = sections.get(sectionIndex);

        if (section == null) return;

        if (position >= (long) (section.getEnd_at() * 1000.0)) {
            // The timer is paused at each section end; the started state from the player restarts
            // it.
            progressTimer.pause();
            sectionIndex += 1;
            seekToSection(cardIndex);
        }
    }

    /**
     * Seeks to the start of the current section. For example, start_at 3.2 seconds becomes 3200
     * ms.
     */
    private void seekToSection(int cardPosition) {
        CardVideoBean video = (CardVideoBean) cards.get(cardPosition);
        if (video == null) return;

        List<SectionBean> sections = video.getSections();
        if (sections == null || sections.size() == 0) {
            return;
        }

        // Past the last section the current video is finished and advanceCard moves on, possibly
        // wrapping to the first video.
        if (sectionIndex >= sections.size()) {
            advanceCard(cardPosition);
            return;
        }


        SectionBean section = null;
        section = sections.get(sectionIndex);

        if (section == null) return;
        long seekTo = (long) (section.getStart_at() * 1000);
        videoView.seekTo(seekTo);
    }

    /**
     * Binds the video at cardPosition into the page views found by playCurrentVideo, so it needs
     * those views to have been read first. It then requests focus, seeks to the current section
     * and plays the URL.
     */
    private void setPlayerInfo(int cardPosition) {
        CardVideoBean cardBean = (CardVideoBean) cards.get(cardPosition);

        if (cardBean == null) return;
        final String title = cardBean.getVideo_title();
        // The title is wrapped in Chinese book-title brackets.
        videoNameView.setText("《" + title + "》");
        videoPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int video_id = cardBean.getVideo_id();
                final int album_id = cardBean.getAlbum_id();
                final String title = cardBean.getVideo_title();
                TrackSdk.onEvent("function_click", "scene.click.album", "videoalbum_" + video_id + "_" + TrackParams.instance.truncate(title), null, null,wordView!=null ? wordView.getText().toString():null,null);
                // Opens the full album player when the album loads. A null album or a failed
                // request falls back to a one-video player built from this card's ids and title.
                Api.getAlbumService().getAlbum(album_id).enqueue(new BaseApiListener<Album>() {
                    @Override
                    public void onApiSuccess(Album album) {
                        if (album != null) {
                            VideoPlayerActivityV5.start3(hostActivity, album);
                        } else {
                            openVideoPlayer(video_id, album_id, title);
                        }

                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage apiError) {
                        openVideoPlayer(video_id, album_id, title);
                    }
                });

            }
        });

        String card_text = cardBean.getCard_text();
        // Card text longer than 20 characters is set to 22 sp. Shorter or empty text is set to 30
        // sp on tablets and 39 sp on phones; for example, a 25-character text gets 22 sp.
        if (!TextUtils.isEmpty(card_text) && card_text.length() > 20) {
            wordView.setTextSize(22);
        } else {
            wordView.setTextSize(com.lorvevia.ergedd.util.DeviceUtils.isTabletOrEnabled(hostActivity)?30:39);
        }

        // Tablets show word and translation in one view separated by a space; phones use the
        // separate translation view read in playCurrentVideo.
        if(com.lorvevia.ergedd.util.DeviceUtils.isTabletOrEnabled(hostActivity)){
            wordView.setText(card_text+" "+cardBean.getCard_translate_text());
        }else{
            wordView.setText(card_text);
            wordTranslateView.setText(cardBean.getCard_translate_text());
        }
        String url = cardBean.getUrl();
        // An empty URL leaves the texts updated but plays nothing and requests no focus.
        if (TextUtils.isEmpty(url)) return;

        if (focusHelper == null) {
            focusHelper = new AudioPlaybackHelper(getActivity());
        }
        focusHelper.requestFocus(this);

        seekToSection(cardPosition);
        videoView.play(url);
    }

    /**
     * Builds the one player view shared by all pages; caching through the proxy cache server is on
     * only when the app proxy is off.
     */
    private void initVideoView() {
        videoView = new SceneAliVideoView(getContext());
        videoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getVideoServer());
        if (!ProxyUtils.isProxyEnabled()) {
            videoView.setCacheEnable(true);
        } else {
            videoView.setCacheEnable(false);
        }
        videoView.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onRenderingStart() {
            }

            @Override
            public void onStateChanged(int newState) {
                // The study timer follows the player state, so only time spent actually playing is
                // counted.
                if (newState == IPlayer.started) {
                    progressTimer.start();
                } else if (newState == IPlayer.paused) {
                    progressTimer.pause();
                }
            }

            @Override
            public void onLoadingBegin() {
            }

            @Override
            public void onLoadingEnd() {
            }

            @Override
            public void onCompletion() {
                // A finished video moves to the next one, or wraps after the last.
                advanceCard(cardIndex);
            }

            @Override
            public void onError(ErrorInfo error) {
                try {
                    playIcon.setVisibility(View.VISIBLE);
                    if (videoView != null) {
                        videoView.stopPlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInfo(InfoBean infoBean) {

            }

            @Override
            public void onPositionUpdate(long position) {
                // Each position tick checks the section end; this is what stops each clip at its
                // section boundary.
                checkSectionEnd(position);
            }

            @Override
            public void onCacheProgress(File sourceFile, String url, int percentsAvailable) {

            }

            @Override
            public void onCacheComplete(File sourceFile, String url) {

            }

            @Override
            public void onPrepared() {
                // Starts a freshly prepared video automatically; startPlayback still blocks this
                // while the fragment is hidden.
                try {
                    if (videoView != null && !videoView.isPlaying()) {
                        startPlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each of these events only refreshes the card badge from the server.
     */
    public void onEventMainThread(SeekEvent event) {
        loadCardList();
    }

    public void onEventMainThread(RefreshFeedEvent event) {
        loadCardList();
    }

    public void onEventMainThread(VisibilityEvent event) {
        loadCardList();
    }

    public void onEventMainThread(RefreshEvent event) {
        loadCardList();
    }

    public void onEventMainThread(ClearStateEvent event) {
        loadCardList();
    }

    /**
     * Builds a one-item video list from the card's ids and title and opens the player at index 0.
     */
    private void openVideoPlayer(int video_id, int album_id, String title) {
        Video video = new Video();
        video.setId(video_id);
        video.setAlbumId(album_id);
        video.setName(title);

        List<Video> videoList = new ArrayList<>();
        videoList.add(video);
        VideoPlayerActivityV5.startWithVideos(hostActivity, videoList, 0);
    }

    /**
     * Stops the timer and converts milliseconds to whole seconds, so 4999 ms gives 4. Under one
     * second nothing is sent and the timer is not reset, so that time carries over to the next
     * report. When videoView is null nothing is sent but the timer is still reset. Any exception
     * is swallowed.
     */
    private void recordPlayDuration() {
        try {
            if (progressTimer.isRunning()) {
                progressTimer.pause();
            }

            int seconds = (int) (progressTimer.getElapsedTime() / 1000);
            if (seconds == 0) return;
            if (videoView != null) {
                Map<String, String> videoTime = new HashMap<>();
                videoTime.put("total_time", videoView.getDuration() + "");
                TrackSdk.onEvent("duration", "sceneplaydur1", null, null, null, null, seconds + "", videoTime);
            }
            progressTimer.reset();
        } catch (Exception e) {
        }
    }

    private void attachPlayerTo(ViewGroup container) {
        // A view can have only one parent, so the player is removed from its previous page before
        // being added. Index 0 places it beneath the page's other children, such as the play icon.
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent != null) {
            parent.removeView(videoView);
        }
        container.addView(videoView, 0);
    }
}
