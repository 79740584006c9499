/*
 * Checks the data layer and one custom view inside the app started by AppTestBase: DaoPreferences
 * kept in the database, the rounding and derived values of PleinDatabaseItem, equals and copy of
 * the item classes, the query helpers of db(), MyPreferences' current vehicle and first-run
 * defaults, and RoundedLinearLayout's drawing, pixel by pixel. kms reduces a fill-up list to its
 * km values so that query order can be compared as a plain list.
 */
package com.ralvavia.vehicules.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.ralvavia.mylib.RoundedLinearLayout;
import com.ralvavia.vehicules.AppTestBase;
import com.ralvavia.vehicules.DaoPreferences;
import com.ralvavia.vehicules.MyApplication;
import com.ralvavia.vehicules.MyPreferences;
import com.ralvavia.vehicules.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataRulesTest extends AppTestBase {

	private static List<Long> kms(List<PleinDatabaseItem> pleins) {
		List<Long> kms = new ArrayList<Long>();
		for (PleinDatabaseItem p : pleins) {
			kms.add(p.getKm());
		}
		return kms;
	}

	@Test
	public void daoPreferencesRoundTripDefaultsAndOneRowPerKey() throws Exception {
		// A missing key gives "" for a string and the passed default for every other type, and
		// hasPref reports it as missing.
		assertEquals("", DaoPreferences.getString("absente"));
		assertEquals(7L, DaoPreferences.getLong("absente", 7L));
		assertEquals(3L, DaoPreferences.getInt("absente", 3));
		assertEquals(1.5f, DaoPreferences.getFloat("absente", 1.5f), 0);
		assertTrue(DaoPreferences.getBool("absente", true));
		assertFalse(DaoPreferences.hasPref("absente"));

		assertTrue(DaoPreferences.setString("s", "un"));
		assertTrue(DaoPreferences.setString("s", "deux"));
		assertEquals("deux", DaoPreferences.getString("s"));
		assertTrue(DaoPreferences.hasPref("s"));
		// Setting "s" twice leaves one row for that key: a set updates the existing row instead of
		// adding one.
		assertEquals(1, db().getPreferenceDao().queryForEq("cle", "s").size());
		// 12345678901 is beyond the int range, so this checks that longs are stored at full width.
		DaoPreferences.setLong("l", 12345678901L);
		assertEquals(12345678901L, DaoPreferences.getLong("l", 0));
		DaoPreferences.setInt("i", -42);
		assertEquals(-42L, DaoPreferences.getInt("i", 0));
		DaoPreferences.setFloat("f", 2.25f);
		assertEquals(2.25f, DaoPreferences.getFloat("f", 0), 0);
		DaoPreferences.setBool("b", true);
		assertTrue(DaoPreferences.getBool("b", false));
		DaoPreferences.setBool("b", false);
		assertFalse(DaoPreferences.getBool("b", true));
		// Five distinct keys, s, l, i and f plus b, make five rows; setting b twice added none.
		assertEquals(5, db().getPreferenceDao().countOf());
	}

	@Test
	public void pleinRoundsAndComputesPricePerLitreAndConsumption() {
		PleinDatabaseItem p = new PleinDatabaseItem();
		assertEquals("", p.getPrixAuLitreString());
		assertEquals("", p.getConsoString());
		// Price rounds to two decimals, 12.345 to 12.35; price per litre stays 0 and its string ""
		// until a volume is set.
		p.setPrix(12.345f);
		assertEquals(12.35f, p.getPrix(), 0);
		assertEquals(0f, p.getPrixAuLitre(), 0);
		p.setVolume(8.456f);
		assertEquals(8.46f, p.getVolume(), 0);
		// Price per litre is price over volume to three decimals: 12.35 / 8.46 = 1.4598, shown as
		// 1.460.
		assertEquals(1.460f, p.getPrixAuLitre(), 0);
		assertEquals(0f, p.getConso(), 0);
		p.setDistance(123.46f);
		assertEquals(123.5f, p.getDistance(), 0);
		// Distance rounds to one decimal, 123.46 to 123.5; consumption is litres per 100 km, 8.46
		// / 123.5 × 100 = 6.8502, shown as 6.850, and is 0 while distance is 0.
		assertEquals(6.850f, p.getConso(), 0);
		assertEquals("12.35", p.getPrixString());
		assertEquals("8.46", p.getVolumeString());
		assertEquals("123.5", p.getDistanceString());
		assertEquals("1.460", p.getPrixAuLitreString());
		assertEquals("6.850", p.getConsoString());
		p.setKm(4321);
		// getVals puts the vehicle name first when one is given and leaves it out for null,
		// followed by date, km, volume, distance and price.
		assertArrayEquals(new String[] {"Clio", p.getDateString(), "4321", "8.46", "123.5", "12.35"}, p.getVals("Clio"));
		assertArrayEquals(new String[] {p.getDateString(), "4321", "8.46", "123.5", "12.35"}, p.getVals(null));
	}

	@Test
	public void equalsAndCopyAsTheFormsUseThem() throws Exception {
		VehiculeDatabaseItem v = addVehicule("Clio");
		PleinDatabaseItem p = addPlein(v, 1000, 40, 500, 60);
		PleinDatabaseItem copie = new PleinDatabaseItem();
		copie.copy(p);
		// A copy is equal and keeps the derived consumption; changing only the km makes it
		// unequal, so km takes part in equals.
		assertTrue(p.equals(copie));
		assertEquals(p.getConso(), copie.getConso(), 0);
		copie.setKm(1001);
		assertFalse(p.equals(copie));

		VehiculeDatabaseItem w = new VehiculeDatabaseItem();
		w.copy(v);
		assertTrue(v.equals(w));
		// The set finds the copy, so hashCode agrees with equals for copied vehicles.
		assertTrue(new HashSet<VehiculeDatabaseItem>(Arrays.asList(v)).contains(w));
		assertTrue(v.equals(v.clone()));
		Calendar autre = Calendar.getInstance();
		autre.add(Calendar.DAY_OF_MONTH, -1);
		// Moving the in-service date one day back makes the vehicles unequal, so that date takes
		// part in equals.
		w.setMiseEnService(autre);
		assertFalse(v.equals(w));
		assertArrayEquals(new String[] {"Clio", "AB123CD", w.getMiseEnServiceString(), v.getDateAchatString(), "1000.0"}, w.getVals());
	}

	@Test
	public void dbHelperQueries() throws Exception {
		VehiculeDatabaseItem zoe = addVehicule("Zoé");
		VehiculeDatabaseItem clio = addVehicule("Clio");
		String id = "" + clio.getIdentifiant();
		PleinDatabaseItem a = addPlein(clio, 1000, 40, 500, 60);
		PleinDatabaseItem b = addPlein(clio, 3000, 40, 500, 50);
		PleinDatabaseItem c = addPlein(clio, 2000, 40, 500, 70);
		Calendar cal = Calendar.getInstance();
		// Dates are set one day apart in the order c, a, b, so by date c (2000 km) is the oldest
		// and b (3000 km) the newest.
		for (PleinDatabaseItem p : Arrays.asList(c, a, b)) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			p.setDate(cal);
			db().getPleinDao().update(p);
		}
		addPlein(zoe, 1500, 40, 500, 60);

		// Both "date" and "plein_date" sort by the fill-up date, newest first for desc and oldest
		// first for asc, and only Clio's fill-ups are returned, not Zoé's 1500.
		assertEquals(Arrays.asList(3000L, 1000L, 2000L), kms(db().getPleinData(id, "date", "desc")));
		assertEquals(Arrays.asList(2000L, 1000L, 3000L), kms(db().getPleinData(id, "plein_date", "asc")));
		// Sorting by price gives 50, 60, 70, that is km 3000, 1000, 2000.
		assertEquals(Arrays.asList(3000L, 1000L, 2000L), kms(db().getPleinData(id, "prix", "asc")));
		// Fill-ups at or below the given km come nearest first: 2500 gives 2000 then 1000, 3000
		// includes 3000 itself, and 999 finds none.
		assertEquals(Arrays.asList(2000L, 1000L), kms(db().getClosestPleinBefore(id, "km", "", 2500)));
		assertEquals(Arrays.asList(3000L), kms(db().getClosestPleinBefore(id, "km", "", 3000)).subList(0, 1));
		assertTrue(db().getClosestPleinBefore(id, "km", "", 999).isEmpty());

		// Names come sorted, yet getFirstVehicule returns Zoé, the first added, not the first by
		// name.
		assertArrayEquals(new String[] {"Clio", "Zoé"}, db().getVehiculeList());
		assertEquals("Clio", db().getVehiculeData().get(0).getNom());
		assertEquals(zoe.getIdentifiant(), db().getVehiculeByName("Zoé").getIdentifiant());
		assertNull(db().getVehiculeByName("Twingo"));
		assertEquals("Zoé", db().getFirstVehicule().getNom());

		// Only Zoé's fill-up is removed, leaving Clio's three.
		db().deletePleins("" + zoe.getIdentifiant());
		assertEquals(3, db().getPleinDao().countOf());
		addPlein(zoe, 1500, 40, 500, 60);
		// Deleting Clio also removes its three fill-ups, leaving Zoé and her new one;
		// deleteVehicules then empties both tables.
		assertTrue(db().deleteVehicule(clio));
		assertEquals(1, db().getVehiculeCount());
		assertEquals(1, db().getPleinDao().countOf());
		assertTrue(db().deleteVehicules());
		assertEquals(0, db().getVehiculeCount());
		assertEquals(0, db().getPleinDao().countOf());
	}

	@Test
	public void currentVehicleAndFirstRunDefaults() throws Exception {
		VehiculeDatabaseItem clio = addVehicule("Clio");
		VehiculeDatabaseItem zoe = addVehicule("Zoé");
		MyPreferences.setCurrentVehicule(zoe);
		assertEquals("Zoé", MyPreferences.getCurrentVehicule().getNom());
		// The current vehicle can be set from an item or from its identifier as a string.
		MyPreferences.setCurrentVehicule("" + clio.getIdentifiant());
		assertEquals("Clio", MyPreferences.getCurrentVehicule().getNom());

		// MyApplication a posé les défauts au premier lancement
		assertFalse(MyPreferences.isFirstRun());
		// MyApplication set the defaults when the app started, so the first-run flag is already
		// cleared and sorting is by date.
		assertEquals(MyPreferences.PARAM_CRITERE_TRI_PAR_DATE, MyPreferences.getCritereTri());
		PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit()
				.putString(MyPreferences.PARAM_CRITERE_TRI_CLE, "km").commit();
		// While the first-run flag is present, checkDefaults keeps a stored sort criterion; once
		// the flag is removed it resets the criterion to date.
		MyPreferences.checkDefaults();
		assertEquals("km", MyPreferences.getCritereTri());
		PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext()).edit()
				.remove(MyPreferences.PARAM_FIRSTRUN).commit();
		MyPreferences.checkDefaults();
		assertEquals(MyPreferences.PARAM_CRITERE_TRI_PAR_DATE, MyPreferences.getCritereTri());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roundedLinearLayoutDrawsItsFrameAndTitleFromXml() {
		// Red frame with radius 10 and stroke 2 under a top margin of 20, and a white 16 title.
		RoundedLinearLayout layout = new RoundedLinearLayout(MyApplication.getContext(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.title, "Consommation")
				.addAttribute(R.attr.titleColor, "#FFFFFFFF")
				.addAttribute(R.attr.titleSize, "16")
				.addAttribute(R.attr.rectColor, "#FFFF0000")
				.addAttribute(R.attr.rectRadius, "10")
				.addAttribute(R.attr.borderTopMargin, "20")
				.addAttribute(R.attr.borderStrokeWidth, "2")
				.build());
		// Drawing uses the laid-out size, so measure and layout at 200 by 100 come first, matching
		// the bitmap.
		layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 200, 100);
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));

		assertEquals(Color.RED, bitmap.getPixel(100, 97)); // bas du cadre
		assertEquals(Color.RED, bitmap.getPixel(100, 22)); // haut du cadre, sous la marge
		assertEquals(Color.RED, bitmap.getPixel(12, 15)); // fond du titre, après le rayon
		assertNotEquals(Color.RED, bitmap.getPixel(5, 15)); // avant le rayon
		assertNotEquals(Color.RED, bitmap.getPixel(180, 8)); // au-delà du titre

		// construit par le code, sans attributs : cadre noir par défaut
		RoundedLinearLayout plain = new RoundedLinearLayout(MyApplication.getContext());
		plain.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		plain.layout(0, 0, 200, 100);
		bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		plain.draw(new Canvas(bitmap));
		// The default frame is black, seen on the bottom edge at y 98.
		assertEquals(Color.BLACK, bitmap.getPixel(100, 98));
	}
}
