package com.ralvavia.vehicules;

import android.app.Application;
import android.content.Context;

import com.ralvavia.vehicules.data.MyDbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class MyApplication extends Application {
	/**
	 * Both are null until onCreate runs.
	 */
	private static Context context;
	private static MyApplication myApp;

	// Free ? Default : Yes
	private static boolean isFree = true;
	
	private MyDbHelper databaseHelper = null;

	/*
	 * Récupération du contexte de l'application
	 */
	public static Context getContext() {
		return context;
	}

	public static MyApplication getApp() {
		return myApp;
	}

	public static boolean isToolsEnabled() {
		return Const.ENABLE_TOOLS;
	}

	public static boolean isBackupEnabled() {
		return Const.ENABLE_BACKUP;
	}

	/**
	 * Static and not persisted here, so it goes back to true each time the process starts.
	 */
	public static boolean isFree() {
		return isFree;
	}

	public static void setFree(boolean isFree) {
		MyApplication.isFree = isFree;
	}

	/*
	 * Récupération de l'instance d'accés à la base de données
	 */
	public final MyDbHelper getHelper() {
		// Obtained through OpenHelperManager on first use, then reused.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, MyDbHelper.class);
		}
		return databaseHelper;
	}

	/*
	 * Méthode appelée lors de la création de l'application
	 */
	@Override
	public final void onCreate() {
		super.onCreate();

		// Création de la base de données si elle n'existe pas
		MyDbHelper db = getHelper();
		// Forces the database to be created or upgraded at startup rather than at the first query.
		db.getWritableDatabase();

		// Renseignement du contexte de l'application
		context = getApplicationContext();

		// DaoPreferences reaches the database through getApp(), so this must be assigned before
		// checkDefaults runs.
		myApp = this;

		// Valeurs par défaut des préférences au premier lancement
		MyPreferences.checkDefaults();
        
	}
}
