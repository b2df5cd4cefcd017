/*
 * Lists open orders that a driver can take, one row per OrderInfo, each with a live countdown to
 * the order's deadline and a grab button. getView recycles rows through a ViewHolder stored as the
 * view tag, and initView fills each field from the order at that position. The unfinished flag is
 * shared by all rows: it greys the button and makes its click do nothing. A click on an enabled
 * button posts the order id and the logged-in driver's details through getOrder. On success,
 * getOrder lowers the order's remaining count, redraws the list and tells the hosting MainActivity
 * to switch to the mine-order fragment.
 */
package com.garvadex.flyingorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.activity.MainActivity;
import com.garvadex.flyingorder.bean.BaseBean;
import com.garvadex.flyingorder.bean.DriverInfo;
import com.garvadex.flyingorder.bean.OrderInfo;
import com.garvadex.flyingorder.component.CountdownTextView;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.dialog.ProgressDialog;
import com.garvadex.flyingorder.http.OkHttpClientManager;
import com.garvadex.flyingorder.utils.DateUtil;
import com.garvadex.flyingorder.utils.JsonValidator;
import com.garvadex.flyingorder.utils.LoginUserUtil;
import com.garvadex.flyingorder.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ItemMarkOrderAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before setData is called; setData keeps the caller's list
     * object itself rather than copying it, and a null list would make getCount throw.
     */
    private List<OrderInfo> list = new ArrayList<>();
    /**
     * Must be a MainActivity, because a successful grab casts it to switch fragments; any other
     * Context throws ClassCastException at that point.
     */
    private Context context;
    /**
     * When true, every row's button is grey and its click is ignored; changing it through
     * setUnfinished redraws all rows.
     */
    private boolean unfinished;

    public ItemMarkOrderAdapter(Context mContext) {
        this.context = mContext;
    }

    public void setData(List<OrderInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setUnfinished(boolean unfinished) {
        this.unfinished = unfinished;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once setData replaces the list.
        return position;
    }

    @SuppressLint ("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout once and caches its views in a ViewHolder kept as the tag;
        // a recycled row reuses that holder, so initView must reset every field or the row keeps
        // the previous order's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mark_order, null);
            viewHolder = new ViewHolder();
            viewHolder.tvPickUpAddress = (TextView) convertView.findViewById(R.id.tvPickUpAddress);
            viewHolder.tvGetDownAddress = (TextView) convertView.findViewById(R.id.tvGetDownAddress);
            viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
            viewHolder.tvContainerType = (TextView) convertView.findViewById(R.id.tvContainerType);
            viewHolder.tvContainerNum = (TextView) convertView.findViewById(R.id.tvContainerNum);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            viewHolder.tvHour = (CountdownTextView) convertView.findViewById(R.id.tvHour);
            viewHolder.tvMinute = (CountdownTextView) convertView.findViewById(R.id.tvMinute);
            viewHolder.tvSec = (CountdownTextView) convertView.findViewById(R.id.tvSec);
            viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
            viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
            viewHolder.tvGetOrder = (TextView) convertView.findViewById(R.id.tvGetOrder);
            viewHolder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initView(viewHolder, position);
        return convertView;
    }

    private void initView(ViewHolder viewHolder, int position) {
        OrderInfo info = (OrderInfo) getItem(position);
        viewHolder.tvPickUpAddress.setText(info.getPickUpAddressName());//揽货地址
        viewHolder.tvGetDownAddress.setText(info.getGetDownAddressName());//取箱地址
        Date endDate = DateUtil.getDate(info.getEndDateStr());
        // A missing or unparseable deadline falls back to the current time, so the label shows now
        // and the countdown starts at zero.
        if (endDate == null) {
            endDate = new Date();
        }
        String endDateStr = DateUtil.getDateStr(endDate.getTime(), "MM月dd号  HH:mm");
        viewHolder.tvEndTime.setText("截止时间 " + endDateStr);//截止时间
        viewHolder.tvContainerType.setText(info.getContainerTypeName());//箱型
        viewHolder.tvContainerNum.setText(info.getMissedCount()+"");
        viewHolder.tvPrice.setText("￥" + info.getPrice());//快递费

        long day = 0, hour, minute, sec;
        Date currentDate = new Date();
        // Splits the remaining milliseconds into days, hours, minutes and seconds. For 90,061,000
        // ms, hour is 25, which is over 24, so day becomes 1 and hour 1. Minute is (90,061,000 −
        // 25 × 3,600,000) / 60,000 = 1, and sec is (90,061,000 − 1,501 × 60,000) / 1000 = 1.
        long differenceTime = endDate.getTime() - currentDate.getTime();
        hour = differenceTime / 1000 / 60 / 60;
        // Only more than 24 hours shows the day label; exactly 24 hours stays as hour 24 with the
        // label hidden, and the minute and second maths below then uses day 0.
        if (hour > 24) {
            day = hour / 24;
            hour = hour % 24;
            viewHolder.tvDay.setVisibility(View.VISIBLE);
            viewHolder.tvDay.setText(day + "天");
        }else
            viewHolder.tvDay.setVisibility(View.GONE);

        minute = (differenceTime - ((day * 24 + hour) * 60 * 60 * 1000)) / 1000 / 60;
        sec = (differenceTime - ((day * 24 + hour) * 60 + minute) * 60 * 1000) / 1000;
        Log.d("liang", "day:" + day + " hour:" + hour + " minute:" + minute + " sec:" +sec);
        viewHolder.tvHour.setText(hour + "");
        viewHolder.tvMinute.setText(minute + "");
        viewHolder.tvSec.setText(sec + "");
        // The text set above shows the first frame immediately; each CountdownTextView also
        // receives the whole remaining time together with the unit it displays.
        viewHolder.tvHour.setTime(differenceTime, CountdownTextView.TYPE_HOUR);
        viewHolder.tvMinute.setTime(differenceTime, CountdownTextView.TYPE_MINUTE);
        viewHolder.tvSec.setTime(differenceTime, CountdownTextView.TYPE_SEC);

        viewHolder.tvCompanyName.setText(info.getCompanyShortName());//公司简称
        viewHolder.tvStartTime.setText(DateUtil.getDateStr(info.getCreateDateStr(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));//开始时间
        if (unfinished)
            viewHolder.tvGetOrder.setBackgroundColor(Color.parseColor("#929292"));
        else
            viewHolder.tvGetOrder.setBackgroundColor(Color.parseColor("#ff0000"));
        viewHolder.tvRemark.setText(info.getDemand());//备注
        // The click handler reads the order back from this tag, so a recycled row always acts on
        // the order it currently shows.
        viewHolder.tvGetOrder.setTag(info);
        viewHolder.tvGetOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!unfinished) {
                    OrderInfo orderInfo = (OrderInfo) v.getTag();
                    getOrder(orderInfo);
                }
            }
        });
    }

    private void getOrder(final OrderInfo orderInfo) {
        DriverInfo user = LoginUserUtil.getLoginUser();
        // Without a logged-in driver, only a toast appears and no request is sent.
        if (user == null)
            UIUtils.showToastSafe("未登录，请重新登陆");
        else {
            String url = UrlConstant.getOrder;
            HashMap<String, String> params = new HashMap<>();
            params.put("orderInfoId", orderInfo.getId() + "");//订单Id
            params.put("carNumber", user.getCarNumber());//车牌号
            params.put("driverId", user.getId()+"");//司机Id
            params.put("driverPhone", user.getPhone());//电话
            params.put("driverName", user.getName());//司机名字
            // The dialog opens before the asynchronous post, and both callbacks close it.
            ProgressDialog.showProgress(context, "");

            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.StringCallback() {
                @Override
                public void onError(Request request, Exception e) {
                    // A network failure is only logged; the user sees the dialog close and nothing
                    // else.
                    Log.d("http", "" + e.getMessage());
                    ProgressDialog.closeProgress();
                }

                @Override
                public void onResponse(String response) {
                    ProgressDialog.closeProgress();
                    Log.d("http", response);
                    JsonValidator validator = new JsonValidator();
                    boolean isJson = validator.validate(response);
                    // A reply that is not valid JSON is ignored after the dialog has closed.
                    if (isJson) {
                        BaseBean bean = JSON.parseObject(response, BaseBean.class);
                        if (bean.isError()) {
                            UIUtils.showToastSafe(bean.getMessage());
                        }
                        else {
                            // The remaining count is lowered locally instead of being fetched
                            // again, and the change lasts until setData replaces the list.
                            orderInfo.setMissedCount(orderInfo.getMissedCount() - 1);
                            notifyDataSetChanged();
                            ((MainActivity) context).selectMineOrderFragment();
                        }
                    }
                }
            });
        }
    }

    /**
     * Caches one row's views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tvPickUpAddress;//揽货地址
        TextView tvGetDownAddress;//取箱地址
        TextView tvEndTime; //截止时间
        TextView tvContainerType;//箱型信息
        TextView tvContainerNum;//箱型数量
        TextView tvPrice; //快递费
        public TextView tvDay;
        CountdownTextView tvHour;//小时
        CountdownTextView tvMinute;//分钟
        CountdownTextView tvSec;//秒
        TextView tvCompanyName;//公司名称
        TextView tvStartTime;
        TextView tvRemark;//备注
        TextView tvGetOrder;//获取订单
    }
}
