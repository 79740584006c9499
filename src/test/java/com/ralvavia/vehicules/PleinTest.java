/*
 * Covers the fill-up screens: creating one with the date-time picker through a rotation, live
 * derived values, saving and updating the same row, save and delete failures forced by SQLite
 * triggers, list order taken from the settings, and switching vehicle. Fill-ups are seeded through
 * an overload that fixes their day, so date order and km order differ. Assertions compare the
 * shown views with what the database holds.
 */
package com.ralvavia.vehicules;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.ralvavia.vehicules.data.PleinDatabaseItem;
import com.ralvavia.vehicules.data.VehiculeDatabaseItem;
import com.ralvavia.vehicules.pleins.PleinDetailFragment;
import com.ralvavia.vehicules.pleins.PleinListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PleinTest extends AppTestBase {

	/**
	 * Volume 40 and distance 500 are fixed; the date is set to noon on that January day with zero
	 * milliseconds. update() is needed because create() already stored the row with its earlier
	 * date.
	 */
	private static PleinDatabaseItem addPlein(VehiculeDatabaseItem v, long km, float prix, int jour) throws Exception {
		PleinDatabaseItem p = addPlein(v, km, 40, 500, prix);
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.JANUARY, jour, 12, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		p.setDate(c);
		db().getPleinDao().update(p);
		return p;
	}

	/**
	 * Short date, a space, then short time in the default locale: the rendering the assertions
	 * expect on the date button and in the read views.
	 */
	private static String dateHeure(Calendar c) {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(c.getTime()) + " "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Kilométrages des pleins affichés, dans l'ordre de la liste. */
	private List<Long> shownKms() {
		// The adapter holds no header, so getItem(0) is already a fill-up.
		ListAdapter adapter = ((PleinListFragment) fragment()).getListAdapter();
		List<Long> kms = new ArrayList<Long>();
		for (int i = 0; i < adapter.getCount(); i++) {
			kms.add(((PleinDatabaseItem) adapter.getItem(i)).getKm());
		}
		return kms;
	}

	@Test
	public void createFillUpWithPickedDateLiveValuesAndDistance() throws Exception {
		// Clio has no fill-up and is first in the spinner; Zoé gets one at 1000 km, which later
		// drives the distance.
		addVehicule("Clio");
		VehiculeDatabaseItem zoe = addVehicule("Zoé");
		addPlein(zoe, 1000, 50, 1);
		start();
		// Taking the time both before and after the click lets the check pass if the minute rolls
		// over in between.
		String avant = dateHeure(Calendar.getInstance());
		clickDrawer(DashboardActivity.DRAWER_ACTION_NOUV_PLEIN);
		PleinDetailFragment form = (PleinDetailFragment) fragment();
		assertTrue(form.isEdit());
		Spinner spinner = (Spinner) form.getView().findViewById(R.id.spinVehiculeNom);
		assertEquals("Clio", spinner.getSelectedItem().toString());
		String maintenant = view(R.id.btnEditDate).getText().toString();
		assertTrue(maintenant.equals(avant) || maintenant.equals(dateHeure(Calendar.getInstance())));

		view(R.id.editPleinVolume).setText("40");
		view(R.id.btnEditDate).performClick();
		idle();
		// rotation, sélecteur ouvert : le formulaire, sa saisie et le sélecteur sont restaurés
		recreate();
		form = (PleinDetailFragment) fragment();
		assertTrue(form.isEdit());
		assertEquals("40.00", view(R.id.editPleinVolume).getText().toString());
		spinner = (Spinner) form.getView().findViewById(R.id.spinVehiculeNom);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof DateTimePickerDialog);
		// Sets 5 March 2024 at 14:30 and confirms with the positive button.
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2024, Calendar.MARCH, 5);
		TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
		time.setHour(14);
		time.setMinute(30);
		((DateTimePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Calendar date = Calendar.getInstance();
		date.set(2024, Calendar.MARCH, 5, 14, 30);
		assertEquals(dateHeure(date), view(R.id.btnEditDate).getText().toString());

		// Selection 1 is Zoé. Moving focus from km to volume fills in the distance: 1500 minus her
		// previous 1000 gives 500.
		spinner.setSelection(1);
		view(R.id.editPleinKm).requestFocus();
		view(R.id.editPleinKm).setText("1500");
		view(R.id.editPleinVolume).requestFocus();
		assertEquals("500", view(R.id.editPleinDistance).getText().toString());
		view(R.id.editPleinVolume).setText("40");
		view(R.id.editPleinPrix).setText("60");
		// Price per litre is 60 / 40 = 1.500, and consumption is 40 / 500 × 100 = 8.000.
		assertEquals("1.500", view(R.id.editPrixParLitre).getText().toString());
		assertEquals("8.000", view(R.id.editConso).getText().toString());

		clickMenu(R.string.lblBtnVehiculeSave);
		// Ordered by km descending, the new 1500 km fill-up comes before the seeded 1000 km one.
		PleinDatabaseItem saved = db().getPleinData("" + zoe.getIdentifiant(), "km", "desc").get(0);
		assertEquals(1500, saved.getKm());
		assertEquals(40f, saved.getVolume(), 0);
		assertEquals(500f, saved.getDistance(), 0);
		assertEquals(60f, saved.getPrix(), 0);
		assertEquals(dateHeure(date), saved.getDateString() + " " + saved.getHeureString());
		// Saving makes the form's vehicle current and switches to the read view.
		assertEquals("Zoé", MyPreferences.getCurrentVehicule().getNom());
		assertFalse(form.isEdit());
		assertEquals("Zoé", in(form.getRootReadView(), R.id.editVehiculeNom).getText().toString());
		assertEquals(dateHeure(date), in(form.getRootReadView(), R.id.editPleinDate).getText().toString());
		assertEquals("1500", in(form.getRootReadView(), R.id.editPleinKm).getText().toString());

		// modifié puis enregistré de nouveau : le même plein est mis à jour
		clickMenu(R.string.lblBtnVehiculeEdit);
		view(R.id.editPleinPrix).setText("62");
		clickMenu(R.string.lblBtnVehiculeSave);
		assertEquals(2, db().getPleinDao().countOf());
		assertEquals(62f, db().getPleinByID("" + saved.getIdentifiant()).getPrix(), 0);

		// la base refuse : le formulaire reste en modification et le dit
		db().getWritableDatabase().execSQL("CREATE TRIGGER refus BEFORE UPDATE ON pleins BEGIN SELECT RAISE(ABORT, 'refus'); END");
		clickMenu(R.string.lblBtnVehiculeEdit);
		view(R.id.editPleinPrix).setText("64");
		clickMenu(R.string.lblBtnVehiculeSave);
		assertTrue(form.isEdit());
		assertEquals(activity.getString(R.string.pleinSaveError), ShadowToast.getTextOfLatestToast());
		assertEquals(62f, db().getPleinByID("" + saved.getIdentifiant()).getPrix(), 0);
	}

	@Test
	public void listFollowsSortChosenInSettings() throws Exception {
		// Clio's fill-ups are 1000 km on day 3, 2000 km on day 1 and 3000 km on day 2, so date
		// order gives 2000, 3000, 1000; Zoé's fill-up is not in Clio's list.
		VehiculeDatabaseItem clio = addVehicule("Clio");
		PleinDatabaseItem a = addPlein(clio, 1000, 50, 3);
		PleinDatabaseItem b = addPlein(clio, 2000, 40, 1);
		PleinDatabaseItem c = addPlein(clio, 3000, 60, 2);
		VehiculeDatabaseItem zoe = addVehicule("Zoé");
		addPlein(zoe, 500, 30, 4);
		start();
		// défaut du premier lancement : par date
		assertEquals(Arrays.asList(b.getKm(), c.getKm(), a.getKm()), shownKms());
		PleinListFragment list = (PleinListFragment) fragment();
		assertEquals(1, list.getListView().getHeaderViewsCount());
		// The ListView counts one header that the adapter lacks, so adapter position 0 is the
		// first fill-up.
		assertEquals(b.getDateString(), in(list.getListAdapter().getView(0, null, null), R.id.date).getText().toString());

		clickDrawer(DashboardActivity.DRAWER_ACTION_PREFERENCES);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// The settings screen is built from the captured intent. setValue on each ListPreference
		// stores the choice, and the list reads it again when reopened from the drawer.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		((ListPreference) settings.findPreference(MyPreferences.PARAM_CRITERE_TRI_CLE)).setValue("km");
		((ListPreference) settings.findPreference(MyPreferences.PARAM_CRITERE_ORDRE_CLE)).setValue("desc");
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_PLEIN);
		// km descending gives 3000, 2000, 1000.
		assertEquals(Arrays.asList(3000L, 2000L, 1000L), shownKms());

		((ListPreference) settings.findPreference(MyPreferences.PARAM_CRITERE_TRI_CLE)).setValue("prix");
		((ListPreference) settings.findPreference(MyPreferences.PARAM_CRITERE_ORDRE_CLE)).setValue("asc");
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_PLEIN);
		// Price ascending is 40, 50, 60, which is 2000, 1000, 3000 km.
		assertEquals(Arrays.asList(2000L, 1000L, 3000L), shownKms());

		// ListView position 3 is the header plus the third item: km 3000 at price 60.
		clickRow(((PleinListFragment) fragment()).getListView(), 3);
		PleinDetailFragment detail = (PleinDetailFragment) fragment();
		assertFalse(detail.isEdit());
		assertEquals("3000", in(detail.getRootReadView(), R.id.editPleinKm).getText().toString());
		assertEquals("60.00", in(detail.getRootReadView(), R.id.editPleinPrix).getText().toString());

		// un autre véhicule demandé : sa liste ; plus aucun véhicule : liste vide
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_PLEIN);
		list = (PleinListFragment) fragment();
		// Pointing the list at Zoé shows her single fill-up; after all vehicles are deleted, a
		// refresh shows nothing.
		list.setVehicule("" + zoe.getIdentifiant());
		assertEquals(Arrays.asList(500L), shownKms());
		db().deleteVehicules();
		list.refreshList();
		assertTrue(shownKms().isEmpty());
	}

	@Test
	public void editUpdatesSameRowAndDeleteAsksFirst() throws Exception {
		VehiculeDatabaseItem clio = addVehicule("Clio");
		PleinDatabaseItem p = addPlein(clio, 1000, 50, 1);
		addPlein(clio, 2000, 40, 2);
		start();
		// Row 1 is p, the fill-up dated day 1.
		clickRow(((PleinListFragment) fragment()).getListView(), 1);
		PleinDetailFragment detail = (PleinDetailFragment) fragment();
		clickMenu(R.string.lblBtnVehiculeEdit);
		assertTrue(detail.isEdit());
		// Saving with no change leaves isViewRefreshNeeded false; after a real change it turns
		// true.
		clickMenu(R.string.lblBtnVehiculeSave);
		assertFalse(detail.isViewRefreshNeeded());

		clickMenu(R.string.lblBtnVehiculeEdit);
		view(R.id.editPleinPrix).setText("55.5");
		clickMenu(R.string.lblBtnVehiculeSave);
		assertTrue(detail.isViewRefreshNeeded());
		assertEquals(2, db().getPleinDao().countOf());
		assertEquals(55.5f, db().getPleinByID("" + p.getIdentifiant()).getPrix(), 0);

		clickMenu(R.string.lblBtnDelete);
		// The negative button keeps the fill-up.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db().getPleinDao().countOf());

		// la base refuse : le plein reste, ici comme depuis la liste, et l'échec est dit
		db().getWritableDatabase().execSQL("CREATE TRIGGER refus BEFORE DELETE ON pleins BEGIN SELECT RAISE(ABORT, 'refus'); END");
		clickMenu(R.string.lblBtnDelete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(fragment() instanceof PleinDetailFragment);
		assertEquals(activity.getString(R.string.pleinDeleteError), ShadowToast.getTextOfLatestToast());
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_PLEIN);
		ShadowToast.reset();
		clickContextItem((PleinListFragment) fragment(), 1, R.id.itemDelete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.pleinDeleteError), ShadowToast.getTextOfLatestToast());
		assertEquals(2, db().getPleinDao().countOf());
		// Once the trigger is dropped, row 1 is p again; deleting it from the detail removes it
		// and returns to the list.
		db().getWritableDatabase().execSQL("DROP TRIGGER refus");
		clickRow(((PleinListFragment) fragment()).getListView(), 1);
		clickMenu(R.string.lblBtnDelete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(db().getPleinDao().queryForId(p.getIdentifiant()));
		assertTrue(fragment() instanceof PleinListFragment);

		// Row 1 is now the remaining fill-up, so the table ends up empty.
		clickContextItem((PleinListFragment) fragment(), 1, R.id.itemDelete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, db().getPleinDao().countOf());
		assertTrue(fragment() instanceof PleinListFragment);

		// un formulaire vide : retour à la liste sans question
		clickMenu(R.string.lblMenuNouveau);
		assertTrue(fragment() instanceof PleinDetailFragment);
		clickMenu(R.string.lblBtnDelete);
		assertTrue(fragment() instanceof PleinListFragment);
	}
}
