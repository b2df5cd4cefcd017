/*
 * Main screen of the app: two order-list fragments sit in a ViewPager, with tab views and a title
 * bar kept in step with the current page. onCreate starts the push manager and a location client,
 * builds the views, and registers a local logoff receiver that finishes the activity. It then asks
 * the server for a newer build, and sends a logged-in user whose car number or car photo URL is
 * empty to ModRegisterActivity. choosePic records an order detail id and a target file,
 * onActivityResult prepares the chosen photo, and upload posts it; cancel posts an order id. Both
 * posts refresh the mine-order fragment on success.
 */
package com.garvadex.flyingorder.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.igexin.sdk.PushManager;
import com.garvadex.flyingorder.MyConstants;
import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.adapter.MyFragmentPagerAdapter;
import com.garvadex.flyingorder.bean.BaseBean;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.fragment.MarkOrderFragment;
import com.garvadex.flyingorder.fragment.MineOrderFragment;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.location.MyLocationListener;
import com.garvadex.flyingorder.utils.CommonUtils;
import com.garvadex.flyingorder.utils.FileUtils;
import com.garvadex.flyingorder.utils.ImageUtils;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.garvadex.flyingorder.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The tab view now marked selected. onClick compares against it to ignore repeat taps;
	 * selectView never stores ivHomeRight here.
	 */
	private View currSelectedTab;
	private TextView tvHomeTitle;
	private ImageView ivHomeRight;
	/**
	 * Both fragments are created with the activity. fragmentlist adds markOrderFragment first, so
	 * it is page 0 and mineOrderFragment is page 1, matching the indices used in onClick and
	 * MyOnPageChangeListener.
	 */
	private MarkOrderFragment markOrderFragment = new MarkOrderFragment();
	private MineOrderFragment mineOrderFragment = new MineOrderFragment();
	private ArrayList<Fragment> fragmentlist;
	private ViewPager mViewPager;
	private Context context;
	private View tabMineOrder, tabMarketOrder;

	/**
	 * Action of the local broadcast that finishes this activity; it is only registered through
	 * LocalBroadcastManager, so only senders in this process reach it.
	 */
	public static final String BROADCAST_LOGOFF = "android.intent.action.LOGOFF";
	/** 百度地理位置信息 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	// 点击返回键的时间
	private long exitTime = 0;
	/**
	 * Created lazily on the first tap of ivHomeRight and reused afterwards; each of its two
	 * entries dismisses it before starting its activity.
	 */
	private PopupWindow popwindow;
	/**
	 * Kept as a field so onDestroy can unregister the same receiver instance.
	 */
	private BroadcastReceiver mLogoffReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		PushManager.getInstance().initialize(this);
		// Started here and stopped in onDestroy, so the client's lifetime matches this activity.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();

		initView();

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_LOGOFF);
		// Receiving the logoff action only finishes this activity; other activities on the back
		// stack are not touched here.
		mLogoffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		broadcastManager.registerReceiver(mLogoffReceiver, intentFilter);
		// Runs asynchronously, so the registration check below does not wait for the version
		// result.
		getVersion();
		// A logged-in user missing either the car number or the car photo URL is sent to
		// ModRegisterActivity; MainActivity stays underneath it.
		if (LoginUserUtil.getLoginUser() != null && (TextUtils.isEmpty(LoginUserUtil.getLoginUser().getCarNumber())
				|| TextUtils.isEmpty(LoginUserUtil.getLoginUser().getCarPhotoUrl()))) {
			Intent intent = new Intent(context, ModRegisterActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Posts fixed app parameters to the version URL. On a valid, non-error JSON reply it reads the
	 * first element of the data array and offers an update when the local version code is below
	 * buildCode.
	 */
	private void getVersion() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appCode", "FLYING_ORDER_ANDROID");
		params.put("osType", "2");
		params.put("appVersionResultType", "1");
		// 检查版本更新
		OkHttpClientManager.postAsyn(UrlConstant.getVersion, params,
				new OkHttpClientManager.StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						Log.d("http", "" + e.getMessage());
						ProgressDialog.closeProgress();
					}

					@Override
					public void onResponse(String response) {
						Log.d("http", response);
						JsonValidator validator = new JsonValidator();
						boolean isJson = validator.validate(response);
						if (!isJson) {
							UIUtils.showToastSafe("后台接口异常");
						} else {
							BaseBean bean = JSON.parseObject(response, BaseBean.class);
							if (bean.isError()) {
								UIUtils.showToastSafe(bean.getMessage());
							} else {
								// data is a JSON array string; only element 0 is read, and an
								// empty array or null data leaves no dialog.
								if (bean.getData() != null && JSON.parseArray(bean.getData()).size() > 0) {
									JSONObject dataObject = (JSONObject) JSON.parseArray(bean.getData()).get(0);
									String webBuildCode = dataObject.getString("buildCode");
									final int updateType = dataObject.getIntValue("updateType");
									// An empty or absent buildCode stays 0. With buildCode "12"
									// and a local version code of 10, the check 10 < 12 passes and
									// the dialog is built.
									int webBuildCodeInt = 0;
									if (!TextUtils.isEmpty(webBuildCode)) {
										webBuildCodeInt = Integer.parseInt(webBuildCode);
									}
									final String url = dataObject.getString("url");
									// The reply can arrive after the user left, so no dialog is
									// built on a finishing activity.
									if (CommonUtils.getVersionCode(context) < webBuildCodeInt && !isFinishing()) {
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setMessage("有新版本，确定要更新么？");
										builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												Uri uri = Uri.parse(url);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												context.startActivity(intent);
												// With updateType 1, the activity closes after the
												// download URL is opened.
												if (updateType == 1) {
													MainActivity.this.finish();
												}
											}
										});
										// Only updateType 0 gets a cancel button; with any other
										// value, confirming is the only way to close the dialog,
										// because the two calls below block back-key and
										// outside-touch dismissal.
										if (updateType == 0) {
											builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
										}

										AlertDialog dialog = builder.create();
										dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
										dialog.show();
									}
								}

							}

						}

					}

				});
	}

	private void initView() {
		tabMineOrder = findViewById(R.id.tabMineOrder);
		tabMarketOrder = findViewById(R.id.tabMarketOrder);
		mViewPager = (ViewPager) findViewById(R.id.fragmentViewpager);
		tvHomeTitle = (TextView) findViewById(R.id.tvHomeTitle);
		ivHomeRight = (ImageView) findViewById(R.id.ivHomeRight);
		fragmentlist = new ArrayList<Fragment>();
		fragmentlist.add(markOrderFragment);
		fragmentlist.add(mineOrderFragment);
		tabMineOrder.setOnClickListener(this);
		tabMarketOrder.setOnClickListener(this);
		ivHomeRight.setOnClickListener(this);
		// The offscreen limit of 2 keeps both pages alive while switching. The listener is
		// attached after setCurrentItem(0), so selectView marks the market tab directly.
		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentlist));
		mViewPager.setCurrentItem(0);
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(MyOnPageChangeListener);
		selectView(tabMarketOrder);
	}

	/**
	 * Goes through the same path as tapping the tab. If that tab is already selected, onClick does
	 * nothing, but refrash still runs.
	 */
	public void selectMineOrderFragment() {
		onClick(tabMineOrder);
		mineOrderFragment.refrash();
	}

	@Override
	public void onClick(View v) {
		// Taps on the tab already selected are ignored. ivHomeRight is never stored in
		// currSelectedTab, so every tap on it opens the popup.
		if (currSelectedTab != v) {
			selectView(v);
			switch (v.getId()) {
			case R.id.tabMarketOrder:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.tabMineOrder:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.ivHomeRight:
				initSwitchPop(v);
				break;
			}

		}

	}

	/**
	 * Skips ivHomeRight so the popup button never becomes the selected tab. Otherwise it clears
	 * the previous tab's selected state, sets the matching title and records the new tab.
	 */
	private void selectView(View v) {
		if (v != ivHomeRight) {
			if (currSelectedTab != null) {
				currSelectedTab.setSelected(false);
			}
			if (v == tabMarketOrder) {
				tvHomeTitle.setText("市场单子");
			} else if (v == tabMineOrder) {
				tvHomeTitle.setText("我的单子");
			}
			v.setSelected(true);
			currSelectedTab = v;
		}
	}

	@SuppressLint("InflateParams")
	private void initSwitchPop(View v) {
		// The popup width is 150 dp converted with density; at density 2.0 it is 300 px wide.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		View view = LayoutInflater.from(this).inflate(R.layout.pop_search_switch, null);
		View layoutSwitchPersonal = view.findViewById(R.id.layoutSwitchPersonal);
		View layoutSwitchMoney = view.findViewById(R.id.layoutSwitchMoney);
		layoutSwitchPersonal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popwindow != null) {
					popwindow.dismiss();
				}
				Intent intent = new Intent(MainActivity.this, PersonalActivity.class);
				startActivity(intent);
			}
		});
		layoutSwitchMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popwindow != null) {
					popwindow.dismiss();
				}
				Intent intent = new Intent(MainActivity.this, MoneyActivity.class);
				startActivity(intent);
			}
		});
		if (popwindow == null) {
			popwindow = new PopupWindow(view, (int) (150 * dm.density), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popwindow.setFocusable(true);
		popwindow.setOutsideTouchable(true);
		// On platform versions where PopupWindow needs a background, setting one lets outside
		// touches and the back key dismiss it.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setAnimationStyle(R.style.pop_search_switch);
		popwindow.showAsDropDown(v);
	}

	ViewPager.OnPageChangeListener MyOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Keeps the tabs and title in step when the user swipes instead of tapping a tab.
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tvHomeTitle.setText("市场单子");
				selectView(tabMarketOrder);
				break;
			case 1:
				tvHomeTitle.setText("我的单子");
				selectView(tabMineOrder);
				break;
			}

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * The receiver is unregistered and the location client stopped before the activity is torn
	 * down.
	 */
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mLogoffReceiver);
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Two-press exit. The first press, or any press more than 2000 ms after the last toast,
		// shows the toast and resets exitTime. A press at 1500 ms after the toast ends the process
		// through System.exit.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			System.exit(0);
		}
	}

	/**
	 * Photo file shared between choosePic, the camera result and upload; an album pick replaces it
	 * with the resolved real path.
	 */
	private String imgPath;
	/**
	 * True from the start of upload until either callback, or the IOException branch, clears it;
	 * choosePic refuses a new pick while it is set.
	 */
	private boolean isUplaod;
	/**
	 * Order detail id sent with the upload; both upload callbacks reset it to 0.
	 */
	private int orderDetailId;

	public void choosePic(int id) {
		if (isUplaod) {
			UIUtils.showToastSafe("正在上传小票，请稍等...");
			return;
		}
		// Naming the file with the current millisecond gives each pick a fresh file in the icon
		// directory.
		imgPath = FileUtils.getIconDir() + System.currentTimeMillis() + "_icon.jpg";
		orderDetailId = id;
		AlertView alertView = new AlertView(null, null, "取消", null, new String[] { "相机", "相册" }, this,
				AlertView.Style.ActionSheet, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						switch (position) {
						case 0:
							Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intentCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							File out = new File(imgPath);
							Uri uri = Uri.fromFile(out);
							// With EXTRA_OUTPUT the camera writes to imgPath, so onActivityResult
							// reads that file rather than the returned intent.
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intentCamera, MyConstants.INTENT_FOR_RESULT_MAIN_TO_CAMERA);
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, MyConstants.INTENT_FOR_RESULT_TO_ALBUM);
							break;
						}
					}
				});
		alertView.setCancelable(true);
		alertView.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers return another result code and nothing happens, so isUplaod stays
		// false.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == MyConstants.INTENT_FOR_RESULT_MAIN_TO_CAMERA) {
				Bitmap bitmap = ImageUtils.getLoacalBitmap(this, imgPath);
				try {
					ExifInterface exif = new ExifInterface(imgPath);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					// 横向照片一律按旋转 90 度处理
					if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
						orientation = ExifInterface.ORIENTATION_ROTATE_90;
					}
					// The rotated bitmap is written back over imgPath so upload sends it; both
					// bitmaps are recycled only after the save.
					Bitmap newBitmap = ImageUtils.getTotateBitmap(bitmap, orientation);
					File out = new File(imgPath);
					ImageUtils.saveMyBitmap(out, newBitmap);
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (newBitmap != null) {
						newBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even when reading EXIF or saving throws IOException, uploading whatever
				// file is at imgPath.
				upload();
			} else if (requestCode == MyConstants.INTENT_FOR_RESULT_TO_ALBUM && data != null && data.getData() != null) {
				// The resolved path can be null for some URIs, in which case nothing is uploaded.
				imgPath = ImageUtils.getRealFilePath(context, data.getData());
				Log.d("picker", "相册地址：" + imgPath);
				if (imgPath != null) {
					upload();
				}
			}

		}
	}

	/**
	 * Posts imgPath as multipart field "file" with the id parameter. A successful JSON reply
	 * refreshes the mine-order list; a reply that is not JSON only closes the progress dialog.
	 */
	private void upload() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderDetailId + "");
		isUplaod = true;
		try {
			ProgressDialog.showProgress(context, "");
			OkHttpClientManager.postAsyn(UrlConstant.upload,
					new OkHttpClientManager.StringCallback() {

						@Override
						public void onResponse(String response) {
							orderDetailId = 0;
							isUplaod = false;
							ProgressDialog.closeProgress();
							Log.d("http", response);
							JsonValidator validator = new JsonValidator();
							boolean isJson = validator.validate(response);
							if (isJson) {
								BaseBean bean = JSON.parseObject(response, BaseBean.class);
								if (bean.isError()) {
									UIUtils.showToastSafe(bean.getMessage());
								} else {
									mineOrderFragment.refrash();
								}
							}

						}

						@Override
						public void onError(Request request, Exception e) {
							ProgressDialog.closeProgress();
							orderDetailId = 0;
							isUplaod = false;

						}

					}, new File(imgPath), "file", params);
		} catch (IOException e) {
			// If postAsyn throws before sending, the flag and progress dialog are reset here, but
			// orderDetailId keeps its value until the next choosePic.
			e.printStackTrace();
			ProgressDialog.closeProgress();
			isUplaod = false;
		}
	}

	/**
	 * Posts the order id to the cancel URL behind a progress dialog. It does not check isUplaod,
	 * so it can overlap an upload; a successful reply refreshes the mine-order list.
	 */
	public void cancel(int orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId + "");
		ProgressDialog.showProgress(this, "");

		OkHttpClientManager.postAsyn(UrlConstant.cancel, params,
				new OkHttpClientManager.StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						Log.d("http", "" + e.getMessage());
						ProgressDialog.closeProgress();
					}

					@Override
					public void onResponse(String response) {
						ProgressDialog.closeProgress();
						Log.d("http", response);
						JsonValidator validator = new JsonValidator();
						boolean isJson = validator.validate(response);
						if (isJson) {
							BaseBean bean = JSON.parseObject(response, BaseBean.class);
							if (bean.isError()) {
								UIUtils.showToastSafe(bean.getMessage());
							} else {
								mineOrderFragment.refrash();
							}
						}
					}

				});

	}

}
