/*
 * Reads values typed into form fields of a view tree and converts them to strings, Calendars and
 * numbers. Dates and times are parsed with the default locale's SHORT formats and numbers with its
 * NumberFormat, so text must match what that locale displays. The retrieve methods catch and print
 * failures, returning "" for strings, null for Calendars and 0 for numbers.
 */
package com.ralvavia.vehicules;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *
 * Classe utilitaire pour récupérer les valeurs d'un formulaire.
 *
 */
public final class FormUtils {

	private FormUtils() {};

	/**
	 * Récupération d'une chaine de caractères saisie dans un champ texte
	 * @param id Id du champ dont la valeur est à récupérer
	 * @return La valeur récupérée. Chaine vide en cas d'erreur
	 */
	public static String retrieveStringValue(View currentView, int id) {
		// Any exception, such as a missing view or one that is not an EditText, leaves the result
		// empty.
		String val = "";
		try {
			EditText editTxt = (EditText) currentView.findViewById(id);

			val = editTxt.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	public static Calendar retrieveDateValue(View currentView, int idDate, int idHeure) {
		Calendar cal = null;
		try {
			TextView txtDate = (TextView) currentView.findViewById(idDate);
			TextView txtHeure = (TextView) currentView.findViewById(idHeure);

			cal = Calendar.getInstance();
			// Date and time texts are joined with one space to match the combined SHORT date-time
			// format.
			String inputDateTime = txtDate.getText().toString() + " " + txtHeure.getText().toString();
			DateFormat df = DateFormat.getDateTimeInstance(
			        DateFormat.SHORT, DateFormat.SHORT);
			cal.setTime(df.parse(inputDateTime));

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure null is returned, not the partly set Calendar.
			cal = null;
		}
		return cal;
	}

	public static Calendar retrieveDateTimeValue(View currentView, int idDateHeure) {
		Calendar cal = null;
		try {
			TextView txtDateHeure = (TextView) currentView.findViewById(idDateHeure);

			cal = Calendar.getInstance();
			String inputDateTime = txtDateHeure.getText().toString();
			// même format que l'affichage : date SHORT + " " + heure SHORT
			DateFormat df = new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT)).toPattern()
					+ " " + ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toPattern());
			cal.setTime(df.parse(inputDateTime));

		} catch (Exception e) {
			e.printStackTrace();
			cal = null;
		}
		return cal;
	}

	public static Calendar retrieveDateValue(View currentView, int idDate) {
		Calendar cal = null;
		try {
			TextView txtDateHeure = (TextView) currentView.findViewById(idDate);

			cal = Calendar.getInstance();
			String inputDate = txtDateHeure.getText().toString();
			DateFormat df = DateFormat.getDateInstance(
			        DateFormat.SHORT);
			cal.setTime(df.parse(inputDate));

		} catch (Exception e) {
			e.printStackTrace();
			cal = null;
		}
		return cal;
	}

	public static Calendar retrieveDateValue(View itemView) {
		Calendar cal = null;
		try {
			// Parses the given view itself; a view that is not a TextView ends in null.
			TextView txtDateHeure = (TextView) itemView;

			cal = Calendar.getInstance();
			String inputDate = txtDateHeure.getText().toString();
			DateFormat df = DateFormat.getDateInstance(
			        DateFormat.SHORT);
			cal.setTime(df.parse(inputDate));

		} catch (Exception e) {
			e.printStackTrace();
			cal = null;
		}
		return cal;
	}

	/**
	 * Récupération d'une valeur numérique saisie dans un champ texte
	 * @param id Id du champ dont la valeur est à récupérer
	 * @return La valeur récupérée. 0 en cas d'erreur ou si le champ est vide
	 */
	public static float retrieveFloatValue(View currentView, int id) {
		float val = 0;
		try {
			EditText editTxt = (EditText) currentView.findViewById(id);

			String inputVal = editTxt.getText().toString();
			// Swaps '.' for the locale decimal separator, so "3.5" becomes "3,5" in a comma locale
			// and parses as 3.5.
			inputVal = inputVal.replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator());
			if (inputVal.length() != 0) {
				val = getFloatValue(inputVal);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	public static boolean isFieldEmpty(View v, int idEditText) {
		EditText editTxt = (EditText) v.findViewById(idEditText);
		// Unlike the retrieve methods this catches nothing, so an unknown id throws
		// NullPointerException.
		return editTxt.getText().length() == 0;
	}


	public static float getFloatValue(String v) {
		float val = 0;

		NumberFormat nf = NumberFormat.getInstance();

		// Empty text returns 0 without parsing; parse reads the longest valid prefix, so "12abc"
		// gives 12 while "abc" gives 0.
		if (v.length() != 0) {
			try {
				val = nf.parse(v).floatValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return val;

	}

	public static long getLongValue(String v) {
		long val = 0;

		NumberFormat nf = NumberFormat.getInstance();

		if (v.length() != 0) {
			try {
				// longValue truncates, so "3.9" in a dot-decimal locale gives 3.
				val = nf.parse(v).longValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return val;

	}


}
