/*
 * Lists the driver's own orders, one row per OrderInfo, and puts each row into one of two modes
 * based on getOrderDetailStatus. Status 1 shows a countdown to two hours after the order detail's
 * creation time, upload, cancel and phone buttons, and a booking-form link. Every other status
 * hides those views and shows state, pay time and a receipt link. Rows are recycled through a
 * ViewHolder kept as the view tag, and initState runs before the field filling in initView. Button
 * clicks read their order from the view tag and either hand off to the hosting MainActivity or
 * start PhotoActivity or a phone call, so the context must be a MainActivity.
 */
package com.garvadex.flyingorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.activity.MainActivity;
import com.garvadex.flyingorder.activity.PhotoActivity;
import com.garvadex.flyingorder.bean.OrderInfo;
import com.garvadex.flyingorder.component.CountdownTextView;
import com.garvadex.flyingorder.constant.UrlConstant;
import com.garvadex.flyingorder.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemMineOrderAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before setData; setData keeps the caller's list object
     * itself.
     */
    private List<OrderInfo> list = new ArrayList<>();
    private Context context;

    public ItemMineOrderAdapter(Context mContext) {
        this.context = mContext;
    }

    public void setData(List<OrderInfo> list) {
        this.list = list;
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
        // The position serves as the id, so ids change whenever setData replaces the list.
        return position;
    }

    /**
     * Every launch from this adapter goes through the context cast to MainActivity, so a different
     * Context type throws ClassCastException on the first click.
     */
    public void startActivity(Intent intent) {
        ((MainActivity)context).startActivity(intent);
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows inflate the layout and cache their views in the tag, while recycled rows reuse
        // the cached holder, so every field must be set again for the new order.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_order, null);
            viewHolder = new ViewHolder();
            viewHolder.layoutTop = (RelativeLayout) convertView.findViewById(R.id.layoutTop);
            viewHolder.ivPhone = (ImageView) convertView.findViewById(R.id.ivPhone);
            viewHolder.tvPickUpAddress = (TextView) convertView.findViewById(R.id.tvPickUpAddress);
            viewHolder.tvGetDownAddress = (TextView) convertView.findViewById(R.id.tvGetDownAddress);
            viewHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
            viewHolder.tvContainerType = (TextView) convertView.findViewById(R.id.tvContainerType);
            viewHolder.tvContainerNum = (TextView) convertView.findViewById(R.id.tvContainerNum);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvHour = (CountdownTextView) convertView.findViewById(R.id.tvHour);
            viewHolder.tvMinute = (CountdownTextView) convertView.findViewById(R.id.tvMinute);
            viewHolder.tvSec = (CountdownTextView) convertView.findViewById(R.id.tvSec);
            viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
            viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
            viewHolder.tvSeeOrder = (TextView) convertView.findViewById(R.id.tvSeeOrder);
            viewHolder.tvUpload = (TextView) convertView.findViewById(R.id.tvUpload);
            viewHolder.tvCancel = (TextView) convertView.findViewById(R.id.tvCancel);
            viewHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            viewHolder.tvGetOrderTime = (TextView) convertView.findViewById(R.id.tvGetOrderTime);
            viewHolder.tvPayTime = (TextView) convertView.findViewById(R.id.tvPayTime);
            viewHolder.tvFu = (TextView) convertView.findViewById(R.id.tvFu);
            viewHolder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initView(viewHolder, position);
        return convertView;
    }

    private void initView(ViewHolder viewHolder, int position) {
        OrderInfo info = (OrderInfo) getItem(position);
        // initState runs first and sets visibility and colours for the row's mode. Both of its
        // branches set each view they toggle, so a recycled row carries no mode from its previous
        // order.
        initState(info, viewHolder);
        viewHolder.tvPickUpAddress.setText(info.getPickUpAddressName());//揽货地址
        viewHolder.tvGetDownAddress.setText(info.getGetDownAddressName());//取箱地址
        Date endDate = DateUtil.getDate(info.getEndDateStr());
        // With no parseable deadline, the label shows the current time.
        if (endDate == null)
            endDate = new Date();
        String endDateStr = DateUtil.getDateStr(endDate.getTime(), "MM月dd号  HH:mm");
        viewHolder.tvEndTime.setText("截止时间 " + endDateStr);//截止时间
        viewHolder.tvContainerType.setText(info.getContainerTypeName());//箱型信息
        viewHolder.tvContainerNum.setText(info.getMissedCount()+"");
        // The price comes from the order detail's delivery cost, not from getPrice as in the
        // open-order list.
        viewHolder.tvPrice.setText("￥" + info.getOrderDetailDeliveryCost());
        viewHolder.tvCompanyName.setText(info.getCompanyShortName());//公司简称
        viewHolder.tvStartTime.setText(DateUtil.getDateStr(info.getCreateDateStr(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));//开始时间
        viewHolder.tvGetOrderTime.setText(info.getOrderDetailCreateDateStr());
        viewHolder.tvPayTime.setText(info.getPayDateStr());
        viewHolder.tvState.setText(info.getStatus());
        viewHolder.tvSeeOrder.setTag(info);
        viewHolder.tvSeeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInfo info = (OrderInfo) v.getTag();
                Intent intent = new Intent(context, PhotoActivity.class);
                String url;
                // Status 1 opens the booking-form image and any other status opens the receipt
                // image. Either path is appended to ROOT_IMAGE_URL and passed as a Uri under the
                // "photo" extra.
                if (info.getOrderDetailStatus() == 1) {
                    url = UrlConstant.ROOT_IMAGE_URL + info.getReservationListUrl();
                }else {
                    url = UrlConstant.ROOT_IMAGE_URL + info.getReceiptUrl();
                }
                intent.putExtra("photo", Uri.parse(url));
                startActivity(intent);
            }
        });
        viewHolder.tvUpload.setTag(info);
        viewHolder.tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading is handed to MainActivity with the order detail id, not the order id.
                OrderInfo info = (OrderInfo) v.getTag();
                ((MainActivity)context).choosePic(info.getOrderDetailId());
            }
        });
        viewHolder.tvCancel.setTag(info);
        viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInfo info = (OrderInfo) v.getTag();
                ((MainActivity) context).cancel(info.getOrderDetailId());
            }
        });
        viewHolder.ivPhone.setTag(info);
        viewHolder.ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInfo info = (OrderInfo) v.getTag();
                //用intent启动拨打电话
                Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+info.getCompanyPhone()));
                // ACTION_CALL dials without showing the dialer, so Android requires the CALL_PHONE
                // permission for this intent.
                startActivity(intentPhone);
            }
        });

        // Replaces the status text set earlier in this method, so the order detail status name is
        // what the row shows.
        viewHolder.tvState.setText(info.getOrderDetailStatusName());
        viewHolder.tvRemark.setText(info.getDemand());//备注
    }

    /**
     * Chooses the row's mode and, in status 1, the cancel countdown; it must run before the click
     * handlers, because it may hide the cancel button and return early.
     */
    private void initState(OrderInfo info, ViewHolder viewHolder){
        if (info.getOrderDetailStatus() == 1) {
            viewHolder.tvHour.setVisibility(View.VISIBLE);
            viewHolder.tvMinute.setVisibility(View.VISIBLE);
            viewHolder.tvSec.setVisibility(View.VISIBLE);
            viewHolder.tvUpload.setVisibility(View.VISIBLE);
            viewHolder.tvCancel.setVisibility(View.VISIBLE);
            viewHolder.ivPhone.setVisibility(View.VISIBLE);
            viewHolder.tvState.setVisibility(View.GONE);
            viewHolder.tvPayTime.setVisibility(View.GONE);
            viewHolder.tvFu.setVisibility(View.GONE);
            viewHolder.tvSeeOrder.setText("查看预约单");
            viewHolder.layoutTop.setBackgroundColor(Color.parseColor("#f99800"));
            //时间差
            Date currentDate = new Date();
            Date cancelDate = DateUtil.getDate(info.getOrderDetailCreateDateStr());
            // A missing or unparseable creation time falls back to now, which gives the full
            // two-hour window.
            if (cancelDate == null)
                cancelDate = new Date();
            long current = currentDate.getTime();
            // The cancel window ends 7,200,000 ms (two hours) after the order detail was created.
            // Created at 10:00 and viewed at 11:15:30 leaves 2,670,000 ms: hour 0, minute
            // 2,670,000 / 60,000 = 44, and sec (2,670,000 − 2,640,000) / 1000 = 30.
            long cancel = cancelDate.getTime() + 2 * 60 * 60 * 1000;
            Log.d("liang", "current:" + current +" cancel:" +cancel);
            long differenceTime = cancel - current;//时间差
            // Once the window has passed, the countdown and the cancel button are hidden and the
            // method returns, while upload and phone stay visible.
            if (differenceTime <= 0) {
                viewHolder.tvHour.setVisibility(View.GONE);
                viewHolder.tvMinute.setVisibility(View.GONE);
                viewHolder.tvSec.setVisibility(View.GONE);
                viewHolder.tvCancel.setVisibility(View.GONE);
                return;
            }
            long hour, minute, sec;
            // No day split is needed here, because the difference never exceeds two hours unless
            // the creation time lies in the future.
            hour = differenceTime / 1000 / 60 / 60;
            minute = (differenceTime - (hour * 60 * 60 * 1000)) / 1000 / 60;
            sec = (differenceTime - ((hour * 60 + minute) * 60 * 1000)) / 1000;
            Log.d("liang", "hour:" + hour + " minute:" + minute + " sec:" +sec);
            viewHolder.tvHour.setText(hour + "");
            viewHolder.tvMinute.setText(minute + "");
            viewHolder.tvSec.setText(sec + "");

            viewHolder.tvHour.setTime(differenceTime, CountdownTextView.TYPE_HOUR);
            viewHolder.tvMinute.setTime(differenceTime, CountdownTextView.TYPE_MINUTE);
            viewHolder.tvSec.setTime(differenceTime, CountdownTextView.TYPE_SEC);
        }
        else {
            // All statuses other than 1 share this receipt mode, with a white header and the
            // state, pay time and extra label shown.
            viewHolder.tvHour.setVisibility(View.GONE);
            viewHolder.tvMinute.setVisibility(View.GONE);
            viewHolder.tvSec.setVisibility(View.GONE);
            viewHolder.tvUpload.setVisibility(View.GONE);
            viewHolder.tvCancel.setVisibility(View.GONE);
            viewHolder.ivPhone.setVisibility(View.GONE);
            viewHolder.tvState.setVisibility(View.VISIBLE);
            viewHolder.tvPayTime.setVisibility(View.VISIBLE);
            viewHolder.tvFu.setVisibility(View.VISIBLE);
            viewHolder.tvSeeOrder.setText("查看小票");
            viewHolder.layoutTop.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Caches one row's views so that recycling skips the findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout layoutTop;
        ImageView ivPhone;//电话
        TextView tvPickUpAddress;//揽货地址
        TextView tvGetDownAddress;//取箱地址
        TextView tvEndTime; //截止时间
        TextView tvContainerType;//箱型信息
        TextView tvContainerNum;//箱型数量
        TextView tvPrice; //快递费
        CountdownTextView tvHour;//小时
        CountdownTextView tvMinute;//分钟
        CountdownTextView tvSec;//秒
        TextView tvCompanyName;//公司名称
        TextView tvStartTime;
        TextView tvSeeOrder;//查看预约单
        TextView tvUpload;//上传小票
        TextView tvCancel;//取消
        TextView tvState; //状态
        TextView tvGetOrderTime;//接单时间
        TextView tvPayTime;
        TextView tvFu;
        ImageView ivArrow;
        TextView tvRemark;//备注
    }
}
