/*
 * Routes each preference read and write to one of two stores, chosen by the static flag
 * useAndroidPrefs: a Preferences wrapper over the Android default shared preferences when the flag
 * is true, or DaoPreferences when it is false. The current-vehicle getter turns the stored
 * identifier into a VehiculeDatabaseItem through the application's database helper. checkDefaults
 * asks isFirstRun whether setupDefaults should run. setupDefaults writes the date sort key and
 * sets the first-run flag to false, so the defaults are written once per store.
 */
package com.ralvavia.vehicules;

import com.ralvavia.vehicules.data.VehiculeDatabaseItem;

public final class MyPreferences {
    public static final String CURRENT_VEHICULE = "params.currentVehicule";
	public static final String PARAM_CRITERE_TRI_CLE = "params.pleins_sort";
	public static final String PARAM_CRITERE_TRI_PAR_DIST = "dist";
	public static final String PARAM_CRITERE_TRI_PAR_PRIX = "prix";
	public static final String PARAM_CRITERE_TRI_PAR_VOL = "vol";
	public static final String PARAM_CRITERE_TRI_PAR_KM = "km";
	public static final String PARAM_CRITERE_TRI_PAR_CONSO = "conso";
	public static final String PARAM_CRITERE_TRI_PAR_DATE = "plein_date";
	public static final String PARAM_CRITERE_TRI_PAR_PPL = "ppl";
	public static final String PARAM_CRITERE_ORDRE_CLE = "params.pleins_order";
	
	public static final String PARAM_FIRSTRUN = "params.first_run";
	
	/**
	 * Selects the backing store for every method below. It is private and never reassigned here,
	 * so the shared-preferences branch is the one taken.
	 */
	private static boolean useAndroidPrefs = true;
	
	private MyPreferences() {
		
	}

	/**
	 * Returns null when the stored identifier is empty. The Android branch gets "" as its default
	 * from Preferences. Otherwise the helper looks the vehicle up by that identifier.
	 */
	public static VehiculeDatabaseItem getCurrentVehicule() {
		String vId = null;
		VehiculeDatabaseItem v = null;
		
		if (useAndroidPrefs) {
			Preferences p = new Preferences(MyApplication.getContext());
			vId = p.getCurrentVehicule();
		} else {
			vId = DaoPreferences.getString(CURRENT_VEHICULE);
			// Returns early with null; the length test below would give the same result.
			if (vId.length() == 0)
				return v;
		}
		if (vId.length() != 0) {
			MyApplication a = MyApplication.getApp();
			v = a.getHelper().getVehiculeByID(vId);
		}
		return v;
	}
	
	/**
	 * Stores the identifier in string form, which is the form getCurrentVehicule passes to
	 * getVehiculeByID.
	 */
	public static void setCurrentVehicule(VehiculeDatabaseItem vehicule) {
		if (useAndroidPrefs) {
			Preferences p = new Preferences(MyApplication.getContext());
			p.setCurrentVehicule(vehicule);	
		} else {
			DaoPreferences.setString(CURRENT_VEHICULE, ""+vehicule.getIdentifiant());
		}
	}
	
	public static void setCurrentVehicule(String vId) {
		if (useAndroidPrefs) {
			Preferences p = new Preferences(MyApplication.getContext());
			p.setCurrentVehicule(vId);	
		} else {
			DaoPreferences.setString(CURRENT_VEHICULE, vId);
		}
	}
	
	public static String getCritereTri() {
		String c;
		
		if (useAndroidPrefs) {
			Preferences p = new Preferences(MyApplication.getContext());
			c = p.getCritereTri();
		} else {
			c = DaoPreferences.getString(PARAM_CRITERE_TRI_CLE);
		}
		return c;
	}

	public static String getCritereOrdre() {
		String o;
		
		if (useAndroidPrefs) {
			Preferences p = new Preferences(MyApplication.getContext());
			o = p.getCritereOrdre();
		} else {
			o = DaoPreferences.getString(PARAM_CRITERE_ORDRE_CLE);
		}
		return o;
	}
	
	public static boolean isFirstRun() {
		boolean b;
		
		if (useAndroidPrefs) {
			Preferences p = new Preferences(MyApplication.getContext());
			b = p.isFirstRun();
		} else {
			// Defaults to true when the key is absent, so an empty store counts as a first run.
			b = DaoPreferences.getBool(PARAM_FIRSTRUN, true);
		}
		return b;
	}
	
	public static void setupDefaults() {
		if (useAndroidPrefs) {
			Preferences p = new Preferences(MyApplication.getContext());
			p.setupDefaults();
		} else {
			DaoPreferences.setString(PARAM_CRITERE_TRI_CLE, PARAM_CRITERE_TRI_PAR_DATE);
			DaoPreferences.setBool(PARAM_FIRSTRUN, false);
		}
	}
	
	/**
	 * setupDefaults sets the flag to false, so after the first call this does nothing.
	 */
	public static void checkDefaults() {
		if (isFirstRun()) {
			setupDefaults();
		}
	}
}
