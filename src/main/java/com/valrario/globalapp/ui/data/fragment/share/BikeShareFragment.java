/*
 * Builds a full-screen card for sharing cycling stats and sends it through OnekeyShare. A bind
 * method sets the type and data, and must run before onCreateView, which reads mType with no null
 * check. Map mode (a DAY-prefixed type with a segment) fetches the segment's track and draws it in
 * onMapReady; every other case shows a background picture the user can replace by camera or album
 * through a crop step. initData fills the info view with distance, time, calories and a localized
 * date label; it uses mTotalInfoView, which only initView assigns, so it must follow initView.
 * Sharing hides the controls, writes a captured PNG to external storage, then opens the share
 * dialog.
 */
package com.valrario.globalapp.ui.data.fragment.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.component.view.dialog.builder.ToastDialogBuilder;
import com.valrario.globalapp.component.view.dialog.view.toast.ToastType;
import com.valrario.globalapp.service.ServiceManager;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.service.bike.data.BikeDataService;
import com.valrario.globalapp.transport.http.model.request.bike.data.SpotsRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.globalapp.ui.base.fragment.BaseHttpFragment;
import com.valrario.globalapp.ui.data.view.BikeDataInfoLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BikeShareFragment extends BaseHttpFragment implements View.OnTouchListener, OnMapReadyCallback
{
	public static final String TAG = "BikeShareFragment";

	public static final String	CONTENT_URI	= "content://bikesharefragment";

	/**
	 * Type values given to the bind methods. DAY_SEG also starts with DAY, so the startsWith(DAY)
	 * tests count both as day types, while initData tells them apart with equals.
	 */
	public static final String	DAY			= "DAY";
	public static final String	WEEK		= "WEEK";
	public static final String	MONTH		= "MONTH";
	public static final String	DAY_SEG		= "DAY_SEG";

	/**
	 * Set only by the bindTotalInfo methods; when it is non-null it decides the date label before
	 * any day data does.
	 */
	private BikeTotalInfo		mBikeInfo;

	/**
	 * Segment whose track is fetched; together with a DAY-prefixed mType it selects map mode in
	 * onCreateView and initView.
	 */
	private BikeSegment			mBikeSegment;
	private BikeDayInfo			mDayInfo;
	/**
	 * mDate feeds both the spots request and the date label; mTheDate is used as the label only
	 * when mDate is null.
	 */
	private String				mType, mDate, mTheDate;
	private SpotsRequest		mSpotRequest;

	private BikeDataInfoLayout	mTotalInfoView;

	private RelativeLayout		mCoverLayout, mMapView;
	private ImageView			mWeibo, mCancel, mLogo;

	private ImageView			mBgPicture;

	private ImageView			mCameraControl;

	private View				mBG;
	private LinearLayout		mBarBackground;

	private String				imagePathString;
	private boolean				isChangedBackground		= false;

	private GoogleMap			mGMap;
	// google map
	private SupportMapFragment	mapFragment;
	/**
	 * Bounds builder and end points are filled by drawRoute and read by onMapReady.
	 */
	private LatLngBounds.Builder	mBuilder;
	private LatLng				mStartPoint, mEndPoint;
	private PopupWindow			mPicSelectorWindow;

	private PolylineOptions		routeOptions;
	/**
	 * Path of the last written share image, or null when the file could not be opened; the share
	 * runnable checks it.
	 */
	private String				mImgFilePath;
	/**
	 * Holds the camera output target, then the picked image, then the cropped file, as the picker
	 * flow advances.
	 */
	private Uri					mHeadUri;
	/**
	 * Capture path selector read by showShare; onCreateView resets it through mapState or
	 * photoState, and a finished crop switches it to UNCONTAIN_MAP.
	 */
	private String				type					= CONTAIN_MAP;
	private static final String	CONTAIN_MAP				= "contain_map";
	private static final String	UNCONTAIN_MAP			= "uncontain_map";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.bike_share_layout, container, false);
		mBgPicture = (ImageView) mRootView.findViewById(R.id.bg_picture);
		mMapView = (RelativeLayout) mRootView.findViewById(R.id.map_view);
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			// The map fragment is looked up only in map mode, so mapFragment stays null in photo
			// mode; fetchSpots, its only user, also runs only in map mode.
			mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.gmap);
			mapState();
		} else {
			photoState();
		}
		return mRootView;
	}

	@Override
	protected void initView() {
		mTotalInfoView = (BikeDataInfoLayout) mRootView.findViewById(R.id.bike_data_info);
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			mTotalInfoView.setBackgroundResource(R.drawable.color_gradient_seg);
		}

		// Drawing caches are enabled so that getDrawingCache can return bitmaps of these views
		// when a share is captured.
		mTotalInfoView.setDrawingCacheEnabled(true);

		mBG = mRootView.findViewById(R.id.share_background);
		mBG.setDrawingCacheEnabled(true);

		mCancel = (ImageView) mRootView.findViewById(R.id.cancel);
		mCancel.setOnTouchListener(this);

		mWeibo = (ImageView) mRootView.findViewById(R.id.weibo);
		mCoverLayout = (RelativeLayout) mRootView.findViewById(R.id.cover_layout);
		mLogo = (ImageView) mRootView.findViewById(R.id.app_logo);
		mBarBackground = (LinearLayout) mRootView.findViewById(R.id.bar_background);
		mWeibo.setOnTouchListener(this);
		mCameraControl = (ImageView) mRootView.findViewById(R.id.camera_control);
		mCameraControl.setOnTouchListener(this);
		// Map mode starts the track request here; photo mode only sets its gradient.
		if (mType.startsWith(DAY) && mBikeSegment != null) {
			fetchSpots();
		} else {
			mTotalInfoView.setBackgroundResource(R.drawable.color_gradient);
		}

	}

	/**
	 * Shows the map and hides the picture; the capture path follows the type set here.
	 */
	private void mapState() {
		type = CONTAIN_MAP;
		mMapView.setVisibility(View.VISIBLE);
		mBgPicture.setVisibility(View.INVISIBLE);
	}

	private void photoState() {
		type = UNCONTAIN_MAP;
		mMapView.setVisibility(View.INVISIBLE);
		mBgPicture.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		initHandler();
		Uri uri = Uri.parse(CONTENT_URI);

		mTotalInfoView.setDataTextColor(getResources().getColor(R.color.bike_data_info_unit));
		// DAY uses the day totals, DAY_SEG the segment, and any other type (WEEK, MONTH,
		// "WEEK_MONTH") the total info; a missing object leaves the values unset.
		if (mType.equals(DAY)) {
			if (mDayInfo != null) {
				mTotalInfoView.setKmValue(mDayInfo.getDistance());
				mTotalInfoView.setHourValue(mDayInfo.getTimeLen());
				mTotalInfoView.setKCalValue(mDayInfo.getCalori());
			}
		} else if (mType.equals(DAY_SEG)) {
			if (mBikeSegment != null) {
				mTotalInfoView.setKmValue(mBikeSegment.getDistance());
				mTotalInfoView.setHourValue(mBikeSegment.getTimeLen());
				mTotalInfoView.setKCalValue(mBikeSegment.getCalori());
			}
		} else {
			if (mBikeInfo != null) {
				mTotalInfoView.setKmValue(mBikeInfo.getDistance());
				mTotalInfoView.setHourValue(mBikeInfo.getTimeLen());
				mTotalInfoView.setKCalValue(mBikeInfo.getCalori());
			}
		}
		mTotalInfoView.setInShare();
		mTotalInfoView.setDataTextColor(Color.WHITE);

		// Label precedence is total info, then day info, then today's date. For example, a MONTH
		// type in a Chinese locale yields the month number followed by 月, while a non-month type
		// in another locale yields formatDate(start) + " - " + formatDate(end).
		String date = "";
		if (mBikeInfo != null) {
			if (LocaleUtils.isChinese(getActivity())) {
				// In the Chinese branch a null start leaves the label empty; the other branch does
				// not check it.
				if (mBikeInfo.getStart() != null) {
					if (mType.equals(MONTH)) {
						date = DateUtil.getMonth(mBikeInfo.getStart()) + "月";
					} else {
						date = DateUtil.getMonth(mBikeInfo.getStart()) + "月" + DateUtil.getDay(mBikeInfo.getStart()) + "日 - " + DateUtil.getMonth(mBikeInfo.getEnd())
								+ "月" + DateUtil.getDay(mBikeInfo.getEnd()) + "日";
					}
				}
			} else {
				if (mType.equals(MONTH)) {
					date = DateUtil.formatMonth(mBikeInfo.getStart());
				} else {
					date = DateUtil.formatDate(mBikeInfo.getStart()) + " - " + DateUtil.formatDate(mBikeInfo.getEnd());
				}
			}
		} else if (mDayInfo != null) {
			String monthDay = "";
			// If both mDate and mTheDate are null the label stays empty.
			if (mDate != null) {
				if (LocaleUtils.isChinese(getActivity())) {
					monthDay = DateUtil.getMonth(mDate) + "月" + DateUtil.getDay(mDate) + "日";
				} else {
					monthDay = DateUtil.formatDate(mDate);
				}
				date = monthDay;
			} else if (mTheDate != null) {
				date += mTheDate;
			}
		} else {
			if (LocaleUtils.isChinese(getActivity())) {
				date = DateUtil.getCurrentMonth() + "月" + DateUtil.getCurrentDay() + "日";
			} else {
				// Today is formatted as yyyy-MM-dd and then passed through DateUtil.formatDate,
				// the same call the other non-Chinese labels use.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date dateFetch = new Date(System.currentTimeMillis());
				String dateStr = df.format(dateFetch);
				date = DateUtil.formatDate(dateStr);
			}
		}
		// 中间字符串日期的更改
		mTotalInfoView.buildDescDateText(date);
		mTotalInfoView.buildDescText();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes a dialog that showShare may still have open when the fragment returns to the
		// foreground.
		dismissDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private Handler	mHandler	= new Handler();

	@Override
	public void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK();
	}

	private void setBgPicture() {
		if (mHeadUri != null)
			mBgPicture.setImageURI(mHeadUri);
	}

	/**
	 * Picker flow: camera (101) and album (102) results both go to cropping, and only the crop
	 * result changes the displayed picture. Non-OK results are ignored here but still reach super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				if (resultCode != Activity.RESULT_CANCELED) {
					// The camera intent returns no data when EXTRA_OUTPUT is given, so the crop
					// uses mHeadUri, which the camera button set beforehand.
					LocaleUtils.cropImage(this, mHeadUri, 0);
				}
			} else if (requestCode == 102) {// 本地选择
				if (data != null) {
					mHeadUri = data.getData();
					imagePathString = data.getData().getPath().toString();
					LocaleUtils.cropImage(this, mHeadUri, 0);
				}
			} else if (requestCode == LocaleUtils.REQUEST_CROP) {// 剪裁结束返回结果
				if (data != null) {
					imagePathString = LocaleUtils.getCroppedImagePath();
					// The cropped file replaces the picked image as the background source.
					mHeadUri = Uri.fromFile(new File(imagePathString));
					photoState();
					setBgPicture();
					// Once a photo is shown, the info strip switches from the segment gradient to
					// the photo gradient.
					mTotalInfoView.setBackgroundResource(R.drawable.color_gradient);
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void bindTotalInfo(BikeTotalInfo bikeInfo, String type) {
		mType = type;
		mBikeInfo = bikeInfo;
	}

	public void bindTotalInfo(BikeTotalInfo bikeInfo) {
		// "WEEK_MONTH" equals none of DAY, DAY_SEG or MONTH, so the values come from the total
		// info and the date is shown as a start–end range.
		mType = "WEEK_MONTH";
		mBikeInfo = bikeInfo;
	}

	public void bindSegmentInfo(BikeSegment segment, String date, BikeDayInfo dayInfo, String type, String theDate) {
		mType = type;
		mBikeSegment = segment;
		this.mDate = date;
		this.mDayInfo = dayInfo;
		this.mTheDate = theDate;
	}

	/**
	 * The request keys the spots by the segment's key and its start and end times, asking for
	 * Google map coordinates for the bound date.
	 */
	private void fetchSpots() {
		if (mBikeSegment != null) {
			SpotsRequest spotRequest = new SpotsRequest();
			spotRequest.setStartTime(mBikeSegment.getKey());
			spotRequest.setBegin(mBikeSegment.getStartTime());
			spotRequest.setEnd(mBikeSegment.getEndTime());
			spotRequest.setMapType("google");
			spotRequest.setDate(mDate);
			BikeDataService bikeService = ServiceManager.getInstance().getService(BikeDataService.class);
			bikeService.fetchSpot(spotRequest, new UICallbackListener(this) {

				@Override
				public void handleSuccess(Object result) {
					// The service delivers the track as a LinkedList of LatLng, hence the cast.
					drawRoute((LinkedList<LatLng>) result);
				}

				// The first and last track points become the start and end markers, and the two
				// corners from fetchMaxMin bound the camera. An empty list throws
				// NoSuchElementException at getFirst.
				public void drawRoute(LinkedList<LatLng> points) {
					routeOptions = new PolylineOptions();
					List<LatLng> corners = BikeDataService.fetchMaxMin(points);
					mBuilder = LatLngBounds.builder();
					mStartPoint = points.getFirst();
					mEndPoint = points.getLast();
					mBuilder.include(new LatLng(corners.get(0).latitude, corners.get(0).longitude));
					mBuilder.include(new LatLng(corners.get(1).latitude, corners.get(1).longitude));
					routeOptions.addAll(points);
					// Requesting the map only after the options are filled makes onMapReady run
					// with data present.
					mapFragment.getMapAsync(BikeShareFragment.this);
				}

				@Override
				public void handleError(ErrorCode error) {
					defaultHandleError(error);
				}
			});
		}
	}

	/**
	 * Puts the card into its captured look; snapFinishedAction reverses each visibility change.
	 */
	private void snapStartAction() {
		mWeibo.setVisibility(View.INVISIBLE);
		mCameraControl.setVisibility(View.INVISIBLE);
		mCancel.setVisibility(View.INVISIBLE);
		mBarBackground.setVisibility(View.INVISIBLE);
		mLogo.setVisibility(View.VISIBLE);
	}

	private void snapFinishedAction() {
		mWeibo.setVisibility(View.VISIBLE);
		mCameraControl.setVisibility(View.VISIBLE);
		mCancel.setVisibility(View.VISIBLE);
		mBarBackground.setVisibility(View.VISIBLE);
		mLogo.setVisibility(View.INVISIBLE);
	}

	private void snapshotWithImage() {
		Bitmap background = getDrawingCache(mBG);
		buildBitmapToFile(background);
	}

	private void snapshotWithMap(Runnable share) {
		setMapSnapshotAction(share);
	}

	/**
	 * Bitmap of the info strip, drawn over the map snapshot in composeBitmap.
	 */
	private Bitmap snapShotMapBottom() {
		return getDrawingCache(mTotalInfoView);
	}

	/**
	 * Draws the map snapshot at the top left of a screen-sized bitmap and the info strip flush
	 * with the bottom edge. With a screen height of 1920 and a strip 400 high, the strip is drawn
	 * at y = 1520.
	 */
	private Bitmap composeBitmap(Bitmap mapBitmap) {
		Bitmap snapshot = Bitmap.createBitmap(AppSettings.getScreenWidth(), AppSettings.getScreenHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(snapshot);
		canvas.drawBitmap(mapBitmap, 0.0F, 0.0F, paint);
		canvas.drawBitmap(snapShotMapBottom(), 0.0F, AppSettings.getScreenHeight() - mTotalInfoView.getHeight(), paint);
		canvas.save();
		return snapshot;
	}

	/**
	 * The share opens once the composed image is written.
	 */
	private void setMapSnapshotAction(final Runnable share) {
		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				buildBitmapToFile(composeBitmap(snapshot));
				share.run();
			}
		};
		// GoogleMap.snapshot works asynchronously, so the share only starts from the callback.
		mGMap.snapshot(callback);
	}

	/**
	 * The file path is the same fixed /cache.png that showShare hands to OnekeyShare; both places
	 * must change together. Each share overwrites the previous file; a file that cannot be opened
	 * leaves mImgFilePath null.
	 */
	private void buildBitmapToFile(Bitmap bitmap) {
		mImgFilePath = Environment.getExternalStorageDirectory().getPath() + "/cache.png";
		OutputStream out = null;
		try {
			File shareImage = new File(Environment.getExternalStorageDirectory().getPath());
			if (shareImage.exists()) {
				out = new FileOutputStream(mImgFilePath);
			} else {
				try {
					shareImage.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/cache.png");
			}
			// PNG is lossless, so Android ignores the quality argument of 60.
			bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mImgFilePath = null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.e(TAG, "share process , snap background into file");
		}

		// 清理，释放内存
		bitmap.recycle();
	}

	/**
	 * Destroying the cache first forces a fresh render, so the capture shows the current
	 * visibility (logo shown, controls hidden). The result is null if the view cannot build a
	 * cache.
	 */
	private Bitmap getDrawingCache(View view) {
		view.destroyDrawingCache();
		return view.getDrawingCache() != null ? view.getDrawingCache() : null;
	}

	/**
	 * Builds a full-screen bottom popup each time, with camera, album and cancel buttons; tapping
	 * the lytPop area also closes it.
	 */
	private void updateBackground() {
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom, null);
		popupView.findViewById(R.id.lytPop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPicSelectorWindow.isShowing()) {
					mPicSelectorWindow.dismiss();
				}
			}
		});
		mPicSelectorWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPicSelectorWindow.setFocusable(true);
		mPicSelectorWindow.setOutsideTouchable(true);
		ColorDrawable drawable = new ColorDrawable(0x88000000);
		mPicSelectorWindow.setBackgroundDrawable(drawable);
		((Button) popupView.findViewById(R.id.publish_discard)).setText(mWeakActivity.get().getResources().getString(R.string.camera));
		((Button) popupView.findViewById(R.id.publish_discard)).setTextColor(Color.parseColor("#333333"));
		((Button) popupView.findViewById(R.id.publish_album)).setText(mWeakActivity.get().getResources().getString(R.string.album));
		((Button) popupView.findViewById(R.id.publish_album)).setVisibility(View.VISIBLE);
		popupView.findViewById(R.id.publish_cancel).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPicSelectorWindow.dismiss();
			}

		});
		popupView.findViewById(R.id.publish_discard).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPicSelectorWindow.dismiss();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to a fixed file under a valrario folder on external storage;
				// mHeadUri keeps that target for the 101 result.
				imagePathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario/head.jpg";
				mHeadUri = Uri.fromFile(new File(imagePathString));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mHeadUri);
				startActivityForResult(intent, 101);
			}
		});

		popupView.findViewById(R.id.publish_album).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mPicSelectorWindow.dismiss();

				// The album pick returns its URI in the result intent, which the 102 branch reads.
				final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 102);

			}
		});
		if (!mPicSelectorWindow.isShowing()) {
			mPicSelectorWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Dispatches by view id and returns false, so the touch is not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.camera_control:
				updateBackground();
				isChangedBackground = false;
				break;
			case R.id.weibo:
				showShare();
				break;
			case R.id.cancel:
				// Cancel closes the hosting activity, not just this fragment.
				getActivity().finish();
				break;
		}

		return false;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mGMap = map;
		mGMap.addPolyline(routeOptions.color(Color.rgb(215, 8, 5)));
		mGMap.addMarker(new MarkerOptions().position(mStartPoint)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.share_start));
		mGMap.addMarker(new MarkerOptions().position(mEndPoint)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.share_end));
		// Relies on drawRoute having set routeOptions, both end points and mBuilder before
		// getMapAsync, so this only runs after the spots request succeeds.
		final LatLngBounds bounds = mBuilder.build();
		if (mGMap != null) {
			// The camera first zooms to level 11. Fitting the bounds waits for the map-loaded
			// callback, because newLatLngBounds with a padding (50 px here) needs the map view to
			// have its layout size.
			mGMap.moveCamera(CameraUpdateFactory.zoomTo(11.0f));
			mGMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					mGMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
				}
			});
		}
	}

	private void showShare() {
		// Created outside the runnable so that the capture path and the share step configure the
		// same instance.
		final OnekeyShare oks = new OnekeyShare();
		// Controls are hidden and the logo shown before capture so the saved image contains the
		// logo but no buttons; the share restores them.
		snapStartAction();
		// A dialog stays up during capture; the runnable dismisses it before the share UI opens.
		show700IconDialog();
		final Runnable share = new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				snapFinishedAction();
				oks.setImagePath(Environment.getExternalStorageDirectory().getPath() + "/cache.png");
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				oks.setDialogMode();
				final ToastDialogBuilder dialogBuilder = new ToastDialogBuilder(mWeakActivity.get());
				dialogBuilder.setType(ToastType.TEXT);
				// No image could be written, so there is nothing current to share.
				if (mImgFilePath == null) {
					dialogBuilder.setMessage(R.string.share_failed);
					dialogBuilder.build().show();
					return;
				}
				// Each share outcome is reported in its own text toast built from the same
				// builder.
				oks.setCallback(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int action, Throwable error) {
						dialogBuilder.setMessage(R.string.share_failed);
						dialogBuilder.build().show();
					}

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
						dialogBuilder.setMessage(R.string.share_success);
						dialogBuilder.build().show();
					}

					@Override
					public void onCancel(Platform platform, int action) {
						dialogBuilder.setMessage(R.string.share_cancel);
						dialogBuilder.build().show();
					}
				});
				oks.show(getActivity());
			}
		};
		// The type field picks the capture path, taken on the main thread as views and the map
		// require: the map snapshot is composed with the info view, while the photo mode (or a map
		// whose route has not come yet) captures the whole share background.
		if (CONTAIN_MAP.equals(type) && mGMap != null) {
			snapshotWithMap(share);
		} else {
			snapshotWithImage();
			// The photo path captures synchronously, so the share can run at once.
			share.run();
		}
	}

}
