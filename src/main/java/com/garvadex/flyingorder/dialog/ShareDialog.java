/*
 * Shows a grid of five share targets built from three parallel arrays. A tap sends the title,
 * content and url as a plain-text ACTION_SEND aimed at the chosen app's package. If that app isn't
 * installed, startActivity throws ActivityNotFoundException and a toast names the missing target
 * instead. The dialog closes after any target tap, and the cancel button only closes it.
 */
package com.garvadex.flyingorder.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.garvadex.flyingorder.R;
import com.garvadex.flyingorder.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享：用系统的文本分享发给对应平台的客户端
 */
public class ShareDialog extends Dialog {
	/**
	 * NAMES, ICONS and PACKAGES are matched by index, and the grid position is used directly as
	 * that index, so the three arrays must keep the same length and order. The first two entries
	 * share one package.
	 */
	private static final int[] NAMES = { R.string.share_wechat, R.string.share_wechat_moments,
			R.string.share_qq, R.string.share_zone, R.string.share_sina };
	private static final int[] ICONS = { R.drawable.share_friend, R.drawable.share_friends,
			R.drawable.share_qq, R.drawable.share_zone, R.drawable.share_sina };
	private static final String[] PACKAGES = { "com.tencent.mm", "com.tencent.mm",
			"com.tencent.mobileqq", "com.qzone", "com.sina.weibo" };

	private final Context context;
	private final String title;
	private final String content;
	private final String url;

	public ShareDialog(Context context, String title, String content, String imgUrl, String url) {
		super(context);
		this.context = context;
		this.title = title;
		this.content = content;
		this.url = url;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);

		// Each map's "icon" and "name" keys are what SimpleAdapter binds to ivShareIcon and
		// tvShareName in item_gridview_share.
		List<Map<String, Object>> items = new ArrayList<>();
		for (int i = 0; i < NAMES.length; i++) {
			Map<String, Object> item = new HashMap<>();
			item.put("icon", ICONS[i]);
			item.put("name", context.getString(NAMES[i]));
			items.add(item);
		}
		GridView gvShare = (GridView) findViewById(R.id.gvShare);
		gvShare.setAdapter(new SimpleAdapter(context, items, R.layout.item_gridview_share,
				new String[] { "icon", "name" }, new int[] { R.id.ivShareIcon, R.id.tvShareName }));
		gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				share(position);
			}
		});
		findViewById(R.id.btnShareCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void share(int position) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Content and url are joined by one space, so content "A" and url "B" give "A B".
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		// Naming the package sends straight to that one app instead of opening the system chooser.
		intent.setPackage(PACKAGES[position]);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CommonUtils.toast(context, "未安装" + context.getString(NAMES[position]));
		}
		dismiss();
	}
}
