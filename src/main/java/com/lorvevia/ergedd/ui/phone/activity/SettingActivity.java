/*
 * Builds the settings screen. It inflates a layout chosen by screen size, looks up its views,
 * fills the switches and time labels from Preferences, and then wires the click handlers. Most
 * choices are written straight back to Preferences, while the picker dialogs for sleep, get-up and
 * rest times map display labels to millisecond strings. Actions that need an account set a pending
 * flag and start login; a later visible VisibilityEvent clears one flag and opens its screen.
 * RefreshEvent and VisibilityEvent both re-run refreshLoginState, so the logout button and account
 * rows follow the current login state.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.activity.PrivacySetActivity;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.LogoutUtils;
import com.lorvevia.ergedd.util.MsaIdentifierHelper;
import com.lorvevia.ergedd.util.PlayTimer;
import com.lorvevia.ergedd.util.StorageUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;
import com.lorvevia.ergedd.view.ListDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.util.SdkInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页
 */
@Route(path = "/home/setting")
public class SettingActivity extends UIBaseActivity {


	/**
	 * These view fields stay null until initViews assigns them, so initSettingValues,
	 * bindListeners and refreshLoginState must only run after it.
	 */
	public TextView logoutButton;
	public CommonTextView versionText;
	public CommonTextView sleepTimeText;
	public CommonTextView getUpTimeText;
	public CommonTextView restText;

	public ToggleButton sleepToggle;
	public ToggleButton sdcardToggle;
	public ToggleButton soundToggle;

	public View scoreView;
	public View sleepSetting;
	public View getUpSetting;
	public View restSetting;
	public View userAgreementView;
	public View privacyProtocolView;

	public View bottomLayout;
	public LinearLayout accountAndSafeLayout;
	/**
	 * Holds the sleep and get-up time rows. It is visible exactly when sleepToggle is on, which
	 * initSettingValues and the toggle's click handler keep in step.
	 */
	public View timeContainer;
	public String logTag = "setting";
	public View accountBoundary;
	/**
	 * Each pending flag is set when its action had to start login first. The VisibilityEvent
	 * handler clears one of them and opens its screen, checking bind, then exchange, then
	 * feedback.
	 */
	public boolean bindPending = false;
	public boolean exchangePending = false;
	public boolean feedbackPending = false;
	/**
	 * Counts taps on the version label. From the eighth tap onward, each tap starts an identifier
	 * lookup, and the count goes back to 0 only inside that lookup's callback.
	 */
	public int debugTapCount = 0;


	/**
	 * Logs out at once, with no confirmation step.
	 */
	private void onLogoutClick(View view) {
		onLogoutSuccess();
	}

	/**
	 * Labels and ids are parallel lists: the label at index i pairs with the millisecond string at
	 * i, for example 15分钟 with 15*60*1000 = 900000. The method returns early when the activity can
	 * no longer host a dialog.
	 */
	private void showRestPicker(View view) {
		if (Utility.isActivityUnavailable(mActivity)) {
			return;
		}
		List<String> list = new ArrayList<>();
		List<String> id = new ArrayList<>();

		list.add("不休息");
		list.add("15分钟");
		list.add("30分钟");
		list.add("45分钟");
		list.add("60分钟");

		id.add(String.valueOf(0l));
		id.add(String.valueOf(15 * 60 * 1000l));
		id.add(String.valueOf(30 * 60 * 1000l));
		id.add(String.valueOf(45 * 60 * 1000l));
		id.add(String.valueOf(60 * 60 * 1000l));
		// RestIntervalListener saves the chosen id and updates restText.
		ListDialog.OnItemSelectedListener onItemSelectedListener = new RestIntervalListener();

		ListDialog listDialog = new ListDialog(mActivity, "选择休息频率", list, id, onItemSelectedListener);
		listDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts need the view ids that initViews and bindListeners use without a null
		// check; only player_setting is guarded.
		if (DeviceUtils.isLargeScreen(this)) {
			setContentView(R.layout.activity_setting_horizontal);
		} else {
			setContentView(R.layout.activity_setting);
		}
		setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
		RouterHelper.getInstance().inject(this);
		// The order matters: initViews assigns the view fields and shows the login state,
		// initSettingValues reads those fields, and bindListeners attaches handlers to them.
		// Calling them in another order would dereference null fields.
		initViews();
		initSettingValues();
		bindListeners();

		TrackSdk.onEvent("mine", "setting.show", null, null, null);
	}

