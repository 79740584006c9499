package com.ralvavia.vehicules.data;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

	/**
	 * Every persisted class must be listed here, because the helper builds its DAOs from the
	 * config file generated from this array.
	 */
	private static final Class<?>[] CLASSES = new Class[] {
			VehiculeDatabaseItem.class,
			PleinDatabaseItem.class,
			PreferenceDatabaseItem.class
	};

	/**
	 * If you have access to the contents of the android res/raw directory,
	 * then you can write to this file your configuration
	 */
	public static void main(String[] args) throws SQLException, IOException {
		writeConfigFile(new File("src/main/res/raw/ormlite_config.txt"), CLASSES);
	}
}
