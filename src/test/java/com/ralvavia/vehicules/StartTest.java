/*
 * Checks the first start: with an empty database the activity opens the vehicle form in edit mode,
 * with both dates set to today, and shows the change log dialog. After a vehicle is added, a
 * second start() opens that vehicle's fill-up list with its name as title and shows no dialog.
 */
package com.ralvavia.vehicules;

import android.app.AlertDialog;

import com.ralvavia.vehicules.pleins.PleinListFragment;
import com.ralvavia.vehicules.vehicules.VehiculeDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void emptyDatabaseOpensNewVehicleFormAndChangeLogOnlyOnce() throws Exception {
		start();
		VehiculeDetailFragment form = (VehiculeDetailFragment) fragment();
		assertTrue(form.isEdit());
		// The expected date uses the default locale's short format, the same as the form, so the
		// test holds under any locale.
		String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
		assertEquals(today, in(form.getRootEditView(), R.id.editVehiculeDateAchat).getText().toString());
		assertEquals(today, in(form.getRootEditView(), R.id.editVehiculeDateService).getText().toString());

		AlertDialog changeLog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(changeLog.isShowing());
		assertEquals(activity.getString(R.string.changelog_title), shadowOf(changeLog).getTitle().toString());
		assertTrue(shadowOf(changeLog).getMessage().toString().contains("Version 1.0"));

		// Second démarrage, un véhicule en base : sa liste de pleins, sans nouveautés
		addVehicule("Clio");
		start();
		assertTrue(fragment() instanceof PleinListFragment);
		assertEquals("Clio", activity.getActionBar().getTitle());
		// The latest dialog is still the first change log, which proves that the second start
		// opened no new dialog.
		assertSame(changeLog, ShadowDialog.getLatestDialog());
	}
}