	public static void start(Context context) {
		// A null context is ignored, so nothing is started.
		if (context == null) {
			return;
		}
		context.startActivity(new Intent(context, SettingActivity.class));
	}

	private void openAccountSafe(View view) {
		Intent intent = new Intent(SettingActivity.this, AccountSafeActivity.class);
		startActivity(intent);
	}

	/**
	 * Static so it can serve as a method reference without an instance. The page title and source
	 * travel inside the url string handed to UrlRouter.
	 */
	public static void openParentClassroom(View view) {
		Utility.handleViewClick(view);
		String url = "http://classroom.example/parent_classrome&title=家长课堂&source=parent_classroom";
		UrlRouter.openUrl("hlerge://hula.com/home/commonwebView?url=" + url);
	}

	/**
	 * Opens AppConfig.privacyPolicyUrl under the privacy_policy title; bindListeners attaches it
	 * to userAgreementView.
	 */
	private void openUserAgreement(View view) {
		Utility.openWebPage(this.mActivity, AppConfig.privacyPolicyUrl, this.mActivity.getString(R.string.privacy_policy));
	}

	private void openPrivacySet(View view) {
		PrivacySetActivity.start(this);
	}

	/**
	 * A long-press on the privacy settings row shows the channel in a toast. Returning true
	 * consumes the long-press, so no click follows it.
	 */
	public static boolean onDeviceIdLongClick(View view) {
		ToastUtil.showCenterToast(ChannelUtils.getChannel() + "");
		return true;
	}

	/**
	 * When logged out, this sets exchangePending and starts login; the exchange screen then opens
	 * from the VisibilityEvent handler. It uses the same tracking location name as the bind
	 * action.
	 */
	private void onVipExchangeClick(View view) {
		if (Utility.isLoggedIn()) {
			exchangePending = false;
			ExchangeCodeActivity.start(this);
		} else {
			exchangePending = true;
			TrackParams.INSTANCE.setLocationName("setting_bindaccount");
			requireLogin();
		}

	}

	/**
	 * Same flow as the exchange action, but it drives bindPending and BindInfoActivity.
	 */
	private void onBindAccountClick(View view) {
		if (Utility.isLoggedIn()) {
			bindPending = false;
			BindInfoActivity.start(this);
		} else {
			bindPending = true;
			TrackParams.INSTANCE.setLocationName("setting_bindaccount");
			requireLogin();
		}

	}

	/**
	 * sdcardToggle's change callback passes the new state here, and it is saved as the
	 * download-to-sdcard preference.
	 */
	private void setSdcardEnabled(boolean enabled) {
		Preferences.getInstance(this.mActivity).setDownloadToSdcard(enabled);
	}

	private void setSoundEnabled(boolean enabled) {
		Preferences.getInstance(this.mActivity).setEnableSplashSound(enabled);
	}

	/**
	 * Shows the device id in a dialog and copies it to the clipboard; the id is fetched once for
	 * each use. Returning true consumes the long-press.
	 */
	private boolean onVersionLongClick(View view) {
		new AlertDialog.Builder(SettingActivity.this)
				.setMessage(DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()))
				.show();
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

