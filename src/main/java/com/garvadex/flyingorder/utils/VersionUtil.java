/*
 * Asks the server asynchronously for this app's latest build and, when its build code is above the
 * installed version code, shows a dialog whose confirm button opens the returned URL with an
 * ACTION_VIEW intent. The response must pass JSON validation and the BaseBean error check, and
 * only the first element of its data array is read. Update type 0 adds a cancel button; type 1 has
 * none and finishes the activity after confirming.
 */
package com.garvadex.flyingorder.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvadex.flyingorder.base.BaseActivity;
import com.garvadex.flyingorder.bean.BaseBean;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class VersionUtil {

    public static void getVersion(final BaseActivity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appCode", "FLYING_ORDER_ANDROID");
        params.put("osType", "2");
        params.put("appVersionResultType", "1");

        // onError logs the message and closes the progress dialog; every UI decision happens in
        // onResponse.
        OkHttpClientManager.postAsyn(UrlConstant.getVersion, params, new OkHttpClientManager.StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("http", "" + e.getMessage());
                ProgressDialog.closeProgress();
            }

            @Override
            public void onResponse(String sResponse) {
                Log.d("http", sResponse);
                JsonValidator jsonValidator = new JsonValidator();
                // A non-JSON body shows a toast and returns before parseObject gets it.
                boolean isJson = jsonValidator.validate(sResponse);
                if (!isJson) {
                    UIUtils.showToastSafe("后台接口异常");
                    return;
                }
                BaseBean bean = JSON.parseObject(sResponse, BaseBean.class);

                // The server's own message is shown to the user, and no version check follows.
                if (bean.isError()) {
                    UIUtils.showToastSafe(bean.getMessage());
                    return;
                }
                JSONArray array = JSON.parseArray(bean.getData());
                // Missing or empty data means there is no update info, so the method ends without
                // any UI.
                if (array == null || array.isEmpty()) {
                    return;
                }
                JSONObject object = (JSONObject) array.get(0);
                String code = object.getString("buildCode");
                final int updateType = object.getIntValue("updateType");
                // With no code, buildCode stays 0 and the dialog appears only if the installed
                // version code is negative; a non-numeric code makes parseInt throw
                // NumberFormatException.
                int buildCode = 0;
                if (!TextUtils.isEmpty(code)) {
                    buildCode = Integer.parseInt(code);
                }
                final String url = object.getString("url");
                int version = CommonUtils.getVersionCode(activity.getBaseContext());
                // For example, installed version 5 and buildCode 7 show the dialog, while 7 and 7
                // do not; a finishing activity gets no dialog.
                if (version < buildCode && !activity.isFinishing()) {
                    // a dialog needs the activity's window token, not its base context
                    AlertDialog.Builder alter = new AlertDialog.Builder(activity);
                    alter.setMessage("有新版本，确定要更新么？");
                    alter.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            // The view is started before finish, so the activity closes only after
                            // the intent is sent.
                            if (updateType == 1) {
                                activity.finish();
                            }
                        }
                    });
                    // Only updateType 0 gets a cancel button; 1 and any other value leave confirm
                    // as the only button.
                    if (updateType == 0) {
                        alter.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    AlertDialog dialog = alter.create();
                    // The back key and outside taps cannot close the dialog, so it stays until a
                    // button is pressed.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
    }
}
