/*
 * Stores preferences as key/value rows in an ORMLite table matched on the cle column, with typed
 * getters and setters converting values to and from text. Every read queries by key and takes the
 * first matching row. Every write first looks the row up through getPref, so createOrUpdate
 * rewrites it rather than adding a second row for the key. SQLException is caught and printed:
 * getters then return their default, an empty string or null, and setters return false. All
 * accessors are static; the singleton instance holds no state.
 */
package com.ralvavia.vehicules;

import com.ralvavia.vehicules.data.PreferenceDatabaseItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public final class DaoPreferences {
	/**
	 * Booleans are stored as "1" and "0"; getBool treats any other stored text as false.
	 */
	private static final String TRUE = "1";
	private static final String FALSE = "0";

	/**
	 * volatile lets the double-checked lock in getInstance hand a fully built instance to other
	 * threads.
	 */
	private static volatile DaoPreferences instance = null;

	private DaoPreferences() {  
	}

	public static DaoPreferences getInstance() {  
		if (instance == null) {
			synchronized (DaoPreferences.class) {
				if (instance == null) {
					instance = new DaoPreferences();
				}
			}
		}
		return instance;
	}  
	
	/**
	 * Returns the first row whose cle equals the key, or null when none exists or the query fails.
	 */
	public static PreferenceDatabaseItem getPref (String cle) {
		PreferenceDatabaseItem pref = null;
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			List<PreferenceDatabaseItem> queryList = preferencesDao.queryForEq("cle", cle);
			if (queryList != null && queryList.size() > 0) {
				pref = queryList.get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return pref;
	}
	
	public static boolean hasPref (String cle) {
		boolean ret = false;
		
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			List<PreferenceDatabaseItem> queryList = preferencesDao.queryForEq("cle", cle);
			if (queryList != null && queryList.size() > 0) {
				ret = true;
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static String getString (String cle) {
		// A missing key and a stored empty string both give "", so hasPref is what tells them
		// apart.
		String ret = "";
		
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			List<PreferenceDatabaseItem> queryList = preferencesDao.queryForEq("cle", cle);
			if (queryList != null && queryList.size() > 0) {
				PreferenceDatabaseItem preferenceDatabase = queryList.get(0);
				ret = preferenceDatabase.getValeur();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean setString (String cle, String val) {
		boolean ok = false;
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			// Reusing the existing row keeps its id, so createOrUpdate updates it; a fresh item is
			// inserted as a new row.
			PreferenceDatabaseItem pref = getPref(cle);
			if (pref == null) {
				pref = new PreferenceDatabaseItem();
			}
			pref.setCle(cle);
			pref.setValeur(val);
			preferencesDao.createOrUpdate(pref);
			ok = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	public static long getLong (String cle, long def) {
		long ret = def;
		
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			List<PreferenceDatabaseItem> queryList = preferencesDao.queryForEq("cle", cle);
			if (queryList != null && queryList.size() > 0) {
				PreferenceDatabaseItem preferenceDatabase = queryList.get(0);
				// Only SQLException is caught, so a stored value that is not a valid long throws
				// NumberFormatException to the caller.
				ret = Long.parseLong(preferenceDatabase.getValeur());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean setLong (String cle, long val) {
		boolean ok = false;
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			PreferenceDatabaseItem pref = getPref(cle);
			if (pref == null) {
				pref = new PreferenceDatabaseItem();
			}
			pref.setCle(cle);
			// Stored as decimal text, e.g. 42 becomes "42" and -7 becomes "-7", the form getLong
			// parses back.
			pref.setValeur(val+"");
			preferencesDao.createOrUpdate(pref);
			ok = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	public static int getInt (String cle, int def) {
		int ret = def;
		
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			List<PreferenceDatabaseItem> queryList = preferencesDao.queryForEq("cle", cle);
			if (queryList != null && queryList.size() > 0) {
				PreferenceDatabaseItem preferenceDatabase = queryList.get(0);
				// A value written by setLong outside int range, such as 3000000000, fails here
				// with NumberFormatException.
				ret = Integer.parseInt(preferenceDatabase.getValeur());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean setInt (String cle, int val) {
		boolean ok = false;
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			PreferenceDatabaseItem pref = getPref(cle);
			if (pref == null) {
				pref = new PreferenceDatabaseItem();
			}
			pref.setCle(cle);
			pref.setValeur(val+"");
			preferencesDao.createOrUpdate(pref);
			ok = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	public static float getFloat (String cle, float def) {
		float ret = def;
		
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			List<PreferenceDatabaseItem> queryList = preferencesDao.queryForEq("cle", cle);
			if (queryList != null && queryList.size() > 0) {
				PreferenceDatabaseItem preferenceDatabase = queryList.get(0);
				ret = Float.parseFloat(preferenceDatabase.getValeur());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean setFloat (String cle, float val) {
		boolean ok = false;
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			PreferenceDatabaseItem pref = getPref(cle);
			if (pref == null) {
				pref = new PreferenceDatabaseItem();
			}
			pref.setCle(cle);
			// Float concatenation uses Float.toString, which ignores locale, so 1.5f becomes "1.5"
			// and parseFloat reads it back exactly.
			pref.setValeur(val+"");
			preferencesDao.createOrUpdate(pref);
			ok = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	public static boolean getBool (String cle, boolean def) {
		boolean ret = def;
		
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			List<PreferenceDatabaseItem> queryList = preferencesDao.queryForEq("cle", cle);
			if (queryList != null && queryList.size() > 0) {
				PreferenceDatabaseItem preferenceDatabase = queryList.get(0);
				ret = TRUE.equals(preferenceDatabase.getValeur());
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean setBool (String cle, boolean val) {
		boolean ok = false;
		try {
			Dao<PreferenceDatabaseItem, Integer> preferencesDao = MyApplication.getApp().getHelper().getPreferenceDao();
			PreferenceDatabaseItem pref = getPref(cle);
			if (pref == null) {
				pref = new PreferenceDatabaseItem();
			}
			pref.setCle(cle);
			// Only these two strings are written, so any value stored here reads back unchanged
			// through getBool.
			if (val) {
				pref.setValeur(TRUE);
			} else {
				pref.setValeur(FALSE);
			}
			preferencesDao.createOrUpdate(pref);
			ok = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ok;
	}
}
