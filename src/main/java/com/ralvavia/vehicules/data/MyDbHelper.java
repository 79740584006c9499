/*
 * Opens the SQLite database through ORMLite and gathers the app's reads, deletes and CSV export
 * for the vehicle, refuel and preference tables. Each table is reached through a DAO that is
 * created on first use and then kept in a field, so every query reuses it. List, count and name
 * reads print SQL errors and return null or zero. The by-id and first-vehicle lookups rethrow them
 * as unchecked exceptions. Deletes run inside a transaction, and the export writes vehicles first,
 * then their refuels, into two CSV files in one folder.
 */
package com.ralvavia.vehicules.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvavia.vehicules.MyApplication;
import com.ralvavia.vehicules.MyPreferences;
import com.ralvavia.vehicules.ParamSave;
import com.ralvavia.vehicules.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

public class MyDbHelper extends OrmLiteSqliteOpenHelper {

	//	 name of the database file
	private static final String DATABASE_NAME = "dbpersist.db";
	//	 any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 19;

	// the DAO objects we use to access the tables
	private Dao<VehiculeDatabaseItem, Integer> vehiculeDao = null;
	private Dao<PleinDatabaseItem, Integer> pleinDao = null;
	private Dao<PreferenceDatabaseItem, Integer> prefDao = null;

