/*
 * Binds paid orders from a replaceable list into item_money rows, filling nine text fields per
 * row. setData swaps in the caller's list and redraws, and getCount, getItem and getView all read
 * that one list, so a row's position indexes straight into it. Inflated rows are reused, with
 * their TextViews cached in a ViewHolder stored in the row's tag.
 */
package com.garvadex.flyingorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.bean.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包：已支付的单子
 */
public class ItemMoneyAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before any setData.
     */
    private List<OrderInfo> list = new ArrayList<>();
    private Context context;

    public ItemMoneyAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so it must not be null, because getCount
     * calls size() on it. Later edits to the list only show after another notifyDataSetChanged.
     */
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
        // The id is just the position, so ids don't follow an order when setData brings a new
        // list.
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row inflates the layout and looks up all nine TextViews once, and recycled rows
        // get them back from the tag without searching again.
        if (convertView == null) {
            // With a null parent the inflated root's XML layout params are dropped, which is the
            // lint warning suppressed above.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_money, null);
            viewHolder = new ViewHolder();
            viewHolder.tvPickUpAddress = (TextView) convertView.findViewById(R.id.tvPickUpAddress);
            viewHolder.tvGetDownAddress = (TextView) convertView.findViewById(R.id.tvGetDownAddress);
            viewHolder.tvContainerType = (TextView) convertView.findViewById(R.id.tvContainerType);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
            viewHolder.tvOrderDetailCreateDateStr = (TextView) convertView.findViewById(R.id.tvOrderDetailCreateDateStr);
            viewHolder.tvPayTime = (TextView) convertView.findViewById(R.id.tvPayTime);
            viewHolder.tvPayMark = (TextView) convertView.findViewById(R.id.tvPayMark);
            viewHolder.tvMark = (TextView) convertView.findViewById(R.id.tvMark);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderInfo info = (OrderInfo) getItem(position);
        viewHolder.tvPickUpAddress.setText(info.getPickUpAddressName());//揽货地址
        viewHolder.tvGetDownAddress.setText(info.getGetDownAddressName());//取箱地址
        viewHolder.tvContainerType.setText(info.getContainerTypeName());//箱型信息
        // The price is built by concatenation, so a cost of 350 shows as "￥350".
        viewHolder.tvPrice.setText("￥" + info.getOrderDetailDeliveryCost());//运费
        viewHolder.tvCompanyName.setText(info.getCompanyShortName());//公司简称
        viewHolder.tvOrderDetailCreateDateStr.setText(info.getOrderDetailCreateDateStr());//接单时间
        viewHolder.tvPayTime.setText(info.getPayDateStr());//支付时间
        viewHolder.tvPayMark.setText(info.getPayStatusName());//支付状态
        viewHolder.tvMark.setText(info.getDemand());//备注
        return convertView;
    }

    /**
     * An inner class holding one row's TextViews, so getView can rebind a recycled row without
     * calling findViewById.
     */
    class ViewHolder {
        TextView tvPickUpAddress;//揽货地址
        TextView tvGetDownAddress;//取箱地址
        TextView tvContainerType;//箱型信息
        TextView tvPrice;//运费
        TextView tvCompanyName;//公司名称
        TextView tvOrderDetailCreateDateStr;//接单时间
        TextView tvPayTime;//支付时间
        TextView tvPayMark;//支付状态
        TextView tvMark;//备注
    }
}
