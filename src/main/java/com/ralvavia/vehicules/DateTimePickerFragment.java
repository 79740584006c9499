package com.ralvavia.vehicules;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DateTimePickerFragment extends DialogFragment {
    
	private Calendar dateEdit = null;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#setArguments(android.os.Bundle)
	 */
	@Override
	public final void setArguments(final Bundle args) {
		
		// Captures the Calendar passed under "heure" so onCreateDialog can start from it.
		dateEdit = (Calendar) args.get ("heure");
		super.setArguments(args);
	}

	/**
	 * The hosting activity must implement DateTimePickerDialog.OnDateTimeSetListener, or the cast
	 * below throws ClassCastException.
	 */
	@Override
    public final DateTimePickerDialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
		Calendar calendar = dateEdit == null ? Calendar.getInstance() : dateEdit;

        // Create a new instance of DateTimePickerDialog and return it
        return new DateTimePickerDialog(getActivity(), (DateTimePickerDialog.OnDateTimeSetListener) getActivity(), calendar.getTime(), true);
    }
}
