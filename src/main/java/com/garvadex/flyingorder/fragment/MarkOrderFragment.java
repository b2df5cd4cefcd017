/*
 * Shows the paged list of orders open for grabbing, under a reminder header, and tells the adapter
 * whether the logged-in driver still has unfinished orders. onCreateView inflates the layout, and
 * initView wires the header, the pull-to-refresh listener and the adapter. initData then fires
 * getCount and getList as two independent asynchronous posts. The page field is shared state:
 * pull-down resets it to 1 and reloads both requests, pull-up increments it and fetches only the
 * list, and a failed fetch steps it back.
 */
package com.garvadex.flyingorder.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.adapter.ItemMarkOrderAdapter;
import com.garvadex.flyingorder.bean.BaseBean;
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

public class MarkOrderFragment extends BaseFragment implements View.OnClickListener {

	private PullToRefreshListView		listview;
	private View						mContentView;
	private ItemMarkOrderAdapter		adapter;
	/**
	 * Accumulates rows across pages; it is replaced by a freshly parsed list whenever page 1
	 * arrives.
	 */
	private List<OrderInfo>				dataList = new ArrayList<OrderInfo>();
	/**
	 * page is the 1-based page number and rows the page size; both are sent as strings with each
	 * list request.
	 */
	private int							page = 1, rows = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_market_order,
				container, false);
		// initView must run before initData, because the request callbacks use listview and
		// adapter, which initView assigns.
		initView();
		initData();
		return mContentView;
	}

	private void initView() {
		// initHeader assigns listview, so it has to run before the listener and the adapter are
		// set on it.
		initHeader();
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes the list callback replace the data instead of appending to
				// it.
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only the list is fetched on pull-up; the unfinished count is not reloaded.
				page++;
				getList();
			}
		});
		adapter = new ItemMarkOrderAdapter(context);
		listview.setAdapter(adapter);
	}

	@SuppressLint("InflateParams")
	private void initHeader() {
		listview = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
		// Inflated with a null parent, which is why the InflateParams lint warning is suppressed;
		// the view is attached afterwards through addHeaderView.
		View header = LayoutInflater.from(context).inflate(R.layout.item_mark_order_header, null);
		TextView textView = (TextView) header.findViewById(R.id.tvRemindText);
		String html = "<font color ='red'>&nbsp;&nbsp;飞单司机请注意:</font><br/>";
		// The reminder is HTML rendered by Html.fromHtml, with &nbsp; entities used as
		// indentation.
		CharSequence charSequence = Html.fromHtml(html
				+ "<ol>&nbsp;&nbsp;&nbsp;&nbsp;<li>1、抢单后超过5个小时未完成的，系统将自动取消该此单，并限制此用户24小时再抢单;&nbsp;&nbsp;</li><br/>"
				+ "&nbsp;&nbsp;&nbsp;&nbsp;<li>2、请妥善保管好【堆场出门小票】，如遇问题，请联系客服.</li></ol>");
		textView.setText(charSequence);
		// This runs before setAdapter in initView, since older ListView versions reject headers
		// added after an adapter is set.
		listview.getRefreshableView().addHeaderView(header);
	}

	private void initData() {
		// Neither request waits for the other, so their callbacks may arrive in either order.
		getCount();
		getList();
	}

	private void getCount() {
		// With no logged-in driver the count request is skipped, and the adapter keeps whatever
		// unfinished state it had.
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
						// A response that is not JSON is dropped silently after the dialog closes.
						boolean isJson = validator.validate(response);
						if (isJson) {
							BaseBean bean = JSON.parseObject(response,
									BaseBean.class);

							if (bean.isError()) {
								UIUtils.showToastSafe(bean.getMessage());
							} else {
								OrderCount count = JSON.parseObject(bean.getData(), OrderCount.class);
								// Any unfinished order sets the flag, e.g. unfinishCount 1 gives
								// true; 0 clears it.
								adapter.setUnfinished(count.getUnfinishCount() > 0);
							}
						}
					}
				});
	}

	private void getList() {

		// Unlike getCount, this request sends no driverId and runs even when no driver is logged
		// in.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("page", page + "");
		params.put("rows", rows + "");
		ProgressDialog.showProgress(context, "");
		OkHttpClientManager.postAsyn(UrlConstant.getOrderInfoList, params,
				new OkHttpClientManager.StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						Log.d("http", "" + e.getMessage());
						ProgressDialog.closeProgress();
						// Stops the pull spinner. Rolling page back means the next pull-up retries
						// the same page, e.g. a failed page 3 leaves page at 2.
						listview.onRefreshComplete();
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
								// Page 1 replaces the list with the parsed rows, dropping pages
								// loaded before a pull-down; later pages are appended.
								if (page == 1) {
									dataList.clear();
									dataList = JSON.parseArray(pageInfo.getRows(),
											OrderInfo.class);
								} else {
									dataList.addAll(JSON.parseArray(
											pageInfo.getRows(), OrderInfo.class));
								}
								adapter.setData(dataList);
							}
						}
						// Reached for valid, error and non-JSON responses alike, so the spinner
						// stops in each of these cases.
						listview.onRefreshComplete();
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}
