/*
 * Hosts an album cache list fragment under a title bar, shows the storage taken by the cache as a
 * progress bar with text, and runs an edit mode for deleting entries. The clear button and the
 * back key share the isEditMode flag. Entering or leaving edit mode posts a DeleteActionEvent on
 * the default EventBus, and the onEventMainThread handlers react to those and to selection events
 * by showing, updating or hiding the delete bar. Deletion, update and flag events each start a
 * fresh background measurement of cache usage. onCreate must bind views before initTitleBar, which
 * uses the bound fields.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.AlbumUpdateEvent;
import com.lorvevia.ergedd.event.AlbumsDeletedEvent;
import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.ergedd.event.FlagEvent;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.ProfileAlbumCacheFragment;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.SimpleObserver;
import com.lorvevia.ergedd.util.StorageUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.ProfileVideoCacheDeleteView;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordActivity extends UIBaseActivity {
    @BindView(R.id.title_right_text)
    public CommonTextView clearBtn;
    @BindView(R.id.cache_usage)
    public View mCacheUsage;
    @BindView(R.id.profile_edit_view)
    public ProfileVideoCacheDeleteView mProfileEditView;
    public final String pageKey = "history_record";
    @BindView(R.id.cache_progress)
    public ProgressBar cacheProgressBar;
    @BindView(R.id.cache_text)
    public CommonTextView cacheText;
    /**
     * True from a clear-button click until cancel or confirm; both the button's click handler and
     * onKeyDown read it to decide whether to leave edit mode instead of acting normally.
     */
    public boolean isEditMode = false;

    /**
     * A null context does nothing.
     */
    public static void start(final Context context) {
        if (context != null) {
            Intent intent = new Intent(context, HistoryRecordActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Resets the flag and label here. Hiding the delete bar happens only when the posted
     * ACTION_DELETE_CANCEL event reaches the handler below, so the post matters for this screen
     * too.
     */
    public final void cancelEdit() {
        isEditMode = false;
        clearBtn.setText(R.string.history_record_clear);
        EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_CANCEL", -1, getPageType()));
    }

    /**
     * Used after confirm or cancel: hides the bar and clears its selection and select-all image,
     * so the next edit session starts blank.
     */
    public final void resetDeleteView() {
        if (mProfileEditView != null) {
            mProfileEditView.setVisibility(View.GONE);
            mProfileEditView.reset();
            mProfileEditView.setSelectAllImg(false);
        }
    }

    public final void showDeleteView() {
        if (mProfileEditView != null) {
            mProfileEditView.setVisibility(View.VISIBLE);
            mProfileEditView.resetState();
        }
    }

    /**
     * Returns early when either view is unbound, since onNext writes both. Sizes are read on a new
     * thread and delivered on the main thread as a two-element list: the cache size, then the
     * total, which is the cache size plus StorageUtils.getMoviesSize(). On error both views are
     * hidden.
     */
    public final void loadCacheUsage() {
        if (cacheText == null || cacheProgressBar == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<List<Long>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<Long>> e) throws Exception {
                long cacheSize = StorageUtils.getMoviesCacheSize();
                long totalSize = cacheSize + StorageUtils.getMoviesSize();

                List<Long> storage = new ArrayList<>();
                storage.add(cacheSize);
                storage.add(totalSize);

                e.onNext(storage);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<List<Long>>() {
            @Override
            public void onError(final Throwable e) {
                setVisibilityIfChanged(cacheText, View.GONE);
                setVisibilityIfChanged(cacheProgressBar, View.GONE);
            }

            @Override
            public void onNext(final List<Long> value) {
                Long size = value.get(0);
                Long total = value.get(1);
                // progress is measured in tenths of a percent
                cacheProgressBar.setMax(1000);
                // Example: 250 MB cached out of 1000 MB total gives 250 * 1000 / 1000 = 250, shown
                // as 25.0% of the bar. If both sizes are 0, the 0/0 NaN casts to 0.
                int progress = (int) (size * 1000f / total);
                cacheProgressBar.setProgress(progress);
                // The storage_reduce format receives the formatted cache size first and the total
                // second.
                cacheText.setText(String.format(getString(R.string.storage_reduce), StorageUtils.formatSize(size),
                        StorageUtils.formatSize(total)));
                setVisibilityIfChanged(cacheText, View.VISIBLE);
                setVisibilityIfChanged(cacheProgressBar, View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_record);
        setStatusBarAndNavigation();
        ButterKnife.bind(this);

        initTitleBar();
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the one already added under the tag, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            showProfileFragment();
        }
    }

    public final void showProfileFragment() {
        addProfileFragment();
    }

    public final void addProfileFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ProfileAlbumCacheFragment cacheFragment = new ProfileAlbumCacheFragment();

        transaction.add(R.id.flContent, cacheFragment, "tag_fragment_history");
        // Lets the transaction go through even if the activity state was already saved; the
        // transaction is then not part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    public final void initTitleBar() {
        ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.title_text);
        title.setText(R.string.history_record_title);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50));
        setStatusMargin(layoutParams);
        // initClearButton also starts the first cache usage load and touches bound views, so it
        // depends on ButterKnife.bind having run.
        initClearButton();
    }

    public final void initClearButton() {
        clearBtn.setText(R.string.history_record_clear);
        clearBtn.setTextSize(14);
        clearBtn.setVisibility(View.VISIBLE);
        // Large screens use color_2E2E2E and the app typeface; other screens use color_00B4FF.
        if (DeviceUtils.isLargeScreen(this)) {
            clearBtn.setTextColor(getResources().getColor(R.color.color_2E2E2E));
            clearBtn.setTypeface(Utility.getTypeface(this));
        } else {
            clearBtn.setTextColor(getResources().getColor(R.color.color_00B4FF));
        }
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The first click enters edit mode and relabels the button as cancel, and the
                // posted ACTION_DELETE_ENTER_EDIT makes the handler below show the delete bar. The
                // next click goes through cancelEdit.
                if (!isEditMode) {
                    isEditMode = true;
                    clearBtn.setText(R.string.cancel);
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_ENTER_EDIT", -1, getPageType()));
                } else {
                    cancelEdit();
                }
            }
        });
        // The usage area is shown before loading. The bar and text inside it keep their current
        // visibility until the load's onNext or onError sets them.
        mCacheUsage.setVisibility(View.VISIBLE);
        loadCacheUsage();
        mProfileEditView.setPageType("VIDEO");
    }

    public final String getPageType() {
        return "ALBUM";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, chosen by parameter
     * type. This one switches on the action string and ignores unknown actions.
     */
    public void onEventMainThread(DeleteActionEvent event) {
        switch (event.action) {
            case "ACTION_DELETE_ENTER_EDIT": {
                showDeleteView();
                break;
            }
            case "ACTION_DELETE_ALL_SELECTED": {
                mProfileEditView.setSelectText(R.string.cancel_all_selected);
                mProfileEditView.setSelect(true);
                break;
            }
            case "ACTION_DELETE_CANCEL_ALL_SELECTED":
            case "ACTION_DELETE_NOT_ALL_SELECTED": {
                mProfileEditView.setSelectText(R.string.all_selected);
                mProfileEditView.setSelect(false);
                break;
            }
            case "ACTION_DELETE_VIDEO_SELECTED": {
                // Passes the whole event, so the bar reads the selection details itself.
                mProfileEditView.setState(event);
                break;
            }
            // Confirm ends edit mode here, restoring the flag and label, because cancelEdit is not
            // called on this path. The cancel case only resets the view, since cancelEdit already
            // did the rest.
            case "ACTION_DELETE_CONFIRM": {
                isEditMode = false;
                clearBtn.setText(R.string.history_record_clear);
                resetDeleteView();
                break;
            }
            case "ACTION_DELETE_CANCEL": {
                resetDeleteView();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // In edit mode the back key only leaves edit mode. super.onKeyDown is skipped, so the
        // press does not reach the default handling that would close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEditMode) {
                cancelEdit();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletions change the cached size, so the usage figures are reloaded.
     */
    public void onEventMainThread(AlbumsDeletedEvent event) {
        loadCacheUsage();
    }

    public void onEventMainThread(AlbumUpdateEvent event) {
        loadCacheUsage();
    }

    public void onEventMainThread(MuteEvent event) {
        if (mProfileEditView != null) {
            // The select-all image follows the event's muted value.
            mProfileEditView.setSelectAllImg(event.muted);
        }
    }

    public void onEventMainThread(FlagEvent event) {
        // A null event or a disabled flag hides the clear button; usage is reloaded either way.
        if (event != null && event.getEnabled()) {
            clearBtn.setVisibility(View.VISIBLE);
        } else {
            clearBtn.setVisibility(View.GONE);
        }
        loadCacheUsage();
    }

    /**
     * Skips the setter when the view already has that visibility, so repeated loads do not redo
     * the change.
     */
    public final void setVisibilityIfChanged(View view, int vis) {
        if (view.getVisibility() != vis) {
            view.setVisibility(vis);
        }
    }
}
