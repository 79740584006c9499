/*
 * Collects writable external storage as two parallel lists, display labels and paths, filled
 * together by add so index i matches in both; determineStorageOptions must run before getCount,
 * getLabels or getPaths return anything.
 */
package com.ralvavia.mylib;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Liste des stockages externes accessibles en écriture :
 * le stockage principal s'il est monté, puis chaque dossier de SECONDARY_STORAGE.
 */
public class StorageOptions {

	private final List<String> labels = new ArrayList<String>();
	private final List<String> paths = new ArrayList<String>();

	public final void determineStorageOptions() {
		// Clearing first lets repeated calls rebuild the lists rather than append duplicates.
		labels.clear();
		paths.clear();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			add("Stockage principal", Environment.getExternalStorageDirectory());
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String path : secondary.split(":")) {
				File dir = new File(path);
				// Splitting "a::b" yields an empty piece, which is skipped here along with missing
				// or read-only directories.
				if (path.length() != 0 && dir.isDirectory() && dir.canWrite()) {
					add(dir.getName(), dir);
				}
			}
		}
	}

	private void add(String label, File dir) {
		labels.add(label + " (" + dir.getPath() + ")");
		paths.add(dir.getPath());
	}

	public final int getCount() {
		return paths.size();
	}

	public final String getLabels(int i) {
		return labels.get(i);
	}

	public final String getPaths(int i) {
		return paths.get(i);
	}
}
