/*
 * Builds a dialog with a date picker and, unless dateOnly is set, a 24-hour time picker, both
 * seeded from initialMillis. On OK it writes the choices back into that same Calendar and passes
 * its millis to the listener. Call setOnDateTimeSetListener before OK can be pressed.
 */
package com.brivelor.ibb.customview.datedialog;

import java.util.Calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

/** 选择日期(及时间)的对话框, dateOnly 为 true 时只选日期 */
public class DateTimePickerDialog extends AlertDialog {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private OnDateTimeSetListener mListener;

	public DateTimePickerDialog(Context context, long initialMillis, boolean dateOnly) {
		super(context);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(initialMillis);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		// Calendar and DatePicker both count months from 0, so no adjustment is needed.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		box.addView(datePicker);
		final TimePicker timePicker = dateOnly ? null : new TimePicker(context);
		if (timePicker != null) {
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			box.addView(timePicker);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(box);
		setView(scroll);
		setTitle(dateOnly ? "选择日期" : "选择日期和时间");
		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// In date-only mode the hour, minute, seconds and millis keep their initial
				// values.
				cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				if (timePicker != null) {
					cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					cal.set(Calendar.SECOND, 0);
				}
				mListener.OnDateTimeSet(DateTimePickerDialog.this, cal.getTimeInMillis());
			}
		});
		// A null listener makes Cancel only dismiss the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}
}