	public MyDbHelper(Context context) {
		// Passes the generated table config from res/raw, so ORMLite can build the DAOs from that
		// file instead of scanning the entity annotations.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	/**
	 * this is called when the database is first created. 
	 * Usually you should call createTable statements here to create the tables that will store your data.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db, ConnectionSource source) {
		try {
			Log.i(MyDbHelper.class.getName(), "onCreate");
			// Creates the tables on the helper's own connectionSource field; the source argument
			// is not read. A failure becomes an unchecked exception, so opening the database fails
			// rather than going on with missing tables.
			TableUtils.createTable(connectionSource, VehiculeDatabaseItem.class);
			TableUtils.createTable(connectionSource, PleinDatabaseItem.class);
			TableUtils.createTable(connectionSource, PreferenceDatabaseItem.class);
		} catch (SQLException e) {
			Log.e(MyDbHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * this is called when your application is upgraded and it has a higher version number. 
	 * This allows you to adjust the various data to match the new version number.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
		try {
			Log.i(MyDbHelper.class.getName(), "onUpgrade");
			// Any version change drops all three tables, so stored vehicles, refuels and
			// preferences are lost and onCreate rebuilds them empty. The true flag makes ORMLite
			// ignore errors for a table that doesn't exist.
			TableUtils.dropTable(connectionSource, VehiculeDatabaseItem.class, true);
			TableUtils.dropTable(connectionSource, PleinDatabaseItem.class, true);
			TableUtils.dropTable(connectionSource, PreferenceDatabaseItem.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(MyDbHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	public final Dao<VehiculeDatabaseItem, Integer> getVehiculeDao() throws SQLException {
		// Built on the first call and cached in the field, so later calls reuse one DAO; the two
		// other getters follow the same pattern.
		if (vehiculeDao == null) {
			vehiculeDao = this.getDao(VehiculeDatabaseItem.class);
		}
		return vehiculeDao;
	}

	public final Dao<PleinDatabaseItem, Integer> getPleinDao() throws SQLException {
		if (pleinDao == null) {
			pleinDao = this.getDao(PleinDatabaseItem.class);
		}
		return pleinDao;
	}

	public final Dao<PreferenceDatabaseItem, Integer> getPreferenceDao() throws SQLException {
		if (prefDao == null) {
			prefDao = this.getDao(PreferenceDatabaseItem.class);
		}
		return prefDao;
	}

	/*
	 * initialisation de la base avec 10 véhicules
	 */
	private void initData() {
		// Creates ten vehicles with generated values. An insert that doesn't report exactly one
		// row, or an SQL error, aborts with an unchecked exception, and rows already inserted stay
		// in place because no transaction is used.
		for (int x=0; x<10;x++) {
			try {
				VehiculeDatabaseItem vehicule = new VehiculeDatabaseItem();
				Dao<VehiculeDatabaseItem, Integer> dao = this.getVehiculeDao();
				vehicule.setFakeValues();
				if (dao.create(vehicule) != 1) {
					throw new RuntimeException("Impossible de créer le véhicule " + x);
				}
				// The purchase-date calendar is advanced in place for each refuel; setDate copies
				// its millis, so every refuel keeps its own timestamp.
				Calendar c = vehicule.getDateAchat();
				float kmCumul = vehicule.getKmAchat();
				// Math.random() * 30 truncates to 0..29, so each vehicle gets between 20 and 49
				// refuels.
				int nbPleins = (int) (Math.random() * 30) + 20;
				for (int y=0; y<nbPleins; y++) {
					PleinDatabaseItem plein = new PleinDatabaseItem();
					Dao<PleinDatabaseItem, Integer> daoPleins = this.getPleinDao();
					// Each refuel is dated one day, one hour and 17 minutes after the previous
					// one.
					c.add(Calendar.DAY_OF_MONTH, 1);
					c.add(Calendar.HOUR, 1);
					c.add(Calendar.MINUTE, 17);
    				// Distance is random in [0, 1200). Only its whole part is added to the
    				// odometer, so km stays a whole total, while setDistance keeps one decimal of
    				// the fraction.
    				float km = (float)(Math.random() * 1200.00f);
    				kmCumul += (int) km;
    				plein.setVehicule(vehicule);
    				plein.setDistance(km);
    				plein.setKm((long)kmCumul);
    				// The rate 8 - random * 3 lies in (5, 8] litres per 100 km: for 500 km the
    				// volume falls between 25 and 40 litres.
    				float vol = (float) (km / 100.00f * (8.00f - (Math.random() * 3.00f)));
    				plein.setVolume(vol);
    				// The price per litre lies in [1.30, 1.90), and the stored price is the volume
    				// times that rate.
    				float prixAL = (float) (1.30 + (Math.random() * 0.60));
    				plein.setPrix(vol * prixAL);
    				plein.setDate(c);
    				if (daoPleins.create(plein) != 1 ) {
    					throw new RuntimeException("Impossible de créer le plein " + y + " pour le véhicule " + x);
    				}
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/*
	 * extraction des données des véhicules
	 */
	public final List<VehiculeDatabaseItem> getVehiculeData() {
		// Returns vehicles sorted by name ascending, or null when the query fails; the CSV export
		// treats that null as a read failure.
		List<VehiculeDatabaseItem> list = null;
		try {
			QueryBuilder<VehiculeDatabaseItem, Integer> queryBuilder = getVehiculeDao().queryBuilder();
			queryBuilder.orderBy("nom", true);
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * nombre de véhicules dans la base
	 */
	public final long getVehiculeCount() {
		// Returns zero both for an empty table and after an SQL error.
		long count = 0;
		try {
			count = getVehiculeDao().countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public final String[] getVehiculeList() {
		String[] vList = null;
		try {
			// build our query
			QueryBuilder<VehiculeDatabaseItem, Integer> queryBuilder = getVehiculeDao().queryBuilder();
			queryBuilder.orderBy("nom", true);
			// now prepare it to send it to the db
			PreparedQuery<VehiculeDatabaseItem> pq = queryBuilder.prepare();
			// Copies the names, in name order, into an array sized to the result. An empty table
			// gives an empty array and an SQL error gives null.
			List<VehiculeDatabaseItem> lst = getVehiculeDao().query(pq);
			vList = new String[lst.size()];
			int x=0;
			for (VehiculeDatabaseItem v : lst) {
				vList[x++] = v.getNom();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return vList;
	}

	/*
	 * extraction des données de consommation
	 */
	public final List<PleinDatabaseItem> getPleinData(String vehiculeId, String tri, String ordre) {
		List<PleinDatabaseItem> list = null;
		try {
			QueryBuilder<PleinDatabaseItem, Integer> queryBuilder = getPleinDao().queryBuilder();
			// Filters on the vehicle id string. A sort value of "date" is mapped to the plein_date
			// column, and any other value is used as the column name.
			queryBuilder.where().eq("vehicule_id", vehiculeId);
			if ("date".equals(tri)) {
				tri = "plein_date";
			}
			// An empty sort value adds no ORDER BY, leaving the row order to the database.
			// Otherwise "asc" sorts ascending and any other ordre sorts descending.
			if (tri.length() != 0) {
				if ("asc".equals(ordre)) {
					queryBuilder.orderBy(tri, true);
				} else {
					queryBuilder.orderBy(tri, false);
				}
			}
			PreparedQuery<PleinDatabaseItem> pq = queryBuilder.prepare();
			list = getPleinDao().query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * extraction des données de consommation avant un kilométrage
	 */
	public final List<PleinDatabaseItem> getClosestPleinBefore(String vehiculeId, String tri, String ordre, long km) {
		List<PleinDatabaseItem> list = null;
		try {
			QueryBuilder<PleinDatabaseItem, Integer> queryBuilder = getPleinDao().queryBuilder();
			// Keeps this vehicle's refuels at or below the given mileage; tri is used as the
			// column name as is, with no "date" alias. With tri "km" and a descending order, the
			// first element is the closest refuel below km: for 15000 and refuels at 9000, 14000
			// and 16000, the list is 14000 then 9000.
			queryBuilder.where().eq("vehicule_id", vehiculeId).and().le("km", km);
			if (tri.length() != 0) {
				if ("asc".equals(ordre)) {
					queryBuilder.orderBy(tri, true);
				} else {
					queryBuilder.orderBy(tri, false);
				}
			}
			PreparedQuery<PleinDatabaseItem> pq = queryBuilder.prepare();
			list = getPleinDao().query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public final boolean deleteVehicule(VehiculeDatabaseItem v) {
		// Delegates to the id-based overload, so the vehicle's refuels are deleted as well.
		return deleteVehicule(v.getIdentifiant());
	}

	public final boolean deleteVehicules() {
		boolean ok = false;
		try {
			// on efface les pleins puis les véhicules
			TransactionManager.callInTransaction(connectionSource,
					new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// Refuels are removed before vehicles, so none is left referring to a removed
					// vehicle. Both deletes share one transaction, so a failure rolls both back
					// and the method returns false.
					DeleteBuilder<PleinDatabaseItem, Integer> deleteBuilder = MyDbHelper.this.getPleinDao().deleteBuilder();
					deleteBuilder.delete();

					DeleteBuilder<VehiculeDatabaseItem, Integer> dv = MyDbHelper.this.getVehiculeDao().deleteBuilder();
					dv.delete();


					return null;
				}
			});
			// Reached only after the transaction has committed.
			ok = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ok;
	}

	public final boolean deleteVehicule(final int identifiant) {
		boolean ok = false;
		try {
			// on efface les pleins
			TransactionManager.callInTransaction(connectionSource,
					new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					DeleteBuilder<PleinDatabaseItem, Integer> deleteBuilder = MyDbHelper.this.getPleinDao().deleteBuilder();
					// Same order as deleteVehicules, but limited to this vehicle's refuels and its
					// own row. An unknown id deletes nothing and still returns true.
					deleteBuilder.where().eq("vehicule_id", identifiant);
					deleteBuilder.delete();

					// on efface le véhicule
					DeleteBuilder<VehiculeDatabaseItem, Integer> dv = MyDbHelper.this.getVehiculeDao().deleteBuilder();
					dv.where().eq("identifiant", identifiant);
					dv.delete();

					
					return null;
				}
			});
			ok = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/*
	 * extraction d'un véhicule par ID
	 */
	public final VehiculeDatabaseItem getVehiculeByID(String itemId) {
		VehiculeDatabaseItem parsedItem = null;
		try {
			// parseInt throws NumberFormatException on a non-numeric id. queryForId yields null
			// when no row matches, and SQL errors become unchecked exceptions.
			parsedItem = getVehiculeDao().queryForId(Integer.parseInt(itemId));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return parsedItem;
	}

	public final VehiculeDatabaseItem getFirstVehicule() {
		VehiculeDatabaseItem parsedItem = null;
		try {
			QueryBuilder<VehiculeDatabaseItem, Integer> qb = getVehiculeDao().queryBuilder();
			// No order is set, so which row comes first is up to the database; the result is null
			// when the table is empty.
			parsedItem = qb.queryForFirst();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return parsedItem;
	}

	/*
	 * extraction d'un plein par ID
	 */
	public final PleinDatabaseItem getPleinByID(String itemId) {
		PleinDatabaseItem parsedItem = null;
		try {
			// Same contract as getVehiculeByID, applied to the refuels table.
			parsedItem = getPleinDao().queryForId(Integer.parseInt(itemId));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return parsedItem;
	}

	public final VehiculeDatabaseItem getVehiculeByName(String vName) {
		VehiculeDatabaseItem v = null;
		try {
			QueryBuilder<VehiculeDatabaseItem, Integer> queryBuilder = getVehiculeDao().queryBuilder();
			// The name column carries no unique constraint here, so only the first match is
			// returned. The result is null when nothing matches or on an SQL error.
			queryBuilder.where().eq("nom", vName);
			// now prepare it to send it to the db
			PreparedQuery<VehiculeDatabaseItem> pq = queryBuilder.prepare();
			List<VehiculeDatabaseItem> vList = getVehiculeDao().query(pq);
			if (vList.size() == 0) {
				v = null; 
			} else {
				v = vList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return v;
	}

	public final void deletePleins(final String vehiculeId) {
		try {
			final Dao<PleinDatabaseItem, Integer> pleinsDAO = getPleinDao();
			TransactionManager.callInTransaction(connectionSource,
					new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// Loads this vehicle's refuels without sorting and deletes that list inside
					// one transaction. Errors are only printed, so the caller gets no failure
					// signal.
					pleinsDAO.delete(getPleinData(vehiculeId, "", MyPreferences.getCritereOrdre()));
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public final boolean saveData(ParamSave ps) {
		// The separator is the first character of the CSVSep string resource. The refuels file is
		// written only if the vehicles file succeeded, and true means both were written.
		char csvSep = MyApplication.getApp().getString(R.string.CSVSep).charAt(0);
		if (saveVehicules(ps, csvSep)) {
			return savePleins(ps, csvSep);
		}
		return false;
	}

	private boolean saveVehicules(ParamSave ps, char csvSep) {
		CSVWriter writer = null;
		try {
			File file = new File(ps.getDossier());
			// Creates the target folder when it is missing; FileWriter replaces any existing
			// vehicles file.
			if (file.exists() || file.mkdirs()) {
				writer = new CSVWriter(new FileWriter(ps.getPathVehicules()), csvSep);
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		List<VehiculeDatabaseItem> listV = getVehiculeData();
		try {
			// lecture en échec
			if (listV == null) {
				// The finally block still closes the writer on this early return.
				return false;
			}
			for (VehiculeDatabaseItem v : listV) {
				writer.writeNext(v.getVals());
			}
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;

	}

	private boolean savePleins(ParamSave ps, char csvSep) {
		CSVWriter writer = null;
		try {
			File file = new File(ps.getDossier());
			if (file.exists() || file.mkdirs()) {
				writer = new CSVWriter(new FileWriter(ps.getPathPleins()), csvSep);
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		String[] entries = null;
		List<VehiculeDatabaseItem> listV = getVehiculeData();
		try {
			// lecture en échec
			if (listV == null) {
				return false;
			}
			for (VehiculeDatabaseItem v : listV) {
				// Each vehicle's refuels are read sorted by km in the preferred order, and getVals
				// starts each row with the vehicle name. A failed read stops the export with
				// false.
				List<PleinDatabaseItem> listP = getPleinData("" + v.getIdentifiant(), "km", MyPreferences.getCritereOrdre());
				if (listP == null) {
					return false;
				}
				for (PleinDatabaseItem p : listP) {
					entries = p.getVals(v.getNom());
					writer.writeNext(entries);
				}
			}
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
