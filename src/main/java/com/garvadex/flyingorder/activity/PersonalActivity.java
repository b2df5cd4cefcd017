/*
 * Shows the signed-in user's profile and account menu. On creation the views are bound first, then
 * filled with avatar, name, phone and car number from LoginUserUtil's current user. The user's
 * income is then fetched asynchronously and written into tvMoney. Each menu row routes through
 * onClick to a password, money or about screen, a share dialog, or a logout action sheet. Logout
 * notifies other screens by local broadcast, blanks the saved password and hands over to
 * LoginActivity.
 */
package com.garvadex.flyingorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.base.BaseActivity;
import com.garvadex.flyingorder.bean.BaseBean;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.dialog.ShareDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.CommonPreference;
import com.garvadex.flyingorder.utils.ImageLoaderRoundManager;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.garvadex.flyingorder.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class PersonalActivity extends BaseActivity implements View.OnClickListener{

    private View layoutChangePwd;//修改登录密码布局
    private View layoutAbout;//关于
    private ImageView ivCarPhotoUrl;//头像
    private TextView tvName;//姓名
    private TextView tvTelephone;
    private TextView tvCarNumber;
    private TextView tvAddress;
    private View layoutMoney;//金额
    private View layoutLogOff;//退出登陆
    private View layoutShare;//分享给朋友
    private TextView tvMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // initView must run before initData, because initData writes into the view fields that
        // initView looks up after setContentView.
        initView();
        initData();
    }

    private void initView() {
        // This activity is passed as the click listener, and onClick's btnTitleLeft case closes
        // the screen.
        initTitleBar("个人中心",this,"",null,"");
        ivCarPhotoUrl= (ImageView) findViewById(R.id.ivCarPhotoUrl);
        tvName= (TextView) findViewById(R.id.tvName);
        tvTelephone= (TextView) findViewById(R.id.tvTelephone);
        tvCarNumber= (TextView) findViewById(R.id.tvCarNumber);
        tvAddress= (TextView) findViewById(R.id.tvAddress);
        tvMoney= (TextView) findViewById(R.id.tvMoney);
        layoutChangePwd= findViewById(R.id.layoutChangePwd);
        layoutAbout= findViewById(R.id.layoutAbout);
        layoutMoney= findViewById(R.id.layoutMoney);
        layoutLogOff= findViewById(R.id.layoutLogOff);
        layoutShare= findViewById(R.id.layoutShare);
        layoutChangePwd.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        layoutMoney.setOnClickListener(this);
        layoutLogOff.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
    }

    private void initData(){
        // The avatar URL is the image root joined to the user's stored photo path, and the
        // morentouxiang drawable is passed as the default image.
        ImageLoaderRoundManager.Load(UrlConstant.ROOT_IMAGE_URL+ LoginUserUtil.getLoginUser().getCarPhotoUrl(),
                ivCarPhotoUrl,R.drawable.morentouxiang);
        tvName.setText(LoginUserUtil.getLoginUser().getName());
        tvTelephone.setText(LoginUserUtil.getLoginUser().getPhone());
        tvCarNumber.setText(LoginUserUtil.getLoginUser().getCarNumber());
        // The address is always a fixed placeholder text, not a field of the login user.
        tvAddress.setText("暂无");
        // The income request returns later on a callback, so tvMoney stays at its layout value
        // until the response arrives.
        getIncome();
    }

    private void getIncome(){
        HashMap<String,String> params=new HashMap<>();
        // The numeric id is turned into a string by concatenation, because the params map holds
        // only strings.
        params.put("id",""+ LoginUserUtil.getLoginUser().getId());
        OkHttpClientManager.postAsyn(UrlConstant.getIncome, params, new OkHttpClientManager.StringCallback(){
            @Override
            public void onError(Request request, Exception e) {
                Log.d("http", "" + e.getMessage());
                ProgressDialog.closeProgress();
            }
            @Override
            public void onResponse(String response) {
                ProgressDialog.closeProgress();
                Log.d("http",response);
                JsonValidator validator = new JsonValidator();
                // The body is checked as JSON before fastjson parses it, so a non-JSON reply only
                // shows a toast and is never parsed.
                boolean isJson = validator.validate(response);
                if(!isJson){
                    UIUtils.showToastSafe("后台接口异常");
                }else{
                    BaseBean bean= JSON.parseObject(response,BaseBean.class);
                    if(bean.isError()){
                        UIUtils.showToastSafe(bean.getMessage());
                    }else{
                        // A null or empty data field shows "0". Any other value is shown exactly
                        // as sent, so a data value of "128.5" appears as 128.5.
                        if(TextUtils.isEmpty(bean.getData())){
                            tvMoney.setText("0");
                        }else{
                            tvMoney.setText(bean.getData()+"");
                        }
                    }
                }
            }
        });
    }

    public void showActionSheet() {
        // The action sheet has a cancel button and one item, logout, at position 0. Only position
        // 0 has a case, so any other position does nothing.
        AlertView alertView = new AlertView(null, null, "取消",
            new String[]{"退出登陆"}, null, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position){
                    case 0:
                        // The logoff action is sent through LocalBroadcastManager, so only
                        // receivers in this app that are registered for
                        // MainActivity.BROADCAST_LOGOFF get it.
                        Intent logoff=new Intent(MainActivity.BROADCAST_LOGOFF);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(logoff);
                        // Logout blanks the stored "password" preference but leaves other stored
                        // values untouched.
                        CommonPreference.setStringValue("password", "");
                        Intent intent = new Intent(context,
                            LoginActivity.class);
                        startActivity(intent);
                        // The profile screen finishes after LoginActivity starts, so pressing back
                        // from the login screen does not return here.
                        finish();
                        break;
                }
            }
        });

        alertView.setCancelable(true);
        alertView.show();
    }

    @Override
    public void onClick(View view) {
        // This default Intent is replaced in every branch that starts an activity. The share,
        // logout and back branches never use it.
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.layoutChangePwd:
                intent=new Intent(this,PasswordModActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutMoney:
                intent=new Intent(this,MoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutShare:
                // The share dialog gets a fixed image URL, link, title and text, and a new dialog
                // is built on each click.
                String imgUrl = "https://www.baidu.com/img/2016_8_12worldbetter_8496df80f301876b6304b1805cea09da.png";
                String url = "http://www.baidu.com";
                final ShareDialog dialog = new ShareDialog(this, "标题","快来用飞单APP吧，接单多，支付快！",imgUrl,url);
                dialog.show();
                break;
            case R.id.layoutAbout:
                intent=new Intent(this,AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.layoutLogOff:
                showActionSheet();
                break;
            case R.id.btnTitleLeft:
                finish();
                break;
        }
    }
}
