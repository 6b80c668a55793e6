/*
 * Shows a dialog with a date picker above a 24-hour time picker, both started from the given text.
 * The chosen moment is reported as text in the same pattern to the callback set through
 * setonClick. Text that does not parse, including null, starts the pickers at the current time
 * instead.
 */
package com.elsaro.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期+时间选择对话框，初始值和返回值格式均为 yyyy年MM月dd日 HH:mm
 */
public class DateTimePickDialogUtil {
	/**
	 * One formatter both parses the initial text and formats the result, so input and output
	 * always share the same pattern.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
	private Activity activity;
	private String initDateTime;
	private ICoallBack callBack;

	public interface ICoallBack {
		void onClickButton(String time);
	}

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void setonClick(ICoallBack callBack) {
		this.callBack = callBack;
	}

	public void show() {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(initDateTime));
		} catch (Exception e) {
			c.setTime(new Date());
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar.MONTH is zero-based, the same base DatePicker uses, so the month passes through
		// unchanged.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(layout);
		new AlertDialog.Builder(activity).setTitle("选择时间").setView(scroll)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar sel = Calendar.getInstance();
						// Seconds are zeroed and the pattern uses the 24-hour HH field, so picking
						// 2:05 pm yields 14:05 at the end of the text.
						sel.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						if (callBack != null) {
							callBack.onClickButton(format.format(sel.getTime()));
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
