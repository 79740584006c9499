/*
 * Drives the vehicle screens end to end through the AppTestBase helpers and checks the effect on
 * the database from db() and on MyPreferences. The tests cover creating a vehicle with a picked
 * date, name checks and database errors on save, opening and editing from the list, and deletion
 * together with its fill-ups. Any seeding with addVehicule or addPlein happens before start(), and
 * each step then goes through menus, drawer, rows and dialogs as a user would.
 */
package com.ralvavia.vehicules;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.ralvavia.vehicules.data.VehiculeDatabaseItem;
import com.ralvavia.vehicules.vehicules.VehiculeDetailFragment;
import com.ralvavia.vehicules.vehicules.VehiculeListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VehiculeTest extends AppTestBase {

	/**
	 * Reads the message of the most recent alert dialog, which is where the form reports refused
	 * saves.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void createVehicleWithPickedDate() throws Exception {
		start();
		VehiculeDetailFragment form = (VehiculeDetailFragment) fragment();
		view(R.id.editVehiculeNom).setText("Clio");
		view(R.id.editVehiculeImmat).setText("AB-123-CD");
		view(R.id.editVehiculeKmAchat).setText("12000");

		view(R.id.editVehiculeDateAchat).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months start at zero, so MAY is 4; the expected text is built from a Calendar
		// in the same short format, so it matches under any locale.
		picker.updateDate(2020, Calendar.MAY, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Calendar achat = Calendar.getInstance();
		achat.set(2020, Calendar.MAY, 17);
		String achatText = DateFormat.getDateInstance(DateFormat.SHORT).format(achat.getTime());
		assertEquals(achatText, view(R.id.editVehiculeDateAchat).getText().toString());

		clickMenu(R.string.lblBtnVehiculeSave);
		List<VehiculeDatabaseItem> all = db().getVehiculeData();
		// A single row after the first save, with the km stored as the float 12000 and the picked
		// date kept.
		assertEquals(1, all.size());
		VehiculeDatabaseItem v = all.get(0);
		assertEquals("AB-123-CD", v.getImmatriculation());
		assertEquals(12000f, v.getKmAchat(), 0);
		assertEquals(achatText, v.getDateAchatString());
		// Saving also makes the vehicle current and switches the form to its read view.
		assertEquals("Clio", MyPreferences.getCurrentVehicule().getNom());
		assertFalse(form.isEdit());
		assertEquals("Clio", in(form.getRootReadView(), R.id.editVehiculeNomRead).getText().toString());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The test expects the saved vehicle as the sixth drawer entry, at index 5.
		assertEquals("Clio", ((DrawerItem) drawer.getItemAtPosition(5)).getItemName());

		// modifié puis enregistré de nouveau : la même ligne est mise à jour
		clickMenu(R.string.lblBtnVehiculeEdit);
		view(R.id.editVehiculeImmat).setText("ZZ-999-ZZ");
		clickMenu(R.string.lblBtnVehiculeSave);
		// The count stays at 1: saving an existing vehicle updates its row instead of inserting a
		// second one.
		assertEquals(1, db().getVehiculeCount());
		assertEquals("ZZ-999-ZZ", db().getVehiculeByName("Clio").getImmatriculation());
	}

	@Test
	public void nameMandatoryThenUniqueThenSaved() throws Exception {
		addVehicule("Clio");
		start();
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_VEHICULE);
		clickMenu(R.string.lblMenuNouveau);
		// A name made only of spaces counts as empty, so the save is refused with vNameMandatory
		// and nothing is written.
		view(R.id.editVehiculeNom).setText("   ");
		clickMenu(R.string.lblBtnVehiculeSave);
		assertEquals(activity.getString(R.string.vNameMandatory), message());
		assertEquals(1, db().getVehiculeCount());

		view(R.id.editVehiculeNom).setText("Clio");
		clickMenu(R.string.lblBtnVehiculeSave);
		// A name already in the database is refused with vehiculeNomNotUnique; the form stays in
		// edit mode so the user can correct it.
		assertEquals(activity.getString(R.string.vehiculeNomNotUnique), message());
		assertEquals(1, db().getVehiculeCount());
		assertTrue(((VehiculeDetailFragment) fragment()).isEdit());

		view(R.id.editVehiculeNom).setText("Zoé");
		clickMenu(R.string.lblBtnVehiculeSave);
		assertEquals(2, db().getVehiculeCount());
		assertNotNull(db().getVehiculeByName("Zoé"));

		// renommé en un nom déjà pris, puis une autre erreur de la base : chacune est dite
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		clickMenu(R.string.lblBtnVehiculeEdit);
		view(R.id.editVehiculeNom).setText("Clio");
		// Renaming Zoé to an existing name is refused the same way, and Zoé keeps her name in the
		// database.
		clickMenu(R.string.lblBtnVehiculeSave);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(activity.getString(R.string.vehiculeNomNotUnique), message());
		assertNotNull(db().getVehiculeByName("Zoé"));
		// With the table renamed, the next save fails inside the database; that failure shows as a
		// vehiculeSaveError toast rather than an alert, and the form stays in edit mode.
		db().getWritableDatabase().execSQL("ALTER TABLE vehicules RENAME TO garage");
		view(R.id.editVehiculeNom).setText("Zoé 2");
		clickMenu(R.string.lblBtnVehiculeSave);
		assertEquals(activity.getString(R.string.vehiculeSaveError), ShadowToast.getTextOfLatestToast());
		assertTrue(((VehiculeDetailFragment) fragment()).isEdit());
	}

	@Test
	public void listOpenEditAndSaveUnchanged() throws Exception {
		addVehicule("Zoé");
		addVehicule("Clio");
		start();
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_VEHICULE);
		VehiculeListFragment list = (VehiculeListFragment) fragment();
		// The list has one header view at position 0, so data rows start at 1; they come sorted by
		// name, so Clio precedes Zoé although Zoé was added first.
		assertEquals(1, list.getListView().getHeaderViewsCount());
		assertEquals("Clio", ((VehiculeDatabaseItem) list.getListView().getItemAtPosition(1)).getNom());
		assertEquals("Zoé", ((VehiculeDatabaseItem) list.getListView().getItemAtPosition(2)).getNom());

		clickRow(list.getListView(), 2);
		VehiculeDetailFragment detail = (VehiculeDetailFragment) fragment();
		assertFalse(detail.isEdit());
		assertEquals("Zoé", view(R.id.editVehiculeNomRead).getText().toString());
		// These are the values addVehicule gives each vehicle; the km shows as a float, 1000.0.
		assertEquals("AB123CD", view(R.id.editVehiculeImmatRead).getText().toString());
		assertEquals("1000.0", view(R.id.editVehiculeKmAchatRead).getText().toString());

		clickMenu(R.string.lblBtnVehiculeEdit);
		assertTrue(detail.isEdit());
		view(R.id.editVehiculeImmat).setText("ZZ999ZZ");
		clickMenu(R.string.lblBtnVehiculeSave);
		assertEquals(2, db().getVehiculeCount());
		assertEquals("ZZ999ZZ", db().getVehiculeByName("Zoé").getImmatriculation());
		// A save that changed a field flags the view for refresh; saving again without changes
		// clears the flag.
		assertTrue(detail.isViewRefreshNeeded());

		clickMenu(R.string.lblBtnVehiculeEdit);
		clickMenu(R.string.lblBtnVehiculeSave);
		assertFalse(detail.isViewRefreshNeeded());

		// menu contextuel de la liste : modifier
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_VEHICULE);
		// Row 1 is Clio, so the context menu's edit opens Clio in edit mode.
		clickContextItem((VehiculeListFragment) fragment(), 1, R.id.itemEdit);
		assertTrue(((VehiculeDetailFragment) fragment()).isEdit());
		assertEquals("Clio", view(R.id.editVehiculeNom).getText().toString());
	}

	@Test
	public void deleteRemovesVehicleAndItsFillUps() throws Exception {
		VehiculeDatabaseItem clio = addVehicule("Clio");
		VehiculeDatabaseItem zoe = addVehicule("Zoé");
		// One fill-up for each vehicle, so deleting one vehicle can be seen to remove only its own
		// fill-up.
		addPlein(clio, 1500, 40, 500, 60);
		addPlein(zoe, 2500, 30, 400, 50);
		start();
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_VEHICULE);
		// Row 1 is Clio, the first by name.
		clickRow(((VehiculeListFragment) fragment()).getListView(), 1);

		clickMenu(R.string.lblBtnDelete);
		// The negative button cancels the delete; both vehicles stay.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db().getVehiculeCount());

		clickMenu(R.string.lblBtnDelete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(db().getVehiculeByName("Clio"));
		// Clio's fill-up goes with it, leaving only Zoé's, and the screen returns to the list.
		assertEquals(1, db().getPleinDao().countOf());
		assertTrue(fragment() instanceof VehiculeListFragment);

		// depuis le menu contextuel de la liste
		clickContextItem((VehiculeListFragment) fragment(), 1, R.id.itemDelete);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, db().getVehiculeCount());
		assertEquals(0, db().getPleinDao().countOf());

		// un formulaire vide : retour à la liste sans question
		clickMenu(R.string.lblMenuNouveau);
		// The latest dialog is noted before deleting an unsaved new form; it is still the same one
		// afterwards, so no confirmation was asked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		clickMenu(R.string.lblBtnDelete);
		assertTrue(fragment() instanceof VehiculeListFragment);
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
