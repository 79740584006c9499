package com.ralvavia.mylib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.ralvavia.vehicules.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Journal des modifications de l'application (res/raw/changelog).
 * Le texte liste les versions de la plus récente à la plus ancienne :
 * une ligne "$ version" ouvre chaque version, les lignes suivantes sont ses nouveautés.
 */
public class ChangeLog {

	private static final String VERSION_KEY = "changelog.lastVersion";

	private final Context context;
	private final String lastVersion;
	private final String thisVersion;

	public ChangeLog(Context contextParam) {
		context = contextParam;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		lastVersion = prefs.getString(VERSION_KEY, "");
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		thisVersion = version;
		prefs.edit().putString(VERSION_KEY, thisVersion).commit();
	}

	/**
	 * @return vrai au premier lancement de cette version (installation comprise)
	 */
	public final boolean firstRun() {
		return !lastVersion.equals(thisVersion);
	}

	/**
	 * @return les nouveautés des versions postérieures à la dernière lancée
	 */
	public final AlertDialog getLogDialog() {
		return getDialog(false);
	}

	/**
	 * @return toutes les nouveautés
	 */
	public final AlertDialog getFullLogDialog() {
		return getDialog(true);
	}

	private AlertDialog getDialog(boolean full) {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.changelog_title)
				.setMessage(getLog(full))
				.setPositiveButton(R.string.ok, null)
				.create();
	}

	private String getLog(boolean full) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.changelog), "UTF-8"))) {
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("$")) {
					String version = line.substring(1).trim();
					if (!full && version.equals(lastVersion)) {
						break;
					}
					sb.append(sb.length() == 0 ? "" : "\n").append("Version ").append(version).append('\n');
				} else if (line.length() != 0) {
					sb.append("• ").append(line).append('\n');
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
