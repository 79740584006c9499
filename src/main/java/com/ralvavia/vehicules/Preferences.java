/*
 * Wraps the default SharedPreferences of a Context and reads and writes the keys defined in
 * MyPreferences. Each getter supplies its own default when a key is absent. Writes go through an
 * editor and use commit, which is synchronous.
 */
package com.ralvavia.vehicules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvavia.vehicules.data.VehiculeDatabaseItem;

public final class Preferences {
    /**
     * Kept for the dialog shown by errorMessage.
     */
    private final Context mCurContext;
    private final SharedPreferences mPrefs;

	Preferences(Context parent) {
		mCurContext = parent;		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(parent);
	}

	public String getCurrentVehicule() {
		// "" is the value MyPreferences treats as no current vehicle.
		return mPrefs.getString(MyPreferences.CURRENT_VEHICULE, "");
	}
	
	public void setCurrentVehicule(VehiculeDatabaseItem vehicule) {
		setCurrentVehicule(""+vehicule.getIdentifiant());
	}
	
	public void setCurrentVehicule(String vId) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(MyPreferences.CURRENT_VEHICULE, vId);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	
	public String getCritereTri() {
		return mPrefs.getString(MyPreferences.PARAM_CRITERE_TRI_CLE, "");
	}
	
	public String getCritereOrdre() {
		// An absent key means ascending order.
		return mPrefs.getString(MyPreferences.PARAM_CRITERE_ORDRE_CLE, "asc");
	}
	
	  private void errorMessage(final String fChemin, final String fErreur) {
		  DialogSimple.show(mCurContext, null, fChemin, fErreur, "OK", "");
	  }
	  
	  public boolean useCustomImage() {
		  return mPrefs.getBoolean("taquin.use_custom_image", true);
	  }

	  public boolean isFirstRun() {
		  return mPrefs.getBoolean(MyPreferences.PARAM_FIRSTRUN, true);
	  }
	  
	  /**
	   * Writes the date sort key and clears the first-run flag in one commit, so both land
	   * together.
	   */
	  public void setupDefaults() {
		  mPrefs.edit()
				.putString(MyPreferences.PARAM_CRITERE_TRI_CLE, MyPreferences.PARAM_CRITERE_TRI_PAR_DATE)
				.putBoolean(MyPreferences.PARAM_FIRSTRUN, false)
				.commit();
	  }
}
