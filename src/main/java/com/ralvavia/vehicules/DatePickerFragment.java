/*
 * Dialog fragment that shows a date picker preset to the Calendar passed under the "heure"
 * argument, or to today, and reports the chosen date to the hosting activity.
 */
package com.ralvavia.vehicules;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

	private Calendar dateEdit = null;

	@Override
	public final void setArguments(final Bundle args) {

		dateEdit = (Calendar) args.get ("heure");
		super.setArguments(args);
	}

	@Override
	public final DatePickerDialog onCreateDialog(final Bundle savedInstanceState) {
		// Use the edited date, or today, as the default values for the picker
		Calendar calendar = dateEdit == null ? Calendar.getInstance() : dateEdit;

		// The hosting activity must implement OnDateSetListener, otherwise this cast throws
		// ClassCastException.
		return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}
}