		if (clipboard != null) {
			clipboard.setText(DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()));
			ToastUtil.showNonEmptyCenterToastMsg("已复制到剪贴板");
		}

		return true;
	}

	/**
	 * Shows the Utility.getDebugInfo() text in a plain dialog. Consuming the long-press keeps the
	 * market-opening click on the same view from firing.
	 */
	private boolean onScoreLongClick(View view) {

		new AlertDialog.Builder(SettingActivity.this)
				.setMessage(Utility.getDebugInfo())
				.show();
		return true;
	}

	private void openPlayerSetting(View view) {
		startActivity(new Intent(SettingActivity.this, PlayerSettingActivity.class));
	}

	/**
	 * Called from initViews, after logout, and on RefreshEvent and visible VisibilityEvent. When
	 * the user is logged in but the user or nick name is null, the button keeps whatever text it
	 * already had.
	 */
	public final void refreshLoginState() {
		if (Utility.isLoggedIn()) {
			accountAndSafeLayout.setVisibility(View.VISIBLE);
			accountBoundary.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);

			if (User.getCurrent() != null && User.getCurrent().nick_name != null) {
				logoutButton.setText(mActivity.getString(R.string.exit_login, User.getCurrent().nick_name));
			}
		} else {
			logoutButton.setVisibility(View.GONE);
			accountAndSafeLayout.setVisibility(View.GONE);
			accountBoundary.setVisibility(View.GONE);
		}
	}

	public final void onLogoutSuccess() {
		// Logout runs before the refresh, so refreshLoginState sees the logged-out state and hides
		// the account rows and the button.
		LogoutUtils.logoutWithTrack();
		ToastUtil.showNonEmptyCenterToastMsg(mActivity.getString(R.string.exit_login_success));
		// 刷新页面
		refreshLoginState();
	}

	public final void bindListeners() {
		accountAndSafeLayout.setOnClickListener(this::openAccountSafe);

		findViewById(R.id.parent_calssroom_layout).setOnClickListener(SettingActivity::openParentClassroom);

		findViewById(R.id.player_account_bind).setOnClickListener(this::onBindAccountClick);
		// Unlike the sdcard and sound toggles, which report changes through a callback, this one
		// flips its own state on click. It then writes the preference and shows or hides the time
		// rows to match.
		sleepToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utility.handleViewClick(view);
				if (Utility.isActivityUnavailable(mActivity)) {
					return;
				}
				if (sleepToggle.getToggleOn()) {
					sleepToggle.setToggleOff();
					Preferences.getInstance(mActivity).setSleepControl(false);
					timeContainer.setVisibility(View.GONE);
				} else {
					sleepToggle.setToggleOn();
					Preferences.getInstance(mActivity).setSleepControl(true);
					timeContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		sdcardToggle.setOnToggleChanged(this::setSdcardEnabled);
		soundToggle.setOnToggleChanged(this::setSoundEnabled);

		scoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {

					// If no app handles the market link, startActivity throws and the exception is
					// only printed, so the tap does nothing.
					Uri uri = Uri.parse("market://details?id=com.example.app");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(goToMarket);
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		});
		getUpSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<String> list = new ArrayList<>();
				List<String> id = new ArrayList<>();

				list.add("06:00");
				list.add("06:30");
				list.add("07:00");
				list.add("07:30");
				list.add("08:00");
				list.add("08:30");
				list.add("09:00");

				// Each id is milliseconds since midnight; for example 06:30 gives
				// (6*60+30)*60*1000 = 23400000. The handler passes the parsed id to
				// Utility.formatTime to build the label.
				id.add(String.valueOf(6 * 60 * 60 * 1000l));
				id.add(String.valueOf((6 * 60 + 30) * 60 * 1000l));
				id.add(String.valueOf((7 * 60 + 0) * 60 * 1000l));
				id.add(String.valueOf((7 * 60 + 30) * 60 * 1000l));
				id.add(String.valueOf((8 * 60 + 0) * 60 * 1000l));
				id.add(String.valueOf((8 * 60 + 30) * 60 * 1000l));
				id.add(String.valueOf((9 * 60 + 0) * 60 * 1000l));


				ListDialog.OnItemSelectedListener onItemSelectedListener = new ListDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(int position, String id) {
						// The position argument is unused. The id is parsed, shown as formatted
						// text, and saved as the get-up time.
						long timelong = Long.valueOf(id);
						String time = Utility.formatTime(timelong);
						ToastUtil.showCenterToast("起床时间已更新: " + time);
						getUpTimeText.setText(time);
						Preferences.getInstance(mActivity).setGetupTime(timelong);
					}
				};
				ListDialog listDialog = new ListDialog(mActivity, "选择起床时间", list, id, onItemSelectedListener);
				listDialog.show();
			}
		});
		sleepSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<String> list = new ArrayList<>();
				List<String> id = new ArrayList<>();

				list.add("20:00");
				list.add("20:30");
				list.add("21:00");
				list.add("21:30");
				list.add("22:00");
				list.add("22:30");
				list.add("23:00");
				list.add("23:30");
				list.add("24:00");

				id.add(String.valueOf((20 * 60 + 0) * 60 * 1000l));
				id.add(String.valueOf((20 * 60 + 30) * 60 * 1000l));
				id.add(String.valueOf((21 * 60 + 0) * 60 * 1000l));
				id.add(String.valueOf((21 * 60 + 30) * 60 * 1000l));
				id.add(String.valueOf((22 * 60 + 0) * 60 * 1000l));
				id.add(String.valueOf((22 * 60 + 30) * 60 * 1000l));
				id.add(String.valueOf((23 * 60 + 0) * 60 * 1000l));
				id.add(String.valueOf((23 * 60 + 30) * 60 * 1000l));
				// 24:00 is stored as one millisecond before the next midnight, 24*60*60*1000 - 1 =
				// 86399999, so the value stays inside a single day.
				id.add(String.valueOf((24 * 60 + 0) * 60 * 1000l - 1l));
				ListDialog.OnItemSelectedListener onItemSelectedListener = new ListDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(int position, String id) {
						long timelong = Long.valueOf(id);
						String time = Utility.formatTime(timelong);
						ToastUtil.showCenterToast("睡觉时间已更新: " + time);
						sleepTimeText.setText(time);
						Preferences.getInstance(mActivity).setSleepTime(timelong);
					}
				};
				ListDialog listDialog = new ListDialog(mActivity, "选择睡觉时间", list, id, onItemSelectedListener);
				listDialog.show();
			}
		});

		// Fills both labels from the saved times so the rows match Preferences before any pick is
		// made.
		long pre = Preferences.getInstance(this.mActivity).getSleepTime();
		String preTime = Utility.formatTime(pre);
		sleepTimeText.setText(preTime);

		pre = Preferences.getInstance(mActivity).getGetupTime();
		preTime = Utility.formatTime(pre);
		getUpTimeText.setText(preTime);


		versionText.setOnLongClickListener(this::onVersionLongClick);

		// 连续点击版本号 8 次后获取 OAID，弹框显示并复制到剪贴板
		versionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps below eight only count. The eighth tap and every later tap, until the
				// callback resets the count, each build and start a new helper.
				debugTapCount += 1;
				if (debugTapCount < 8) {
					return;
				}
				MsaIdentifierHelper msaIdentifierHelper = new MsaIdentifierHelper(AppContext.getApplication(), SdkInitializer.getCertPath(), new MsaIdentifierHelper.MsaCallback() {
					@Override
					public void onIdsReady(String oaid, String vaid, String aaid) {
						// The dialog, the clipboard write and the count reset are all posted to
						// the UI thread with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(SettingActivity.this)
										.setMessage(oaid)
										.show();
								ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

								if (clipboard != null) {
									clipboard.setText(oaid);
									ToastUtil.showNonEmptyCenterToastMsg("已复制到剪贴板");
								}
								// After this reset, another eight taps are needed for the next
								// lookup.
								debugTapCount = 0;
							}
						});
					}
				});
				// Starts the lookup, whose result comes back through onIdsReady.
				msaIdentifierHelper.initSdk();
			}
		});
		scoreView.setOnLongClickListener(this::onScoreLongClick);

		View plyayerSetting = findViewById(R.id.player_setting);
		// Guarded because findViewById returns null when the current layout lacks this id.
		if (plyayerSetting != null) {
			plyayerSetting.setOnClickListener(this::openPlayerSetting);
		}

		logoutButton.setOnClickListener(this::onLogoutClick);

		restSetting.setOnClickListener(this::showRestPicker);

		userAgreementView.setOnClickListener(this::openUserAgreement);
		privacyProtocolView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AppConfig.userAgreementUrl under the privacy_protocol title.
				Utility.openWebPage(mActivity, AppConfig.userAgreementUrl, mActivity.getString(R.string.privacy_protocol));
			}
		});
		findViewById(R.id.privacy_protocol_set).setOnClickListener(this::openPrivacySet);
		// The same row opens privacy settings on click and shows the channel on long-press.
		findViewById(R.id.privacy_protocol_set).setOnLongClickListener(SettingActivity::onDeviceIdLongClick);

		findViewById(R.id.vip_exchange).setOnClickListener(this::onVipExchangeClick);

		((LinearLayout) findViewById(R.id.ll_feedback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike bind and exchange, login is requested only when
				// Utility.isLoginUnavailable is false. Otherwise the tap does nothing and no flag
				// is set.
				if (Utility.isLoggedIn()) {
					feedbackPending = false;
					FeedbackActivity.start(mActivity);
				} else if (!Utility.isLoginUnavailable(mActivity)) {
					feedbackPending = true;
					TrackParams.INSTANCE.setLocationName("feedback_mine");
					requireLogin();
				}
			}
		});

		((LinearLayout) (findViewById(R.id.ll_announcement))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.handleViewClick(v);
				startActivity(new Intent(SettingActivity.this, AnnouncementActivity.class));
			}
		});

		((LinearLayout) (findViewById(R.id.ll_personal_info))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.handleViewClick(v);
				Utility.openWebPage(mActivity, Utility.getPersonalInfoListUrl(), mActivity.getString(R.string.personal_info_list));
			}
		});

		((LinearLayout) (findViewById(R.id.ll_sdk_share))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.handleViewClick(v);
				Utility.openWebPage(mActivity, AppConfig.helpUrl, mActivity.getString(R.string.sdk_share_list));
			}
		});

	}

	/**
	 * Runs a pre-login check and opens one of two login screens depending on the result, passing
	 * the same fixed arguments to both. This method only starts the login flow; the pending action
	 * is carried out later by the VisibilityEvent handler.
	 */
	public void requireLogin() {
		// Each caller sets its own tracking location before calling this.

		LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
			@Override
			public void onFailed(String msg) {
				Log.e(logTag, "启动授权页再预登录-预登录失败 msg" + msg);
				PhoneNumberVerifyActivity.startWithParams(mActivity, 0, 23717114, false);
			}

			@Override
			public void onSuccess() {
				Log.d(logTag, "启动授权页再预登录-预登录成功");
				ELoginActivity.startLoginWithOptions(mActivity, 0, 23717114, false);
			}
		});
	}

	public final void initSettingValues() {
		// Loads the three saved switch states; the visibility of the time rows is then derived
		// from sleepToggle.
		sleepToggle.setToggleState(Preferences.getInstance(this.mActivity).isSleepControl(), false);
		sdcardToggle.setToggleState(Preferences.getInstance(this.mActivity).isDownloadToSdcard(), false);
		soundToggle.setToggleState(Preferences.getInstance(this.mActivity).isEnableSplashSound(), false);

		if (sleepToggle.getToggleOn()) {
			timeContainer.setVisibility(View.VISIBLE);
		} else {
			timeContainer.setVisibility(View.GONE);
		}

		// The version label is a fixed string and is not read from the package.
		versionText.setText("v1.51.0.release");

		long rest = Preferences.getInstance(AppContext.getApplication()).getRestDuration();
		// A stored rest of 0 means no rest, so the label keeps its layout text. Otherwise, for
		// example, 1800000 ms shows as 1800000/1000/60 = 30分钟.
		if (rest != 0) {
			restText.setText(rest / 1000 / 60 + "分钟");
		}

	}

	/**
	 * Looks up the views and assigns the fields, and hides the sdcard row unless several storage
	 * volumes are cached. It then calls refreshLoginState, which needs the account, boundary and
	 * logout fields assigned above.
	 */
	public final void initViews() {

		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleBack.setImageResource(R.drawable.album_grey_background);

		CommonTextView tv = (CommonTextView) findViewById(R.id.title_text);
		tv.setText(R.string.setting);
		tv.setTextSize(19);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.dp2px(50));
		setStatusMargin(layoutParams);

		accountAndSafeLayout = (LinearLayout) findViewById(R.id.player_account_and_safe);
		accountBoundary = findViewById(R.id.player_account_and_safe_boundary);
		sleepToggle = (ToggleButton) findViewById(R.id.sleep_toggle);
		sdcardToggle = (ToggleButton) findViewById(R.id.setting_sdcard_enable);
		soundToggle = (ToggleButton) findViewById(R.id.setting_sound_enable);
		View sdcardView = findViewById(R.id.sdcard_view);
		View sdcardBoundary = findViewById(R.id.sdcard_boundary);
		// The sdcard toggle and its divider appear only when StorageUtils reports multiple cached
		// storage volumes.
		if (StorageUtils.hasMultipleStorageCached()) {
			sdcardView.setVisibility(View.VISIBLE);
			sdcardBoundary.setVisibility(View.VISIBLE);
		} else {
			sdcardView.setVisibility(View.GONE);
			sdcardBoundary.setVisibility(View.GONE);
		}
		scoreView = findViewById(R.id.phone_setting_score);
		versionText = (CommonTextView) findViewById(R.id.tv_setting_version);
		userAgreementView = findViewById(R.id.phone_user_agreement);
		privacyProtocolView = findViewById(R.id.privacy_protocol);
		getUpSetting = findViewById(R.id.get_up_setting);
		getUpTimeText = (CommonTextView) findViewById(R.id.get_up_time_value);
		sleepSetting = findViewById(R.id.sleep_setting);
		sleepTimeText = (CommonTextView) findViewById(R.id.sleep_time_value);
		timeContainer = findViewById(R.id.time_container);
		logoutButton = (TextView) findViewById(R.id.logout);//退出登录

		restSetting = findViewById(R.id.setting_rest);
		restText = (CommonTextView) findViewById(R.id.rest_text);
		bottomLayout = findViewById(R.id.setting_bottom_lay);
		refreshLoginState();
	}

	public void onEventMainThread(RefreshEvent event) {
		refreshLoginState();
	}

	public void onEventMainThread(CheckFreeVipEvent event) {
		// Reacts only when the event code equals the fixed value that requireLogin passes to both
		// login screens; any other code is ignored.
		if (event.getCheckFreeVipCode() == 23717114) {
			FreeVipManager.INSTANCE.checkAndShow(this, true, null);
		}
	}

	public void onEventMainThread(VisibilityEvent event) {
		// On a visible event, at most one pending action runs, checked in the order bind,
		// exchange, feedback; any other set flag waits for a later event. The login state is
		// refreshed afterwards in every visible case.
		if (event.visible) {
			if (bindPending) {
				bindPending = false;
				BindInfoActivity.start(mActivity);
			} else if (exchangePending) {
				exchangePending = false;
				ExchangeCodeActivity.start(mActivity);
			} else if (feedbackPending) {
				feedbackPending = false;
				FeedbackActivity.start(mActivity);
			}
			refreshLoginState();
		}

	}

	// 休息频率选择回调：第一项（不休息）时重置播放计时
	public class RestIntervalListener implements ListDialog.OnItemSelectedListener {
		@Override
		public void onItemSelected(int position, String id) {
			// The timer reset depends on position, while the label and the saved value depend on
			// the id; position 0 pairs with id 0.
			if (position == 0) {
				PlayTimer.getInstance().reset();
			}
			long val = Long.valueOf(id);
			// A value of 0 clears the label, while 2700000 ms shows as 2700000/1000/60 = 45分钟. The
			// value is saved in both cases.
			if (val > 0) {
				restText.setText(val / 1000 / 60 + "分钟");
			} else {
				restText.setText("");
			}
			Preferences.getInstance(mActivity).setRestDuration(val);
		}
	}
}
