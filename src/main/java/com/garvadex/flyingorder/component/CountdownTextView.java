package com.garvadex.flyingorder.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 计时组件
 */
public class CountdownTextView extends TextView {
	
	// 秒
	public static final int TYPE_SEC = 1000;
	// 分钟
	public static final int TYPE_MINUTE = 60 * 1000;
	// 小时
	public static final int TYPE_HOUR = 60 * TYPE_MINUTE;
	
	// 时间
	private long time;
	
	// 类型
	private int type;
	
	private CountDownTimer timer;

	public CountdownTextView(Context context) {
		super(context, null);
	}

	public CountdownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * time is the total duration in milliseconds and type is the tick interval, one of the TYPE_
	 * constants. Counting starts at once.
	 */
	public void setTime(long time, int type) {
		this.time = time;
		this.type = type;
		start();
	}
	
	public void start() {
		// a rebound row must not keep its old timer
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(time, type) {
			
			// the first tick comes at once, while the number the caller set is still right
			private boolean first = true;
			
			@Override
			public void onTick(long millisUntilFinished) {
				if (first) {
					first = false;
					return;
				}
				// Counts from the text on display, not from millisUntilFinished, so the starting
				// number must be set first.
				String str = CountdownTextView.this.getText().toString();
				// A leading minus sign is removed only for the check, so negative text still counts
				// down. Other text, and empty text, is left unchanged.
				if(isNumeric(str.replaceFirst("^-", ""))) {
					int sec = Integer.parseInt(str);
					sec--;
					// Seconds and minutes wrap, so 0 becomes 59. Hours go negative, so 0 becomes
					// -1.
					if(sec < 0 && (type == TYPE_SEC || type == TYPE_MINUTE)) {
						sec = 59;
					}
					CountdownTextView.this.setText(sec + "");
				}
			}
			
			@Override
			public void onFinish() {
				
			}
		};
		timer.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// a view that has left its window must not keep counting, nor be kept by its timer
		if (timer != null) {
			timer.cancel();
		}
	}
	
	public boolean isNumeric(String str) { 
	   Pattern pattern = Pattern.compile("[0-9]+"); 
	   Matcher isNum = pattern.matcher(str);
	   return isNum.matches();
	} 
}
