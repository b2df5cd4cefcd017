/*
 * Shows the driver's wallet: a list header with total and finished order counts, and below it a
 * paged list of orders fetched from the paid-orders endpoint. page and rows are paging state
 * shared by the pull-to-refresh listener and getList. Pulling down resets to page 1 and reloads
 * both counts and list, while pulling up advances the page and loads only the list. A page-1 reply
 * replaces the shown rows, later pages are appended, and the adapter is handed the whole list
 * again.
 */
package com.garvadex.flyingorder.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.adapter.ItemMoneyAdapter;
import com.garvadex.flyingorder.base.BaseActivity;
import com.garvadex.flyingorder.bean.BaseBean;
import com.garvadex.flyingorder.bean.DriverInfo;
import com.garvadex.flyingorder.bean.OrderCount;
import com.garvadex.flyingorder.bean.OrderInfo;
import com.garvadex.flyingorder.bean.PageInfo;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.garvadex.flyingorder.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoneyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Accumulates every loaded page; replaced outright when page 1 comes back.
	 */
	private List<OrderInfo> dataList = new ArrayList<OrderInfo>();

	/**
	 * Page number sent to the server, starting at 1; advanced before a load-more request and
	 * rolled back if that request fails.
	 */
	private int page = 1;

	/**
	 * Page size sent with each list request.
	 */
	private int rows = 10;

	private PullToRefreshListView listview;

	private ItemMoneyAdapter adapter;

	private ListView mListView;

	private TextView tvTotalCount, tvFinishCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("钱包", this, "", null, "");
		// Must run first because it assigns listview, which the lines below use.
		initHeader();
		mListView = listview.getRefreshableView();
		// An empty drawable replaces the default row highlight.
		mListView.setSelector(new BitmapDrawable());
		// BOTH enables pull-down refresh at the top and pull-up loading at the bottom, which reach
		// the two listener methods below.
		listview.setMode(PullToRefreshBase.Mode.BOTH);

		// bar样式
		listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多...");
		listview.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");
		listview.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"松开加载更多...");

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request so getList sends the next page number; onError
				// undoes this.
				page++;
				getList();
			}
		});

		adapter = new ItemMoneyAdapter(this);
		mListView.setAdapter(adapter);

	}

	@SuppressLint("InflateParams")
	private void initHeader() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		View header = LayoutInflater.from(context).inflate(
				R.layout.item_money_header, null);
		tvTotalCount = (TextView) header.findViewById(R.id.tvTotalCount);
		tvFinishCount = (TextView) header.findViewById(R.id.tvFinishCount);
		// The header is added before initView sets the adapter, an order that older ListView
		// versions require.
		listview.getRefreshableView().addHeaderView(header);
	}
	
	private void initData() {
		getCount();
		getList();
	}

	/**
	 * 获取订单总数统计
	 */
	private void getCount() {
		// Without a user the counts are silently skipped, while getList shows a login message.
		if (LoginUserUtil.getLoginUser() == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("driverId", "" + LoginUserUtil.getLoginUser().getId());
		ProgressDialog.showProgress(context, "");
		OkHttpClientManager.postAsyn(UrlConstant.getCount, params,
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
							BaseBean bean = JSON.parseObject(response,
									BaseBean.class);
							if (bean.isError()) {
								UIUtils.showToastSafe(bean.getMessage());
							} else {
								// The counts sit as a JSON string inside the data field, so they
								// are parsed a second time.
								OrderCount count = JSON.parseObject(
										bean.getData(), OrderCount.class);
								tvTotalCount.setText(count.getTotalCount()
										+ "单");
								tvFinishCount.setText(count.getFinishCount()
										+ "单");
							}
						}
					}
				});
	}

	private void getList() {
		DriverInfo user = LoginUserUtil.getLoginUser();
		if (user == null) {
			UIUtils.showToastSafe("未登录，请重新登陆");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("page", page + "");
			params.put("rows", rows + "");
			params.put("driverId", "" + user.getId());

			ProgressDialog.showProgress(context, "");
			OkHttpClientManager.postAsyn(UrlConstant.getPaid, params,
					new OkHttpClientManager.StringCallback() {
						@Override
						public void onError(Request request, Exception e) {
							Log.d("http", "" + e.getMessage());
							ProgressDialog.closeProgress();
							listview.onRefreshComplete();
							// Keeps the next pull-up on the same page: after two pull-ups page is
							// 3, a failure returns it to 2, and the next pull-up asks for 3 again.
							// Page 1 is never decremented.
							if (page > 1) {
								page--;
							}
						}

						@Override
						public void onResponse(String response) {
							ProgressDialog.closeProgress();
							Log.d("http", response);
							JsonValidator validator = new JsonValidator();
							boolean isJson = validator.validate(response);
							if (isJson) {
								BaseBean bean = JSON.parseObject(response,
										BaseBean.class);
								if (bean.isError()) {
									UIUtils.showToastSafe(bean.getMessage());
								} else {
									PageInfo pageInfo = JSON.parseObject(
											bean.getData(), PageInfo.class);

									// Page 1 means a fresh load, so earlier rows are dropped
									// instead of duplicated.
									if (page == 1) {
										// 刷新
										dataList.clear();
										dataList = JSON.parseArray(
												pageInfo.getRows(),
												OrderInfo.class);
									} else {
										// 加载
										dataList.addAll(JSON.parseArray(
												pageInfo.getRows(),
												OrderInfo.class));
									}

									adapter.setData(dataList);
								}
							}
							// Ends the pull animation after every reply, including error replies
							// and non-JSON bodies.
							listview.onRefreshComplete();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleLeft:
			finish();
			break;

		default:
			break;
		}
	}
}
