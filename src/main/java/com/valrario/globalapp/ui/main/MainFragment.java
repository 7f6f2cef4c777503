/*
 * Runs the home screen. It loads home data through a cache service and shows today's riding
 * figures, the user photo, a one-time guide and the lock and locate buttons, and it turns swipes
 * and taps into navigation. A pull refresh starts a Bluetooth LE sync: a ten-second scan for the
 * device address, then the UART service is started and bound, the auth frame is sent, and the
 * device's time zone and clock are aligned. Track packets are then saved to a local database and
 * uploaded to the server in batches of 1000. Two handlers share the work: the base-class mHandler
 * carries unread counts and the delayed auth step, and handler carries the simulated progress and
 * the finish signal. The flags mIsRefresh, mTransport, mIsAurh and mCommonRegister record how far
 * a sync has got; stopHeaderAnim resets them and releaseResource tears the BLE session down.
 */
package com.valrario.globalapp.ui.main;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.component.GuideGestureLayout;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.CustomCircle;
import com.valrario.globalapp.component.view.dialog.builder.DialogBuilder;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.ActionDialog;
import com.valrario.globalapp.component.view.dialog.view.toast.ToastType;
import com.valrario.globalapp.component.view.scrollview.CustomLinerLayout;
import com.valrario.globalapp.persistence.PersistenceManager;
import com.valrario.globalapp.persistence.db.chat.ChatDaoService;
import com.valrario.globalapp.persistence.db.chat.ChatUri;
import com.valrario.globalapp.persistence.db.spots.BleSpotsDao;
import com.valrario.globalapp.persistence.db.spots.BleSpotsEntity;
import com.valrario.globalapp.persistence.sharedpref.main.MainPageDataAdapter;
import com.valrario.globalapp.persistence.sharedpref.main.MainPageDataDao;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.HttpCallbackListener;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.bike.device.uart.UARTService;
import com.valrario.globalapp.service.bike.device.utils.X3Packet;
import com.valrario.globalapp.transport.http.model.request.bike.device.BleVerCheckReq;
import com.valrario.globalapp.transport.http.model.request.bike.device.DefenceAddRequest;
import com.valrario.globalapp.transport.http.model.request.bike.device.DefenceDeleteRequest;
import com.valrario.globalapp.transport.http.model.request.bike.device.FollowOpenRequest;
import com.valrario.globalapp.transport.http.model.request.ble.BleSpotUploadRequest;
import com.valrario.globalapp.transport.http.model.request.ble.Route;
import com.valrario.globalapp.transport.http.model.request.user.HomeDataRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.bike.device.BleVersionCheck;
import com.valrario.globalapp.transport.http.model.response.bike.device.BleVersionInfo;
import com.valrario.globalapp.transport.http.model.response.home.HomeData;
import com.valrario.globalapp.ui.base.fragment.BaseMainFragment;
import com.valrario.globalapp.ui.data.BikeDataActivity;
import com.valrario.globalapp.ui.data.BikeMapActivity;
import com.valrario.globalapp.ui.data.view.BikeDataInfoLayout;
import com.valrario.globalapp.ui.device.DeviceDetailFragment;
import com.valrario.globalapp.ui.device.DeviceManageActivity;
import com.valrario.globalapp.ui.main.view.MainBindDeviceDialog;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class MainFragment extends BaseMainFragment implements
		View.OnClickListener, View.OnTouchListener,
		CustomLinerLayout.ScrollStateListener {
	private static final String TAG = MainFragment.class.getSimpleName();
    public static final String CONTENT_URI = "content://mainfragment";

	/**
	 * what value on mHandler that carries a blurred background bitmap, which handleMessage stores
	 * in UserSession.
	 */
	public static final int BLURBG = 0;

	private String mDefDevice;

	private GuideGestureLayout mGuideLayout;
	private CustomLinerLayout mEntireLayout;

	private FrameLayout mTopLayout;
	private ImageView mAdvImg;
	/**
	 * True while the BLE broadcast receiver is registered and the UART service is bound;
	 * releaseResource checks it so it only unbinds and unregisters what initializeBle set up.
	 */
	private boolean mCommonRegister;

	private TextView mHeaderText;

	private ImageView mDefImg;

	/**
	 * Lock state shown on the lock button. It is set from home data and flipped after each
	 * successful lock or unlock call, and onClick uses it to choose which request to send.
	 */
	private boolean mIsDefence;

	private View mCurrentView;

	private CustomCircle mUserRankBg;
	private ImageView mUserHead;
	private RelativeLayout mUserCenLyt;
	private CustomCircle mUserCenBg;
	private FrameLayout mUserRakLyt;

	private ImageView mGuideImage;
	private ImageView mUnRead;

	private AnimationDrawable mLockingAnim;
	private AnimationDrawable mUnlockingAnim;
	private AnimationDrawable mLockingDoneAnim;
	private AnimationDrawable mUnlockingDoneAnim;
	/**
	 * Finger offsets from the gesture start. The detector's onScroll fills them, and onTouch reads
	 * them on ACTION_UP to choose a horizontal or vertical swipe, then zeroes them.
	 */
	private float mDistanceX = 0;

	private float mDistanceY = 0;

	/**
	 * Minimum horizontal travel, in pixels, for a swipe to open the rank page or the user page.
	 */
	private int mThreshold;

	private GestureDetector mDetector;

	private TextView mGuideText;// 引导页文字

	/**
	 * True until setDefault first runs, so home data with no devices brings up the bind dialog
	 * from fetchHomeData only once per fragment instance.
	 */
	private boolean mShowNoDeviceDialog;

	private LinearLayout mHeaderLayout;
	private AnimationDrawable mAnimDrawable;
	private TextView mRaiseTxt;// 涨幅文字

	private BikeDataInfoLayout mTodayData;

	private ActionDialog mDefaultDv;
	/**
	 * Whether a bound default device exists; while it is false, the scroll view's touch listener
	 * consumes touches so the page cannot scroll.
	 */
	private boolean mHasDefault;
	private ActionDialog mDfuUpdate;

	/**
	 * Head size in pixels; half of it is the starting radius of the circle that grows under a
	 * horizontal drag.
	 */
	private int mRadiusThreshold;

	private SoundPool mSoundPool;
	private int mSoundId;
	private boolean mSoundIsReady = false;
	private int mStreamId;
	private boolean mNeedReQuery = false;

	private boolean mIsStop = false;

	/**
	 * Starts at 1 so the first home data with a bound device triggers a BLE version check. A
	 * non-forced update answer sets it to 0, which stops later rechecks from onResume.
	 */
	private int mForceUpdate = 1;

	/**
	 * Each counter is raised once after its first check; onResume reruns a check only when its
	 * counter is exactly 1.
	 */
	private int mBleCheckVerTime = 0;
	private int mAppCheckVerTime = 0;

	/**
	 * Routes received during this sync, used to skip a route that arrives again before it is
	 * written to the database.
	 */
	private ArrayList<Route> mSpots = new ArrayList<Route>();
	/**
	 * mSpotsCount counts received routes for the notification; mGroup is the number of batches
	 * still to upload, mUploadCount the total number of batches, and mPercent the share done.
	 */
	private int mSpotsCount;
	private int mGroup = 0;
	private int mUploadCount = 0;
	private int mPercent = 0;

	private NotificationCompat.Builder mNotifyBuilder;
	/**
	 * Id of the single notification that shows the received spot count; it is cancelled when a
	 * packet has no route, at the end of the track and in onDestroy.
	 */
	private int notifyID = 700;
	private NotificationManager mManager;

	/**
	 * True from the first parsed track packet until the track finishes or stopHeaderAnim runs.
	 * While it is set, onPause keeps the BLE session and fetchHomeData does not start a scan.
	 */
	private boolean mTransport = false;

	/**
	 * Device address from home data, put into colon form by fetchHomeData and compared with
	 * scanned addresses; when it is null or empty, pullRefresh skips BLE.
	 */
	private String mDeviceAddr = null;
	private int mPairScan;
	/**
	 * The Bluetooth adapter
	 */
	protected BluetoothAdapter mBluetoothAdapter;

	/**
	 * Auth code from home data that is placed into the auth and bind frames; when it is missing,
	 * pullRefresh does not start a sync.
	 */
	private String bleAuthCode = null;
	private String sn;

	private static final int ENABLE_BT_REQ = 0;
	private static final int DFU_REQ = 1;
	private static final int CAN_SEND_CMD = 2;
	private static final int AUTHORIZE_CODE = 3;

	/**
	 * Status UNDEFINED = -1,DISCONNECTED=0, CONNECTED = 1,CONNECTING = 2,DISCONNECTING = 3,
	 */
	private static final int STATE_LINK_LOSS = -1;
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTED = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_DISCONNECTING = 3;
	/**
	 * Last connection state reported by the UART broadcast; the receiver sets it to one of the
	 * values above.
	 */
	private int mBleStatus = STATE_LINK_LOSS;

	/**
	 * Frame parser that builds routes from received bytes; its state carries across the broadcasts
	 * of one sync.
	 */
	private X3Packet trackPacket = X3Packet.create();

	/**
	 * Simulated progress percentage, written by imitateThread and shown by handler; stopHeaderAnim
	 * sets it back to 0.
	 */
	private int progress = 0;
	private volatile boolean progressStopped = false;
	private Thread imitateThread;

	/**
	 * Sync header handler: what 255 shows the simulated percentage, and what 200 ends the sync as
	 * if every upload had finished. On mHandler, 200 means the chat unread count instead, so the
	 * two handlers must not be swapped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 255:
				mHeaderText.setText(String.format(
						getResources().getString(R.string.ble_sync), progress));
				break;
			case 200:
				updateUI(100);
				break;
			}
		}

	};
	/**
	 * Set once the device accepts the auth code. Before that, received frames go to parseResult;
	 * after it, they go to the track parser.
	 */
	private boolean mIsAurh = false;

	/**
	 * Scan timeout task. releaseResource removes it so that a timeout left from an ended session
	 * does not fire.
	 */
	private Runnable mRunnable;

	private boolean mIsScanning;

	/**
	 * Set by the scan callback when the target address is seen; the timeout task reads it and
	 * clears it.
	 */
	private boolean mFind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowNoDeviceDialog = true;
		IntentFilter int_filter = new IntentFilter();
	    int_filter.addAction("com.valrario.bike.device");
	    if (null != mWeakActivity && null != mWeakActivity.get()) {
			mWeakActivity.get().registerReceiver(mExitReceiver, int_filter);
			mWeakActivity.get().checkVersion(false);
			mAppCheckVerTime ++;
		}
		mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
		initSound();
		mManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Configure notification builder
		mNotifyBuilder = new NotificationCompat.Builder(getActivity())
		.setSmallIcon(R.drawable.share_icon)
		.setContentTitle("700Bike")
		.setContentText("You've received new messages.")
		.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.main_layout_fragment, null);
		return mRootView;
	}

	private ScrollView mScrollView;
	private LinearLayout mDefLayout, mLocLayout;
	private UARTService.UARTBinder mServiceBinder;
	private boolean mIsSubscribe;

	@Override
	protected void initView() {
		mScrollView = (ScrollView) mRootView.findViewById(R.id.main_scrollview);
		mScrollView.setSmoothScrollingEnabled(true);
		mEntireLayout = (CustomLinerLayout) mRootView
				.findViewById(R.id.entire_layout);
		mEntireLayout.setIScollAnimState(this);
		mEntireLayout.setHasDefaultDevice(false);

		//引导层
		if (mProfileDetailDao.getData("isFirstInstall").isEmpty()) {
			// dismissGuide stores the result of disappearGuide, so the layout sees the guide as
			// dismissed once a touch arrives at step 1 or 2.
			mEntireLayout.setGuidePageEventCallback(new CustomLinerLayout.GuidePageCallback() {
				private boolean guideDismissed = false;

				@Override
				public boolean isGuideDismissed() {
					return guideDismissed;
				}

				@Override
				public void dismissGuide() {
					guideDismissed = disappearGuide();
				}
			});
		}


		mHeaderLayout = (LinearLayout) mRootView
				.findViewById(R.id.header_layout);

		mHeaderText = (TextView) mRootView.findViewById(R.id.tvFrame);

		mDefLayout = (LinearLayout) mRootView.findViewById(R.id.def_layout);
		mDefLayout.setOnClickListener(this);

		mLocLayout = (LinearLayout) mRootView.findViewById(R.id.loc_layout);
		mLocLayout.setOnClickListener(this);

		mDefImg = (ImageView) mRootView.findViewById(R.id.image_defence);

		mTopLayout = (FrameLayout) mRootView.findViewById(R.id.top_layout);
		mTodayData = (BikeDataInfoLayout) mRootView
				.findViewById(R.id.today_data_layout);
		mAdvImg = (ImageView) mRootView.findViewById(R.id.adver_imageview);

		mAdvImg.setTag("main");

		mUserCenLyt = (RelativeLayout) mRootView
				.findViewById(R.id.usercenter_lyt);
		mUnRead = (ImageView) mRootView.findViewById(R.id.unread_image);
		mUserCenBg = (CustomCircle) mRootView.findViewById(R.id.user_head_bg);
		mUserRakLyt = (FrameLayout) mRootView.findViewById(R.id.userrank_lyt);
		mUserRankBg = (CustomCircle) mRootView.findViewById(R.id.userrank_bg);
		mUserHead = (ImageView) mRootView.findViewById(R.id.user_head);
		mUserCenBg.setView(mUserHead);
		mUserRankBg.setView(mRootView.findViewById(R.id.user_rank));

		mUserCenLyt.setOnClickListener(this);
		mUserRakLyt.setOnClickListener(this);

		mTodayData.setOnTouchListener(this);
		mRaiseTxt = (TextView) mRootView.findViewById(R.id.raise_textview);
		initScrollAnim();

		mWeakActivity.get().getSupportFragmentManager()
				.addOnBackStackChangedListener(
						new FragmentManager.OnBackStackChangedListener() {
							@Override
							public void onBackStackChanged() {
								if (UserSession.photoChanged) {
									setImage(buildPhotoUrl(UserSession.photo,
											R.dimen.head_size_main),
											mUserHead, mHeadOption);
									UserSession.photoChanged = false;
								}

								// Swipe-back is disabled when the activity's view stack holds a
								// single entry and enabled otherwise.
								int count = mWeakActivity.get()
										.getViewStack().size();
								if (count == 1) {
									mWeakActivity.get()
											.setSwipeEnable(false);
								} else {
									mWeakActivity.get()
											.setSwipeEnable(true);
								}
							}
						});

		setVisibile();
	}

	/**
	 * Returns true at steps 1 and 2. Only step 2, which the first tap reaches, hides the guide and
	 * resets the step to 0; a touch at step 1 leaves the guide shown.
	 */
	private boolean disappearGuide(){
		boolean guideDismissed = false;
		if (mGuideStep > 0 && mGuideStep < 3) {
			guideDismissed = true;
		}
		if (mGuideStep == 2) {
			mGuideLayout.setVisibility(View.GONE);
			mGuideStep = 0;
		}
		return guideDismissed;
	}

	private MainPageDataDao mHomeDao;// 首页

	private int mChatUnread;
	private int mMsgCenterUnRead;

	private long mUId;

    @Override
	protected void initData() {
		Uri uri = Uri.parse(CONTENT_URI);
		initHandler();

		mHomeDao = new MainPageDataDao(mWeakActivity.get());
		setBgCover();
		setUserHeader();

		// Chat session changes trigger an unread recount through mObserver.
		mWeakActivity.get().getContentResolver()
				.registerContentObserver(ChatUri.getUriByPath(ChatUri.SESSION_CHG), true, mObserver);

		// An empty user id becomes 0, so Long.valueOf gets a number to parse.
		mUId = Long
				.valueOf(UserSession.getInstance().getUserId().isEmpty() ? "0"
						: UserSession.getInstance().getUserId());

		new FetchUnreadThread().start();

		mThreshold = getResources()
				.getDimensionPixelSize(R.dimen.main_page_threshold);

		mRadiusThreshold = getResources().getDimensionPixelSize(
				R.dimen.head_size_main);
		// Receives gestures from the guide layout and from every view whose touch listener is
		// onTouch.
		mDetector = new GestureDetector(mWeakActivity.get(),
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// the first tap on the guide page advances it
						if (mGuideStep > 0 && mGuideStep == 1) {
							mGuideStep += 1;
							return true;
						}
						if (mCurrentView != null) {
							if (mCurrentView.getId() == R.id.today_data_layout) {
								if (!mIsExecute) {// 关闭
									mTodayData.setBikeinfoBackground(null);
									flurryEvent("home_data");
									Intent intent = new Intent(mWeakActivity.get(), BikeDataActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									mWeakActivity.get().startActivity(intent);
								} else {
									mEntireLayout.invokeDownAnim();
								}
							} else if (mCurrentView.getId() == R.id.top_layout) {
								if (mIsExecute) {
									mEntireLayout.invokeDownAnim();
								}
							} else if (mCurrentView.getId() == R.id.menu_arc) {
								flurryEvent("home_lock");
								if (!UserSession.deviceUnbound) {
									if (mIsExecute) {
										mEntireLayout.invokeDownAnim();
									} else {
										mEntireLayout.invokeUpAnim();
									}
								}
							}

						}
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						mDistanceY = e2.getY() - e1.getY();
						if (!mIsExecute) {
							if (mGuideStep == 0) {
								mDistanceX = e2.getX() - e1.getX();
								if (Math.abs(mDistanceX) >= Math
										.abs(mDistanceY)) {
										if (mDistanceX == 0) {
											mUserCenBg.setRadius(0);
											mUserRankBg.setRadius(0);
										} else if (mDistanceX < 0) {
											mUserRankBg.setRadius(mRadiusThreshold / 2
													+ Math.abs(mDistanceX) / 2);
											mUserCenBg.setRadius(0);
										} else {
											mUserCenBg.setRadius(mRadiusThreshold / 2
													+ Math.abs(mDistanceX) / 2);
											mUserRankBg.setRadius(0);
										}
								}
							}
						}
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

				});
	}

	/**
	 * Falls back to the bundled default cover when no cover URL is cached; setUserHeader below
	 * does the same for the head photo.
	 */
	private void setBgCover() {
		if (TextUtils.isEmpty(mHomeDao.getBgCover())) {
			mAdvImg.setImageResource(R.drawable.share_bg_default);
		} else {
			setImage(mHomeDao.getBgCover(), mAdvImg, mBgOprion);
		}
	}

	private void setUserHeader() {
		if (TextUtils.isEmpty(mHomeDao.getUserHead())) {
			mUserHead.setImageResource(R.drawable.me_head);
		} else {
			setImage(mHomeDao.getUserHead(), mUserHead, mHeadOption);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usercenter_lyt:
			toUserInfoFragment();
			break;
		case R.id.userrank_lyt:
			toTodayRankFragment();
			break;
		case R.id.loc_layout:
			followOpen();
			mLocLayout.setEnabled(false);
			break;
		case R.id.def_layout:
			if (mIsDefence) {
				deleteDefence();
				mDefLayout.setEnabled(false);
			} else {
				defence();
				mDefLayout.setEnabled(false);
			}
			break;
		}
	}

	private void upAnimation() {
	}

	private void downAnimation() {
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == BLURBG) {
			UserSession.blurredBackground = (Bitmap) msg.obj;
		} else if (msg.what == 200) {
			mChatUnread = msg.arg1;
			setUnreadVisible();
		}

		switch (msg.what) {
		case CAN_SEND_CMD:

			break;

		case AUTHORIZE_CODE:
			// The binder exists only after UARTService has been started and bound; until then, the
			// auth frame is not sent.
			if (mServiceBinder != null) {
				 Log.e(TAG, "handleMessage send authorize code");
				mServiceBinder.send(getAuthCode());
			}
			break;
		}
	}

	protected void initScrollAnim() {
		// The top area is one screen tall minus the status bar, for example 1920 - 72 = 1848 px,
		// so the panel below it is reached only by scrolling.
		int height = AppSettings.getScreenHeight()
				- AppSettings
						.getStatusBarHeight();
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				height);
		mTopLayout.setLayoutParams(para);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll view may end the guide. Returning true while there is no
				// default device consumes the touch, so the page does not scroll.
				disappearGuide();
				return mHasDefault == false;
			}
		});

	}

	/**
	 * Requests home data in the phone's language. The cache service keys stored responses by user
	 * id and IMEI, the same keys refreshDefenceCache uses to patch the cached copy. On error, the
	 * sync header and its flags are reset.
	 */
	private void fetchHomeData() {
		final HomeDataRequest request = new HomeDataRequest();
		request.setLanguage(LocaleUtils.getLanguage(getActivity()));

		mCacheService.fetchCacheDataOnNoNetwork(request,
				new MainPageDataAdapter(),
				new TypeToken<Data<HomeData>>() {
				},
				mCacheService.new BaseCacheListener<Data<HomeData>>() {
					@Override
					public HashMap<String, String> getCacheParams() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("userid", mSharePre.getUserId());
						map.put("imei", mImeiDao.getImei());

						return map;
					}
				}, new UICallbackListener(mWeakFragment.get()) {
					@Override
					public void handleSuccess(Object obj) {
						handleHomeData((Data<HomeData>) obj);
					}

					public void handleHomeData(Data<HomeData> data) {
						HomeData homeData = data.getData();
						UserSession.getInstance().setPhoto(
								homeData.getPhoto());


						mDefDevice = homeData.getDefaultDevice();
						mDeviceAddr = homeData.getBleAddr();
						bleAuthCode = homeData.getBleAuthCode();
						// The server address is 12 hex digits without separators. It is split into
						// pairs to match the colon form that BluetoothDevice.getAddress reports,
						// so 001122AABBCC becomes 00:11:22:AA:BB:CC. A value shorter than 12
						// characters throws StringIndexOutOfBoundsException.
						if (mDeviceAddr != null && !"".equals(mDeviceAddr)) {
							mDeviceAddr = String
									.format("%s:%s:%s:%s:%s:%s",
											mDeviceAddr.substring(0, 2),
											mDeviceAddr.substring(2, 4),
											mDeviceAddr.substring(4, 6),
											mDeviceAddr.substring(6, 8),
											mDeviceAddr.substring(8, 10),
											mDeviceAddr.substring(10, 12));
							// A scan starts here only during a pull refresh, with no session
							// registered and no transfer running, so home data fetched on resume
							// does not open BLE.
							if (!mCommonRegister && !mTransport && mIsRefresh) {
								initBlue();
							}

						}

						// With no devices, the bind dialog appears once. Otherwise the default
						// device becomes the session IMEI. getIsUser 1 marks it bound and shows
						// its lock state; any other value marks it unbound, which blocks the arc
						// toggle in onSingleTapUp.
						if (homeData.getDeviceNum() == 0) {
							if (mShowNoDeviceDialog) {
								setDefault();
								mHasDefault = false;
								mEntireLayout.setHasDefaultDevice(mHasDefault);
							}
						} else {
							UserSession.imei = mDefDevice;
							saveImei();
							if (homeData.getIsUser() == 1) {
								mHasDefault = true;
								mEntireLayout.setHasDefaultDevice(mHasDefault);
								UserSession.deviceBound = true;
								UserSession.deviceUnbound = false;
								initDefaultDevice(homeData);

								// Only the first fetch with a bound device triggers the BLE
								// version check here; later checks come from onResume.
								if(mBleCheckVerTime == 0 && mForceUpdate == 1){
									checkBleVer();
									mBleCheckVerTime ++ ;
								}
							} else {
								mHasDefault = false;
								mEntireLayout.setHasDefaultDevice(mHasDefault);
								UserSession.deviceUnbound = true;
							}
						}
						displayUserinfo(homeData);
					}

					@Override
					public void handleError(ErrorCode error) {
						stopHeaderAnim();
						defaultHandleError(error,
								request.getErrorRes());
					}
				});

	}

	@Deprecated
	private void setCache(String json) {
		mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
		mProfileDetailDao.dataSave(json);
	}

	private boolean mIsRefresh;
	private ProfileDetailDao mProfileDetailDao;


    /**
     * progressStopped = true ends the progress loop, and interrupt cuts its current sleep short. The flags
     * are reset so that the next pull refresh can start BLE again.
     */
    private void stopHeaderAnim() {
		if (imitateThread != null && imitateThread.isAlive()
				&& !imitateThread.isInterrupted()) {
			imitateThread.interrupt();
			imitateThread = null;
			progressStopped = true;
		}
		mTransport = false;
		mIsAurh = false;
		mIsRefresh = false;
		progress = 0;
		releaseResource();
		if (mHeaderLayout != null) {
			if (mHeaderLayout.getVisibility() == View.VISIBLE) {

				mHeaderLayout.setVisibility(View.GONE);
				if(mAnimDrawable != null && mAnimDrawable.isRunning()){
					mAnimDrawable.stop();
				}
			}

		}
	}



	private void startHeaderAnim() {
		if (!mTransport) {
			mHeaderText.setText(getActivity().getResources().getText(R.string.ble_connecting));

		}

	}

	/**
	 * Shows zeros in today's data until home data arrives, and routes touches on the top area to
	 * onTouch.
	 */
	private void setVisibile() {
		mTodayData.setVisibility(View.VISIBLE);
		mTodayData.setKmValue("0");
		mTodayData.setHourValue(0L);
		mTodayData.setKCalValue("0");

		mTodayData.setDataTextColor(Color.WHITE);
		// Alpha 255 * 60 / 100 = 153 gives the unit labels white at about 60% opacity.
		mTodayData.setUnitTextColor(Color.argb(255 * 60 / 100, 255, 255, 255));
		mTodayData.justShowData();
		mTopLayout.setOnTouchListener(this);
	}

	/**
	 * 首页上锁
	 */
	private void defence() {
		// Arms the lock on the server. On success the cache, the icon and mIsDefence change and
		// the sound plays; on error only the button is re-enabled and the error is shown.
		final DefenceAddRequest request = new DefenceAddRequest();
		request.setImei(String.valueOf(UserSession.imei));
		mCommonService.excute(request, new TypeToken<SimpleData>(){}, new UICallbackListener(mWeakFragment.get()) {
			@Override
			public void handleSuccess(Object obj) {
				handleDefence((SimpleData) obj);
			}

			public void handleDefence(SimpleData data) {
				refreshDefenceCache(1);
				playSound();
				mDefLayout.setEnabled(true);
				flurryEvent("lock_lock");
				mDefImg.setImageResource(R.drawable.main_lockon_selector);
				mIsDefence = true;

			}

			@Override
			public void handleError(ErrorCode error) {
				mSoundPool.pause(mStreamId);
				mDefLayout.setEnabled(true);
				defaultHandleError(error,
						request.getErrorRes());
			}
		});

	}

	/**
	 * Writes the new lock flag into the cached home data, so a fetch served from cache shows the
	 * new state; it does nothing when no copy is cached.
	 */
	protected void refreshDefenceCache(int defence) {
		// refresh cache
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mSharePre.getUserId());
		params.put("imei", mImeiDao.getImei());

		HomeData cache = mHomeDao.loadCacheData(params);
		if (cache != null) {
			cache.setDefense(defence);
			mHomeDao.saveCahceData(cache);
		}
	}

	/**
	 * Plays nothing until the pool reports the sample as loaded. mStreamId keeps the last stream
	 * so the error handlers can pause it.
	 */
	private void playSound() {
		if (mSoundIsReady) {
			mStreamId = mSoundPool.play(mSoundId, 1, 1, 1, 0, 1);
		}
	}

	private void deleteDefence() {
		final DefenceDeleteRequest request = new DefenceDeleteRequest();
		request.setImei(String.valueOf(UserSession.imei));
		mCommonService.excute(request, new TypeToken<SimpleData>(){}, new UICallbackListener(mWeakFragment.get()) {
			@Override
			public void handleSuccess(Object obj) {
				handleDeleteDefence((SimpleData) obj);
			}

			public void handleDeleteDefence(SimpleData data) {
				refreshDefenceCache(0);
				playSound();
				mDefLayout.setEnabled(true);
				flurryEvent("lock_unlock");
				mDefImg.setImageResource(R.drawable.main_lockoff_selector);
				mIsDefence = false;

			}

			@Override
			public void handleError(ErrorCode error) {
				mSoundPool.pause(mStreamId);
				mDefLayout.setEnabled(true);
				defaultHandleError(error,
						request.getErrorRes());
			}
		});
	}

	/**
	 * 首页-追踪-打开
	 */
	private void followOpen() {
		// The map page opens only after the server accepts the tracking request.
		final FollowOpenRequest request = new FollowOpenRequest();
		request.setImei(String.valueOf(UserSession.imei));
		mCommonService.excute(request, new TypeToken<SimpleData>(){}, new UICallbackListener(mWeakFragment.get()) {
			@Override
			public void handleSuccess(Object obj) {
				handleFollowOpen((SimpleData) obj);
			}

			public void handleFollowOpen(SimpleData data) {
				mLocLayout.setEnabled(true);
				flurryEvent("lock_location");
				Intent intent = new Intent(
						mWeakActivity.get(), BikeMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				mWeakActivity.get().startActivity(intent);
			}

			@Override
			public void handleError(ErrorCode error) {
				mLocLayout.setEnabled(true);
				defaultHandleError(error,
						request.getErrorRes());
			}
		});
	}
	/**
	 * 修改首页出租状态
	 */
	private void refreshLendCache(boolean unbound) {
		// 获取首页数据 在本地修改它

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", mSharePre.getUserId());
		params.put("imei", mImeiDao.getImei());

		HomeData data = mHomeDao.loadCacheData(params);
		if (data != null) {
			data.setIsUser(unbound ? 0 : 1);
			mHomeDao.saveCahceData(data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// UserSession.resumedOnce is process-wide. Every resume reloads home data; the first only
		// sets the flag, later ones also run any deferred unread count and version recheck.
		if (UserSession.resumedOnce) {
			if (UserSession.refreshRequired) {
				UserSession.refreshRequired = false;
			}

			mIsStop = false;
			// mObserver sets mNeedReQuery while the fragment is stopped; the deferred recount runs
			// here.
			if (mNeedReQuery) {
				mNeedReQuery = false;

				new FetchUnreadThread().start();
			}

			if(AppSettings.needCheckVersion) {
				AppSettings.needCheckVersion = false;
				// A BLE recheck needs both a forced update flag and one earlier check; a
				// non-forced answer has already set mForceUpdate to 0.
				if(mForceUpdate == 1 && mBleCheckVerTime == 1){
					checkBleVer();
				}
				if(UserSession.appUpdateState == 1 && mAppCheckVerTime == 1){
					mWeakActivity.get().checkVersion(false);
				}
			}
		}

		fetchHomeData();
		UserSession.resumedOnce = true;

	}
	/**
	 * Errors are ignored. Only hasNewVersion 1 opens the update dialog, and the force flag affects
	 * only later rechecks.
	 */
	private void checkBleVer() {
		BleVerCheckReq request = new BleVerCheckReq();


		mCommonService.excute(request, new TypeToken<Data<BleVersionCheck>>(){}, new UICallbackListener(mWeakActivity.get()) {
			@Override
			public void handleSuccess(Object obj) {
				handleVersionCheck((Data<BleVersionCheck>) obj);
			}

			public void handleVersionCheck(Data<BleVersionCheck> data) {
				if (data != null) {
					BleVersionCheck info = data.getData();
					if (info != null) {
						int hasNew = info.getHasNewVersion();
						int forceUpgrade = info.getIsForce();
						if (hasNew == 1) {// 有新版本更新
							if (forceUpgrade == 1) { // 强制更新

								mForceUpdate = 1;
							} else { // 非强制更新

								mForceUpdate = 0;
							}

							BleVersionInfo ble = info.getInfo();
							showDfuUpdate(ble);

						}
					}
				}

			}

			@Override
			public void handleError(ErrorCode error) {
			}
		});
	}

	/**
	 * The dialog cannot be cancelled by back. Its update button adds DeviceDetailFragment into
	 * layout_body on the back stack, so back returns here. The dialog is kept in mDfuUpdate so
	 * onStop can dismiss it.
	 */
	private void showDfuUpdate(BleVersionInfo ble) {
		DialogBuilder builder = new DialogBuilder(mWeakActivity.get());
		builder.setTitle(ble.getTitle());
		builder.setContent(ble.getContent());
		builder.setCancelable(false);
		builder.setType(3);
		builder.setButtonIds(new int[]{R.string.cancel, R.string.to_update});
		builder.setButtonTexts(new String[]{mWeakActivity.get().getString(R.string.cancel), mWeakActivity.get().getString(R.string.to_update)});
		builder.setButtonListener(R.string.to_update, new DialogBuilder.DialogButtonListener() {
			@Override
			public void onClick() {
				FragmentTransaction transaction = mWeakActivity.get().getSupportFragmentManager()
						.beginTransaction();
				setTransactionAnim(transaction);

				DeviceDetailFragment fragment = new DeviceDetailFragment();
				transaction.add(R.id.layout_body, fragment);
				transaction.addToBackStack(null);// 此句代码表示可以通过后退按钮返回至add到back stack之前的那个fragment
				transaction.commit();
			}
		});
		mDfuUpdate= builder.build();
		mDfuUpdate.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		// mIsStop makes mObserver defer unread recounts until the next resume.
		mIsStop = true;
		if (null != mDfuUpdate && mDfuUpdate.isShowing()) {
			mDfuUpdate.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UserSession.isPaused = true;
		// A running refresh or transfer keeps its BLE session through a pause; otherwise the
		// session is torn down.
		if(!mTransport && !mIsRefresh){
			releaseResource();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver and observer registered in onCreate and initData, and removes any
		// spot-count notification still shown.
		mWeakActivity.get().unregisterReceiver(mExitReceiver);
		mWeakActivity.get().getContentResolver().unregisterContentObserver(mObserver);
		if (mManager != null) {
			mManager.cancel(notifyID);
		}
		releaseResource();
	}

	/**
	 * Clears mShowNoDeviceDialog first. While mDefaultDv is null, each call builds and shows a new
	 * dialog that cannot be cancelled by back; confirming opens device management.
	 */
	private void setDefault() {
		mShowNoDeviceDialog = false;
		if (mDefaultDv == null) {
			final MainBindDeviceDialog dialog = new MainBindDeviceDialog(mWeakActivity.get(), getResources()
					.getString(R.string.main_nodevice_title),
					getResources().getString(R.string.main_nodevice_button),
					"");
			dialog.show();
			dialog.setCancelable(false);
			dialog.setClicklistener(new MainBindDeviceDialog.ClickListenerInterface() {
				@Override
				public void onConfirm() {
					dialog.dismiss();
					Intent intent = new Intent(mWeakActivity.get(), DeviceManageActivity.class);
					mWeakActivity.get().startActivity(intent);
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Guide state: 0 for no guide, 1 just shown, 2 after the first tap; disappearGuide returns it
	 * to 0.
	 */
	private int mGuideStep = 0;

	/**
	 * 显示首页数据
	 *
	 * @param homeData
	 */
	private void displayUserinfo(HomeData homeData) {
		UserSession.photo = homeData.getPhoto();

		mRaiseTxt.setText(homeData.getCoverText());
		mTodayData.setVisibility(View.VISIBLE);
		mTodayData.setKmValue(String.valueOf(homeData.getDistance()));
		mTodayData.setHourValue(homeData.getTimeLen());
		mTodayData.setKCalValue(String.valueOf(homeData.getCalori()));

		mTodayData.setDataTextColor(Color.WHITE);
		mTodayData.setUnitTextColor(Color.argb(255 * 60 / 100, 255, 255, 255));
		mTodayData.justShowData();

		// An empty isFirstInstall value marks the first run; storing n right away means the guide
		// appears on a single load only.
		if (mProfileDetailDao.getData("isFirstInstall").isEmpty()) {
			mGuideStep = 1;
			mGuideLayout = (GuideGestureLayout) mRootView
					.findViewById(R.id.guide_page);
			mGuideImage = (ImageView) mRootView
					.findViewById(R.id.guide_image);
			mGuideText = (TextView) mRootView
					.findViewById(R.id.guide_text);
			mGuideLayout.setVisibility(View.VISIBLE);
			mGuideLayout.setCallback(mDetector);

			mProfileDetailDao.saveData("isFirstInstall", "n");

		}

		// set img
		setImage(homeData.getCoverPic(), mAdvImg, mBgOprion);
		// set cache
		mHomeDao.saveBgCover(homeData.getCoverPic());

		// user img
		setImage(buildPhotoUrl(homeData.getPhoto(), R.dimen.head_size_main),
				mUserHead, mHeadOption);
		// set user photo url cache
		mHomeDao.saveUserHead(buildPhotoUrl(homeData.getPhoto(),
				R.dimen.head_size_main));

		homeData.getUnreadDevice();
		mMsgCenterUnRead = homeData.getUnreadNotify();
		setUnreadVisible();
	}

	/**
	 * 设置默认车辆设
	 *
	 * @param homeData
	 */
	private void initDefaultDevice(HomeData homeData) {

		if (homeData.getDefense() == 0) {
			mDefImg.setImageResource(R.drawable.main_lockoff_selector);
			mIsDefence = false;
		} else {
			mDefImg.setImageResource(R.drawable.main_lockon_selector);
			mIsDefence = true;
		}

	}

	public boolean getIsExecute() {
		return mIsExecute;
	}

	/**
	 * True while the lower panel is expanded, as reported by CustomLinerLayout through
	 * scrollState.
	 */
	private boolean mIsExecute;

	/**
	 * 这里接收小人动画的监听
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		mCurrentView = view;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:

			break;

		case MotionEvent.ACTION_UP:
			mUserCenBg.setRadius(0);
			mUserRankBg.setRadius(0);
			if (Math.abs(mDistanceX) >= Math.abs(mDistanceY)) {
				if (mDistanceX < 0) {
					if (Math.abs(mDistanceX) > mThreshold) {
						closeAnimation();
						toTodayRankFragment();
					}
				} else if (mDistanceX > 0) {
					if (mDistanceX > mThreshold) {
						closeAnimation();
						toUserInfoFragment();
					}
				}
			} else {
				if (mDistanceY < 0) {
					if (!mIsExecute) {
						upAnimation();
					}
				} else if (mDistanceY != 0) {
					if (mIsExecute) {
						downAnimation();
					}
				}
			}

			mDistanceX = 0;
			mDistanceY = 0;
			break;
		}
		return mDetector.onTouchEvent(event);
	}

	/**
	 * 关闭小人动画
	 */
	public void closeAnimation() {
		// Collapses the panel only if it is expanded.
		if (mIsExecute) {
			mEntireLayout.invokeDownAnim();
		}

	}

	private void initSound() {
		// Up to 10 streams on the music stream. Loading finishes asynchronously, and the listener
		// marks the sample ready.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		mSoundId = mSoundPool.load(getActivity(), R.raw.lock, 1);
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				mSoundIsReady = true;
			}
		});
	}

	private void setUnreadVisible() {
		// The dot shows when chat and message-center unread counts sum to more than zero.
		if (mMsgCenterUnRead + mChatUnread > 0) {
			mUnRead.setVisibility(View.VISIBLE);
		} else {
			mUnRead.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// release sound pool
		if (mSoundPool != null) {
			// The pool is released with the view, so it is nulled to mark it gone.
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	@Override
	@Deprecated
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from a started activity reloads home data.
		if (resultCode == 1) {
			fetchHomeData();
		}
		// The answer to the enable-Bluetooth request: the sync goes on, or ends when refused.
		if (requestCode == ENABLE_BT_REQ) {
			if (isBLEEnabled()) {
				initializeBle();
			} else {
				stopHeaderAnim();
			}
		}
	}

	@Override
	public void scrollState(boolean isExecute) {
		mIsExecute = isExecute;
	}

	@Override
	public void pullRefresh(int sign) {

		if(mDeviceAddr == null || "".equals(mDeviceAddr) || bleAuthCode == null || "".equals(bleAuthCode)){
			setDefault();
			fetchHomeData();
		}else if(!mIsRefresh){
			mHeaderLayout.setVisibility(View.VISIBLE);

			mHeaderText.setText(getActivity().getResources().getText(R.string.ble_connecting));
			mIsRefresh = !mIsRefresh;
			startHeaderAnim();
			initBlue();
			FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) mHeaderLayout.getLayoutParams();
			mHeaderLayout.setLayoutParams(para);
		}
	}

	/**
	 * Disconnect and link loss end the sync the same way: hide the header, reload, reset the
	 * flags, release the BLE session and show the connect-failure toast.
	 */
	private void onDeviceDisConnected() {
		mHeaderLayout.setVisibility(View.GONE);
		fetchHomeData();
		stopHeaderAnim();
		alterFail(getResources().getString(R.string.ble_connect_Faile));
	}

	private void onLinklossOccur() {
		mHeaderLayout.setVisibility(View.GONE);
		fetchHomeData();
		stopHeaderAnim();
		alterFail(getResources().getString(R.string.ble_connect_Faile));
	}

	private void onServicesDiscovered() {
		// The auth frame goes out one second later through mHandler and AUTHORIZE_CODE rather than
		// straight from the receiver.
		mHandler.sendEmptyMessageDelayed(AUTHORIZE_CODE, 1000);
	}

	/**
	 *鉴权指令
	 * @return
	 */
	private String getAuthCode() {
		byte[] header = new byte[] { 0x5b, 0x09, 0x00, 0x08, 0x01, 0x01 };
		String code = new String(header);
		code += bleAuthCode;
		code += "]";
		return code;
	}

	/**
	 *用户绑设备
	 * @return
	 */
	private String setAuthCode(){
		byte[] header = new byte[] { 0x5b, 0x08, 0x00, 0x08, 0x01, 0x01 };
		String code = new String(header);
		code += bleAuthCode;
		code += "]";
		return code;
	}

	private void onError(String error, int errorCode) {
		Log.e(TAG, error + "\r" + errorCode);
	}

	/**
	 * Called when an unsupported service has been found on the connected device.
	 */
	private void onDeviceNotSupported() {
	}

	/**
	 * isBLEEnabled also stores mBluetoothAdapter, which scan uses, so the check must run before
	 * initializeBle. A disabled adapter leads to the system enable screen and continues in
	 * onActivityResult; a phone without BLE ends the sync.
	 */
	private void initBlue() {
		if (ensureBLEExists(getActivity())) {
			if (!isBLEEnabled()) {
				showBLEDialog();
			} else {
				initializeBle();
			}

		} else {
			stopHeaderAnim();
		}
	}

	/**
	 * Shows a toast and returns false when the phone lacks the BLE feature.
	 */
	public static boolean ensureBLEExists(Context context) {
		if (!context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			ToastDialogBuilder builder = new ToastDialogBuilder(context);
			builder.setMessage(R.string.no_ble);
			builder.build().show();
			return false;
		}
		return true;
	}

	/**
	 * mCommonRegister stops a second call from registering or binding twice. bindService with
	 * flags 0 does not create the service, so the binder arrives only after startUart starts it.
	 */
	private void initializeBle() {
		if (!mCommonRegister) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					mCommonBroadcastReceiver, makeIntentFilter());
			mCommonRegister = true;
			Intent service = new Intent(getActivity(), UARTService.class);
			getActivity().bindService(service, mServiceConnection, 0);
			scan();

		}

	}

	private IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE");
		intentFilter
				.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_SERVICES_DISCOVERED");
		intentFilter.addAction("no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR");
		intentFilter.addAction("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_RX");
		intentFilter.addAction("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_TX");
		return intentFilter;
	}

	/**
	 * Only type 713 acts, exiting the app.
	 */
	private final BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String type = intent.getStringExtra("type");
			String imei = intent.getStringExtra("device");
			if ("711".equals(type)) {
				if (UserSession.imei.equals(imei)) {
				}

			} else if ("712".equals(type)) {
				if (UserSession.imei.equals(imei)) {
				}
			} else if ("713".equals(type)) {
				mApp.exitApp();
				return;
			}

		}
	};
	/** 广播接收器 */
	private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			final int state = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_CONNECTION_STATE", 0);
			final String message = intent.getStringExtra("no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_MESSAGE");
			final int errorCode = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.EXTRA_ERROR_CODE", 0);
			if (action.equals("no.nordicsemi.android.nrftoolbox.BROADCAST_CONNECTION_STATE")) {
				switch (state) {
				case STATE_CONNECTED:
					mBleStatus = STATE_CONNECTED;
					Log.i(TAG, "已连接");
					break;
				case STATE_DISCONNECTED:
					mBleStatus = STATE_DISCONNECTED;
					Log.i(TAG, "断开连接");
					onDeviceDisConnected();
					break;
				case STATE_CONNECTING:
					mBleStatus = STATE_CONNECTING;
					break;

				case STATE_DISCONNECTING:
					mBleStatus = STATE_DISCONNECTING;
					stopHeaderAnim();
					break;
				case STATE_LINK_LOSS:
					mBleStatus = STATE_LINK_LOSS;
					Log.i(TAG, "未连接");
					onLinklossOccur();
					break;
				default:
					break;
				}

			} else if (action
					.equals("no.nordicsemi.android.nrftoolbox.BROADCAST_SERVICES_DISCOVERED")) {
				final boolean primaryService = intent.getBooleanExtra(
						"no.nordicsemi.android.nrftoolbox.EXTRA_SERVICE_PRIMARY", false);
				if (primaryService) {
					onServicesDiscovered();
				} else {
					onDeviceNotSupported();
				}

			} else if (action.equals("no.nordicsemi.android.nrftoolbox.BROADCAST_ERROR")) {
				onError(message, errorCode);
			} else if (action.equals("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_RX")) {
				final String receive = intent
						.getStringExtra("no.nordicsemi.android.nrftoolbox.uart.EXTRA_DATA");
				Log.i(TAG, "-----" + receive);
				handlerReceive(receive);
			}else if (action.equals("no.nordicsemi.android.nrftoolbox.uart.BROADCAST_UART_TX")) {
				final String receive = intent
						.getStringExtra("no.nordicsemi.android.nrftoolbox.uart.EXTRA_DATA");
				Log.i(TAG, receive);

			}

		}
	};

	/**
	 * Unbinds only while mCommonRegister is set, because unbinding a connection that is not bound
	 * throws IllegalArgumentException. It also stops any scan, stops the UART service and removes
	 * a pending scan timeout, so calling it again from onPause or onDestroy after stopHeaderAnim
	 * only repeats the stop steps.
	 */
	private void releaseResource() {
		if (mCommonRegister) {
			getActivity().unbindService(mServiceConnection);

		}
		if (mCommonRegister && mCommonBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCommonBroadcastReceiver);
			mCommonRegister = false;
		}
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(mLEScanCallback);
		// Stop the UART service
		UARTService.stopService(getActivity());
		if(mRunnable != null){
			mHandler.removeCallbacks(mRunnable);
		}

	}

	/**
	 * Needs mBluetoothAdapter already set by isBLEEnabled. After 10 s the scan stops; if the
	 * address was seen the UART service starts, otherwise the sync ends as a link loss.
	 */
	private void scan() {

		mBluetoothAdapter.startLeScan(mLEScanCallback);
		mIsScanning = true;
		mRunnable = new Runnable() {
			@Override
			public void run() {
				if (mIsScanning) {
					mIsScanning = false;
					mBluetoothAdapter.stopLeScan(mLEScanCallback);

					if (!mFind) {
						onLinklossOccur();
					} else {
						startUart();
						mFind = false;
					}
				}
			}
		};
		mHandler.postDelayed(mRunnable, 10000);

	}

	/**
	 * 启动UART服务
	 */
	private void startUart() {
		// The service connects to the address in the extra, and its broadcasts then drive the
		// receiver above.
		Intent service = new Intent(getActivity(), UARTService.class);
		service.putExtra("no.nordicsemi.android.nrftoolbox.EXTRA_DEVICE_ADDRESS", mDeviceAddr);
		getActivity().startService(service);

	}

	private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			Log.e(TAG, "devicename = " + device.getName() + " address = "
					+ device.getAddress() + " rssi = " + rssi);
			// Only sets mFind; the timeout task acts on it, so a match does not shorten the
			// ten-second wait.
			if (device != null && !TextUtils.isEmpty(mDeviceAddr)) {
				if (mDeviceAddr.equals(device.getAddress())) {
					mFind = true;
				}
			}
		}
	};

	@Override
	protected boolean isBLEEnabled() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	private void showBLEDialog() {
		final Intent enableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, ENABLE_BT_REQ);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		// mServiceBinder is the only path for sending frames; every send checks it for null.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServiceBinder = (UARTService.UARTBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mServiceBinder = null;
		}
	};

	/*
	 * 发送指令
	 */
	public void readTrackClick(String cmd) {
		if (mServiceBinder != null) {
			mServiceBinder.send(cmd);
		}
	}

	/**
	 * 处理返回数据
	 *
	 * @param receive
	 */
	protected void handlerReceive(String receive) {
		if (receive.startsWith("tz:")) {
			if (receive.indexOf(",") > 0)
				checkTimeZone(receive.substring(0, receive.indexOf(",")));
			else
				checkTimeZone(receive);
		} else if (!mIsAurh) {
			parseResult(receive);
		} else {
			byte[] rxBuf = new byte[0];
			try {
				// ISO-8859-1 maps each character 0 to 255 to one byte with the same value,
				// recovering the bytes the service passed as a string.
				rxBuf = receive.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (trackPacket.parse(rxBuf, rxBuf.length)) {
				mTransport = true;
				Route route = trackPacket.getRoute();
				if (route != null) {
					// Route equality decides duplicates, while mSpotsCount counts every route,
					// repeats included.
					if(!mSpots.contains(route)){
						mSpots.add(route);
						saveToDB(route);
					}
					mSpotsCount ++;
					mNotifyBuilder.setContentText("recive spots: "+mSpotsCount);
					mManager.notify(notifyID, mNotifyBuilder.build());
				}else{
					mManager.cancel(notifyID);
				}

				// At the end of the track, the stored spots are uploaded and the notification is
				// removed.
				if (trackPacket.isFinish()) {
					querySpots();
					mTransport = false;
					mManager.cancel(notifyID);
				}
			}
		}
	}
	/**
	 * If the insert fails, the route leaves mSpots and the sync stops with a failure toast.
	 */
	private void saveToDB(Route route){
		BleSpotsEntity bleSpotsEntity = new BleSpotsEntity();
		bleSpotsEntity.setUser_id(mSharePre.getUserId());
		bleSpotsEntity.setVersion(route.getVersion());
		bleSpotsEntity.setTimestamp(route.getTimestamp());
		bleSpotsEntity.setLatitude(route.getLatitude());
		bleSpotsEntity.setLongitude(route.getLongitude());
		bleSpotsEntity.setAltitude(route.getAltitude());
		bleSpotsEntity.setSpeed(route.getSpeed());
		bleSpotsEntity.setMileage(route.getMileage());
		bleSpotsEntity.setTimezone(route.getTimezone());
		try {
			PersistenceManager.getInstance().getDao(BleSpotsEntity.class).create(bleSpotsEntity);

		} catch (SQLException e) {
			e.printStackTrace();
			mSpots.remove(route);
			stopHeaderAnim();
			alterFail(getResources().getString(R.string.ble_sync_Faile));
		}
	}
	/**
	 * The type is the byte of the second character, and the payload lies between the six-character
	 * head and the last character. For type 8, failed disconnects. For type 9, 1 is accepted: the
	 * time zone query starts and mIsAurh routes later frames to the track parser. 2 sends
	 * setAuthCode; any other number disconnects. A type 9 payload that is not an integer throws
	 * NumberFormatException.
	 */
	private void parseResult(String receive) {
		byte type = receive.substring(1, 2).getBytes()[0];
		String content = receive.substring(6, receive.length() - 1);
		switch (type) {
		case 8:
		{

			if ("ok".equals(content)) {
			} else if ("failed".equals(content))
			{
				mServiceBinder.disconnect();
			}
		}
			break;
		case 9:
		{
			if (Integer.parseInt(content) == 1) {
				mHeaderText.setText(getActivity().getResources()
						.getText(R.string.ble_connected));
				queryTimeZone();
				mIsAurh = true;
			}
			else if (Integer.parseInt(content) == 2) {
				mServiceBinder.send(setAuthCode());
			} else {
				mServiceBinder.disconnect();
			}

		}
			break;

		default:
			break;
		}
	}

	/*
	 * 模拟进度
	 */
	private void imitateProgress() {

		// A call while a thread reference exists does nothing; stopHeaderAnim drops the reference.
		if (imitateThread == null) {
			imitateThread = new Thread(new Runnable() {
				@Override
				public void run() {

					while (!progressStopped) {

						Log.i(TAG, "progress" + progress);

						progress++;

						if (progress <= 97) {
							// After modifying the progress
							Message msg = handler.obtainMessage();
							msg.arg1 = progress;
							msg.what = 255;
							handler.sendMessage(msg);
						} else {
							progress = 97;
						}
						// use the method sleep for imitating the progress
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			});
			imitateThread.start();
		}
	}

	@Override
	protected void alterSuccess(String title) {
		ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
		builder.setType(ToastType.SUCCESS);
		builder.setMessage(title);
		builder.build().show();
	}

	protected void alterFail(String title) {
		ToastDialogBuilder builder = new ToastDialogBuilder(mWeakActivity.get());
		builder.setType(ToastType.FAIL);
		builder.setMessage(title);

		builder.build().show();

	}
	/**
	 * 查找未上传的spots
	 */
	public void querySpots() {
		// Spots are uploaded in batches of 1000: 2500 stored spots give 3 batches of 1000, 1000
		// and 500, and 2000 give 2. With 0 spots, onPostExecute posts 200 to finish the sync at
		// once. The batches are passed through mList; a null return value means they could not
		// be read.
		mList = new ArrayList<ArrayList<BleSpotsEntity>>();
		// Database reads run in the background; onPostExecute runs on the main thread, where the
		// uploads start.
		new AsyncTask<Void, Void, ArrayList<ArrayList<BleSpotsEntity>>>() {
			@Override
			protected ArrayList<ArrayList<BleSpotsEntity>> doInBackground(Void... params) {
				try {
					mBleSpotsDao = (BleSpotsDao) PersistenceManager.getInstance().getDao(BleSpotsEntity.class);
					int total = (int) mBleSpotsDao.getBleSpotsCount(mSharePre.getUserId());

					if (total % 1000 == 0) {
						mGroup = total / 1000;
					} else {
						mGroup = total / 1000 + 1;
					}
					mUploadCount = mGroup;
					Log.i(TAG, mSharePre.getUserId());

					// Batch i reads 1000 rows from offset i * 1000.
					for (int i = 0; i < mGroup; i++) {

						ArrayList<BleSpotsEntity> list = (ArrayList<BleSpotsEntity>) mBleSpotsDao
								.getBleSpotsEntity(mSharePre.getUserId(),
										i * 1000, 1000);
						mList.add(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return mList;
			}

			@Override
			protected void onPostExecute(ArrayList<ArrayList<BleSpotsEntity>> spotList) {
				super.onPostExecute(spotList);
				/**
				 * 分批量上传
				 */
				if (spotList == null) {
					stopHeaderAnim();
					alterFail(getResources().getString(R.string.bike_upload_fail));
				} else if (mList.size() > 0) {
					for (int i = 0; i < mList.size(); i++) {
						uploadSpots(mList.get(i));
					}
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 200;
					handler.sendMessage(msg);
				}
			}
		}.execute();
	}

	private ArrayList<ArrayList<BleSpotsEntity>> mList;
	private BleSpotsDao mBleSpotsDao;
	/**
	 * Builds the body in the form noted below, with a comma only between items. A null or empty
	 * batch sends nothing and never counts down mGroup.
	 */
	private void uploadSpots(final ArrayList<BleSpotsEntity> spots) {

		// [(数据版本,"时间",纬度，经度，高程，速度，里程，"时区")]
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		if(spots != null && spots.size() > 0){
			for (int i = 0; i < spots.size(); i++) {
				if(spots.size()-1 > i){
					sb.append("["+spots.get(i).getVersion()+",\""+spots.get(i).getTimestamp()+"\","+spots.get(i).getLatitude()+","+spots.get(i).getLongitude()+","+spots.get(i).getAltitude()+","+spots.get(i).getSpeed()+","+spots.get(i).getMileage()+",\""+spots.get(i).getTimezone()+"\"]"+",");
				}else{
					sb.append("["+spots.get(i).getVersion()+",\""+spots.get(i).getTimestamp()+"\","+spots.get(i).getLatitude()+","+spots.get(i).getLongitude()+","+spots.get(i).getAltitude()+","+spots.get(i).getSpeed()+","+spots.get(i).getMileage()+",\""+spots.get(i).getTimezone()+"\"]");
				}
			}
			sb.append("]");
			BleSpotUploadRequest request = new BleSpotUploadRequest();

			Log.i(TAG, request.getImei());
			request.setData(sb.toString().trim());

			service = ServiceManager.getInstance().getService(HttpCommonService.class);

			service.excute(request, new TypeToken<SimpleData>(){},  new HttpCallbackListener() {

                @Override
				public void onSuccess(Object obj) {
					handleUploadSuccess((SimpleData) obj);
				}

				// With 3 batches the percentages run 33, 66, 100, and the third success reaches
				// updateUI(100). The batch's rows are then deleted by the id range from its first
				// to its last element.
				public void handleUploadSuccess(SimpleData data) {
					 Log.i(TAG, "onSuccess");
					if (mList.size() > 0) {
						mGroup --;
						mPercent = ((mUploadCount-mGroup)*100) / mUploadCount;
						mList.remove(spots);
						updateUI(mPercent);
						mBleSpotsDao.deletetBleSpotsEntity(mSharePre.getUserId(), spots.get(0).getId(), spots.get(spots.size()-1).getId());
					}
				}

				// Both counters are reset to the batches still in mList, the header is hidden and
				// the sync ends.
				@Override
				public void onError(ErrorCode error) {
					 Log.i(TAG, "onError" + error);
					 mHeaderLayout.setVisibility(View.GONE);
					 if (mList.size() > 0) {
					 mGroup = mList.size();

					 mUploadCount = mList.size();

					}
					stopHeaderAnim();

					defaultHandleError(error);
				}
			});
		}

	}

	private HttpCommonService service;
	/**
	 * Acts only at 100: hides the header, reloads home data, resets the sync and shows success;
	 * lower values change nothing.
	 */
	private void updateUI(int percent) {
		if (percent == 100) {
			mHeaderLayout.setVisibility(View.GONE);
			fetchHomeData();
			stopHeaderAnim();
			alterSuccess(getResources().getString(R.string.ble_sync_success));


		}
	}

	private void releaseUI() {
		mHeaderLayout.setVisibility(View.GONE);
		mHeaderText.setText(String.format(
				getResources().getString(R.string.ble_sync), 0));
		stopHeaderAnim();
		alterSuccess(getResources().getString(R.string.ble_connect_Faile));
	}

	/**
	 * Sends timez, the signed hours as %03d, the minutes as %02d and a comma, built from the raw
	 * offset. UTC+5:30 gives timez00530,. For UTC-3:30 the offset is -210 minutes, and -210/60
	 * truncates to -3. Since -3*60 is not -210 the hours become -4, and the minutes are 4*60 - 210
	 * = 30, giving timez-0430,.
	 */
	public void setTimeZone() {
		// 时区相差
		int diff = TimeZone.getDefault().getRawOffset();
		int signhours, signminus;
		if (diff < 0) {
			signhours = diff / (60 * 1000) / 60;
			// 此时，hours 的取值范围是 （-12， 0]

			// 取整数的时候，大于1的小数会自动取低位，0~1之间的小数会取0，所以，当hours是某整点是特殊处理
			if (signhours * 60 != diff / (60 * 1000)) {
				signhours = signhours - 1;
			}
			// minutes left over after rounding the hours down
			signminus = -signhours * 60 + diff / (60 * 1000);
		} else {
			signhours = diff / (60 * 1000 * 60);
			signminus = diff / (60 * 1000) % 60;
		}
		// 得到字符串
		String minutezone = String.format("timez%03d%02d,", signhours,
				signminus);
		if (mServiceBinder != null)
			mServiceBinder.send(minutezone);

	}

	private void checkTimeZone(String data) {
		Log.i(TAG, "checkTimeZone" + data);
		// On a mismatch, the phone's zone and clock are pushed to the device first; the device
		// answers with its new zone, and track reading and the progress thread start on that.
		if (!data.endsWith(getSystemTimeZone())) {
			 setTimeZone();

			 synTime();
			 return;
		}
		// Asks the device for its track; the answer arrives as packets through handlerReceive.
		readTrackClick("readdata");
		// progressStopped must be false before imitateProgress, or the new thread's loop exits at once.
		// imitateProgress starts a thread only when none exists.
		progressStopped = false;
		imitateProgress();

	}

	public void queryTimeZone() {
		// The device answers with a tz: reply that handlerReceive passes to checkTimeZone.
		if (mServiceBinder != null)
			mServiceBinder.send("querytimez");
	}

	/**
	 * Sends synctm, a comma, twelve digits as hour, minute, second, two-digit year, one-based
	 * month and day, each two digits, and a closing comma.
	 */
	public void synTime() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR) % 100;
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String timedata = String.format("%02d%02d%02d%02d%02d%02d", hour, minute, second, year, month, date, hour);
		String cmd = "synctm";
		cmd += ",";
		cmd += timedata;
		cmd += ",";
		if (mServiceBinder != null)
			mServiceBinder.send(cmd);

	}
	/**
	 * Whole minutes of the raw offset, without daylight saving: UTC-5 gives -300.
	 */
	private String getSystemTimeZone() {
		// raw offset of the default time zone in minutes
		int diff = TimeZone.getDefault().getRawOffset();
		return String.valueOf(diff / 60000);

	}

	/**
	 * Reads the chat unread total for mUId off the main thread and posts it to mHandler as what
	 * 200, where handleMessage stores it and updates the dot.
	 */
	private class FetchUnreadThread extends Thread {

		@Override
		public void run() {
			Log.i(TAG, "FetchDataThread");
			ChatDaoService chatService = PersistenceManager.getInstance()
					.getChatDao();
			Message msg = new Message();
			msg.what = 200;
			msg.arg1 = chatService.getTotalUnreadCount(mUId);

			mHandler.sendMessage(msg);
		}

	}


	/**
	 * The observer's handler is created on the main thread, so onChange runs there. While the
	 * fragment is stopped, the recount waits for onResume.
	 */
	private ContentObserver mObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (mIsStop) {
				mNeedReQuery = true;
			} else {
				new FetchUnreadThread().start();
			}
		}
	};

}
