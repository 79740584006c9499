/*
 * Alert dialog that stacks a DatePicker above a TimePicker, both preset from a Date, and passes
 * the chosen values to an OnDateTimeSetListener when OK is pressed; Cancel only dismisses it.
 */
package com.ralvavia.vehicules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Boite de dialogue de saisie d'une date et d'une heure.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		/**
		 * monthOfYear is zero-based as in Calendar and DatePicker, so March arrives as 2.
		 */
		void onDateTimeSet(DatePicker datePickerView, TimePicker timePickerView, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
	}

	private final OnDateTimeSetListener listener;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DateTimePickerDialog(Context context, OnDateTimeSetListener listenerParam, Date date, boolean is24Hour) {
		super(context);
		listener = listenerParam;
		// Calendar splits the Date into fields in the default time zone; for a Date at 14:05 local
		// time the time picker gets hour 14 and minute 5.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		datePicker = new DatePicker(context);
		datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(is24Hour);
		timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(cal.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			// Clearing focus commits any value still being typed into a picker's text field before
			// it is read.
			datePicker.clearFocus();
			timePicker.clearFocus();
			listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
		}
	}
}
