/*
 * Runs a four-step interactive lesson: it loads a course by id, shows each step's fragment in a
 * single container, and reports display and play-time events. onCreate reads the id and name from
 * the launch intent and exits if the id is empty; otherwise it binds the views, and loadData
 * fetches the course and hands its steps to the map view. A tap on a map step, or a call to
 * showNextStep, chooses a fragment from the step's label and then advances currentIndex. The
 * static trackInfo, filled in by setTrackIds, feeds the vip mask's tracking strings. A StudyTimer
 * runs between onResume and onPause, and its total is reported in seconds on destroy.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.funlearn.FunLearnModel;
import com.lorvevia.ergedd.data.funlearn.FunLearnModelItem;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.event.PaySuccessEvent;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.track.bean.TrackSecond;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.FunLearnQuizFragment;
import com.lorvevia.ergedd.ui.phone.fragment.FunLearnReviewFragment;
import com.lorvevia.ergedd.ui.phone.fragment.FunLearnVideoFragment;
import com.lorvevia.ergedd.ui.phone.fragment.FunLearnWordFragment;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.Fruit2VipMaskView;
import com.lorvevia.ergedd.view.funlearn.FunLearnMapView;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnStepListener;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionSdk;
import com.brironix.ergedd.api.Api;
import com.brironix.ergedd.util.ImmersiveHelper;

import java.util.List;

public class FunLearnActivity extends UIBaseActivity {

  /**
   * Shared by all instances; it holds the values from the most recent setTrackIds call, so that
   * call should come before start for the strings built in onCreate to match this lesson.
   */
  public static TrackSecond trackInfo = new TrackSecond();

  /**
   * Read from the launch intent. If it is empty, onCreate shows an error toast and finishes
   * without building the screen.
   */
  public String funlearnId;
  public String funlearnName;

  @BindView(R.id.close_layout)
  LinearLayout closeLayout;

  @BindView(R.id.fruit_to_vip_container)
  Fruit2VipMaskView fruit2VipMaskView;

  @BindView(R.id.funlearn_bar_next)
  ImageView nextBarView;

  @BindView(R.id.funlearn_taotao_loading)
  View taotaoLoadingView;

  @BindView(R.id.funlearn_taotao_loading_animation)
  SimpleDraweeView taotaoLoadingAnimationView;

  @BindView(R.id.funlearn_map_view)
  FunLearnMapView mapView;

  /**
   * Set in onCreate; every step fragment is placed in funlearn_container through this manager.
   */
  public FragmentManager fragmentManager;

  /**
   * The steps returned by the server; loadData accepts only exactly four. currentIndex is the
   * index of the step that the next showNextStep call will show.
   */
  public List<FunLearnModel> itemList;
  public int currentIndex;

  /**
   * Counts time only while the activity is resumed; onDestroy reports the total in seconds.
   */
  public StudyTimer durationTracker = new StudyTimer();

  public static void setTrackIds(String albumId, String albumName) {
    trackInfo.setFirst(albumId);
    trackInfo.setSecond(albumName);
  }

  /**
   * The extra keys here must match the ones onCreate reads, or the id arrives empty and the
   * activity finishes at once.
   */
  public static void start(Context context, String funlearnId, String funlearnName) {
    Intent intent = new Intent(context, FunLearnActivity.class);
    intent.putExtra("intent_funlearn_id", funlearnId);
    intent.putExtra("intent_funlearn_name", funlearnName);
    context.startActivity(intent);
  }

  /**
   * Any exception from the window is swallowed, so a screen flag change never interrupts switching
   * steps.
   */
  public final void clearKeepScreenOn() {
    try {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } catch (Exception e) {
      // ignore
    }
  }

  public void exit() {
    finish();
  }

  /**
   * Starts again from the first step. Because showNextStep increments after showing, currentIndex
   * ends at 1.
   */
  public void restart() {
    currentIndex = 0;
    showNextStep();
  }

  public final void hideLoading() {
    taotaoLoadingView.setVisibility(View.GONE);
    taotaoLoadingAnimationView.clearAnimation();
  }

  /**
   * The loading overlay stays up until a valid response arrives. On failure or malformed data the
   * activity finishes with the overlay still showing.
   */
  public final void loadData() {
    showLoading();
    Api.getCourseService().getFunCourse(funlearnId).enqueue(new BaseApiListener<FunLearnModelItem>() {

      public void handleLoaded(FunLearnModelItem data) {
        // Anything other than exactly four steps, including a null body or a null list, counts as
        // an error; a three-step course, for example, exits here.
        if (data == null || data.data == null || data.data.size() != 4) {
          ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
          exit();
        } else {
          if (fruit2VipMaskView != null) {
            fruit2VipMaskView.setVisible(data.visible);
          }
          itemList = data.data;
          // A tapped step sets the index and shows it. Tapping index 2 shows that step and leaves
          // currentIndex at 3.
          mapView.setItems(itemList, new FunLearnStepListener() {
            @Override
            public void onStepClick(FunLearnModel item, int index) {
              currentIndex = index;
              showNextStep();
            }
          });
          // The overlay is hidden only after the map holds the items, so the user never sees an
          // empty map.
          hideLoading();
        }
      }

      @Override
      public void onApiFailure(ApiErrorMessage error) {
        ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
        exit();
      }

      @Override
      public void onApiSuccess(FunLearnModelItem data) {
        // Success only delegates to handleLoaded, which checks the data.
        handleLoaded(data);
      }
    });
  }

  public final void hideNextBar() {
    nextBarView.setVisibility(View.GONE);
  }

  public final void refreshVipMask() {
    if (fruit2VipMaskView != null) {
      fruit2VipMaskView.refreshVipState();
    }
  }

  /**
   * Clearing keep-screen-on first means only the video step, which sets it again, keeps the
   * display awake.
   */
  public void showNextStep() {
    clearKeepScreenOn();
    if (itemList != null && itemList.size() > 0) {
      // Once the last step has been shown, further calls do nothing: no fragment change, no exit
      // and no index change.
      if (currentIndex < itemList.size()) {
        FunLearnModel model = itemList.get(currentIndex);
        if ("animation".equals(model.label)) {
          showVideoStep(model);
        } else if ("learn_word".equals(model.label)) {
          showWordStep(model);
        } else if ("test".equals(model.label)) {
          showQuizStep(model);
        } else if ("card".equals(model.label)) {
          showReviewStep(model);
        } else {
          ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
          exit();
        }
        // The map highlights the step just shown, and then the index moves on. Index 0 labelled
        // animation shows the video and leaves currentIndex at 1.
        mapView.selectItemDelayed(currentIndex);
        currentIndex ++;
      }
    } else {
      // This branch is reached when no steps have loaded yet, or when the list is empty.
      ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
      exit();
    }
  }

  /**
   * replace swaps out whichever step fragment is currently in the container.
   * commitAllowingStateLoss lets the swap run even after state is saved, but the change may then
   * be missing when the activity is restored.
   */
  public final void showQuizStep(FunLearnModel funLearnModel) {
    if (funLearnModel != null) {
      FunLearnQuizFragment fragment = FunLearnQuizFragment.newInstance(funLearnModel);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.funlearn_container, fragment);
      transaction.commitAllowingStateLoss();
    }
  }

  public final void showReviewStep(FunLearnModel funLearnModel) {
    if (funLearnModel != null) {
      FunLearnReviewFragment fragment = FunLearnReviewFragment.newInstance(funLearnModel);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.funlearn_container, fragment);
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * Fresco plays the animated loading drawable from a resource URI and starts it automatically
   * once it loads.
   */
  public final void showLoading() {
    taotaoLoadingView.setVisibility(View.VISIBLE);
    Uri uri = Uri.parse(Utility.getResourceUri(this, R.drawable.ic_funlearn_hi_load));
    AbstractDraweeController controller = Fresco
        .newDraweeControllerBuilder()
        .setUri(uri)
        .setAutoPlayAnimations(true)
        .build();
    taotaoLoadingAnimationView.setController(controller);
  }

  /**
   * Only the video step keeps the screen on; removeFragment and the next showNextStep clear the
   * flag again.
   */
  public final void showVideoStep(FunLearnModel funLearnModel) {
    if (funLearnModel != null) {
      keepScreenOn();
      FunLearnVideoFragment fragment = FunLearnVideoFragment.newInstance(funLearnModel);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.funlearn_container, fragment);
      transaction.commitAllowingStateLoss();
    }
  }

  public final void showWordStep(FunLearnModel funLearnModel) {
    if (funLearnModel != null) {
      FunLearnWordFragment fragment = FunLearnWordFragment.newInstance(funLearnModel);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.funlearn_container, fragment);
      transaction.commitAllowingStateLoss();
    }
  }

  @OnClick(R.id.funlearn_bar_back)
  public void onBackClicked() {
    exit();
  }

  /**
   * The back key is passed to the current step fragment, which decides what happens. With no
   * fragment, or a fragment type not listed here, the activity exits.
   */
  @Override
  public void onBackPressed() {
    Fragment fragment = fragmentManager.findFragmentById(R.id.funlearn_container);
    if (fragment == null) {
      exit();
    } else {
      if (fragment instanceof FunLearnVideoFragment) {
        ((FunLearnVideoFragment)fragment).onBackClicked();
      } else if (fragment instanceof FunLearnWordFragment) {
        ((FunLearnWordFragment)fragment).onBackClicked();
      } else if (fragment instanceof FunLearnQuizFragment) {
        ((FunLearnQuizFragment)fragment).onBackClicked();
      } else if (fragment instanceof FunLearnReviewFragment) {
        ((FunLearnReviewFragment)fragment).onBackClicked();
      } else {
        exit();
      }
    }
  }

  @OnClick(R.id.close_layout)
  public void onCloseClicked() {
    exit();
  }

  /**
   * With an empty id, setContentView and binding are skipped, so the view fields stay null;
   * onDestroy checks mapView for null for this reason.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    funlearnId = getIntent().getStringExtra("intent_funlearn_id");
    funlearnName = getIntent().getStringExtra("intent_funlearn_name");
    if (TextUtils.isEmpty(funlearnId)) {
      ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
      exit();
    } else {
      setContentView(R.layout.activity_fun_learn);
      ButterKnife.bind(this);
      ImmersionBar.with(this)
          .hideBar(BarHide.FLAG_HIDE_BAR)
          .init();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        ImmersiveHelper.applyImmersiveMode(this);
      }
      fragmentManager = getSupportFragmentManager();
      // Builds tracking strings of the form prefix_id_name, with the name shortened by
      // FormatUtils.truncate to a limit of 20. For id 12, the first string starts with
      // interaction_12_.
      String albumPlayTrack = String.format("%s_%s_%s",
          "interaction", funlearnId, FormatUtils.truncate(funlearnName, 20));
      String fromPage = String.format("%s_%s_%s",
          "interactionalbum", trackInfo.getFirst(), FormatUtils.truncate(trackInfo.getSecond(), 20));
      fruit2VipMaskView.setTrackInfo(albumPlayTrack, fromPage, trackInfo.getFirst());
      hideNextBar();
      loadData();
      // trackOnce is called on every successful create; whether it reports more than once depends
      // on the attribution SDK.
      AttributionSdk.getAttributionManger().trackOnce("play_callback");

      TrackParams trackParams = TrackParams.INSTANCE;
      String trackId = trackParams.buildTrackKey();
      String pageName = trackParams.buildPageName();
      TrackSdk.onEvent("player_show", "interactionplayer_show",
          "album_" + trackParams.getPageIndex() + "_" + trackParams.truncate(trackParams.getCategory()),
          trackId, pageName, "", null);
      // Background audio is paused on every create that gets past the id check (the audio service
      // holds a wake lock once started).
      AudioService.PlaybackController.sendPause();
    }
  }

  /**
   * The timer is paused, and its elapsed milliseconds are converted to whole seconds by integer
   * division; for example, 65400 becomes 65.
   */
  @Override
  public void onDestroy() {
    if (mapView != null) {
      mapView.cancelAnimations();
    }
    durationTracker.pause();
    int duration = (int) (durationTracker.getElapsedTime() / 1000L);

    TrackParams trackParams = TrackParams.INSTANCE;
    String trackId = trackParams.buildTrackKey();
    String pageName = trackParams.buildPageName();

    TrackSdk.onEvent("duration", "interactionplaydur",
            "album_" + trackParams.getPageIndex() + "_" + trackParams.truncate(trackParams.getCategory()),
            trackId, pageName, "interaction_" + funlearnId + "_" + trackParams.truncate(funlearnName), duration + "");
    // The event is sent before super.onDestroy, while funlearnId and the track parameters can
    // still be read.
    super.onDestroy();
  }

  /**
   * After a payment the vip mask rereads its state, so locked content can unlock without
   * restarting the activity.
   */
  public void onEventMainThread(PaySuccessEvent event) {
    refreshVipMask();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing on every onPause and starting on every onResume counts only foreground time in the
    // reported duration.
    durationTracker.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    durationTracker.start();
  }

  public final void keepScreenOn() {
    try {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Clears the container and returns to the map's cloud animation. Any exception from the
   * transaction or the animation is swallowed.
   */
  public void removeFragment() {
    try {
      clearKeepScreenOn();
      Fragment fragment = fragmentManager.findFragmentById(R.id.funlearn_container);
      fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
      mapView.startCloudAnimations();
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Refreshes only when the event reports the page as visible; null events and hidden events are
   * ignored.
   */
  public void onEventMainThread(VisibilityEvent event) {
    if (event != null && event.visible) {
      refreshVipMask();
    }
  }
}
