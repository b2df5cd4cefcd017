/*
 * On each location fix from the Baidu SDK, posts the logged-in driver's id with longitude and
 * latitude to UrlConstant.modAddress. Nothing is sent while no driver is logged in, and the reply
 * or failure is only logged.
 */
package com.garvadex.flyingorder.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.garvadex.flyingorder.bean.DriverInfo;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.LogUtil;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * 定位回调：已登录司机的每次定位上报给后台
 */
public class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		DriverInfo user = LoginUserUtil.getLoginUser();
		if (user == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "" + user.getId());
		// Coordinates go as decimal strings through concatenation, so a longitude of 113.26 is
		// sent as "113.26".
		params.put("longitude", "" + location.getLongitude());
		params.put("latitude", "" + location.getLatitude());
		OkHttpClientManager.postAsyn(UrlConstant.modAddress, params,
				new OkHttpClientManager.StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						LogUtil.i("location", "上报位置失败：" + e);
					}

					@Override
					public void onResponse(String response) {
						LogUtil.i("location", "上报位置：" + response);
					}
				});
	}
}
