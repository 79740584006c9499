/*
 * Checks export and import: the vehicles and fill-ups files written to external storage, default
 * file names, failure toasts, the share flow that deletes both files unless asked to keep them,
 * including through a rotation, the no-storage dialog, the restore screen, the save and restore
 * fragments' menus and MyAdapter's row reuse. Before each test the external storage is marked
 * mounted, and written files are read back from that directory.
 */
package com.ralvavia.vehicules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvavia.vehicules.data.VehiculeDatabaseItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveAllTest extends AppTestBase {

	private File storage;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
	}

	/**
	 * Builds the screen with an explicit intent through its whole lifecycle.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the file as UTF-8 so names such as "Zoé" compare directly.
	 */
	private static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void saveWritesVehiclesAndFillUpsFiles() throws Exception {
		VehiculeDatabaseItem clio = addVehicule("Clio");
		addPlein(clio, 2000, 40, 500, 60);
		addPlein(clio, 1000, 30.25f, 400.5f, 45.99f);
		addPlein(addVehicule("Zoé"), 3000, 20, 300, 30);
		SaveAllActivity save = open(SaveAllActivity.class);
		// With one storage, the target-directory row is hidden, a single radio button is shown and
		// checked, and both names default to genereNomFichier.
		assertEquals(View.GONE, save.findViewById(R.id.rowEditTargetDir).getVisibility());
		RadioGroup storages = (RadioGroup) save.findViewById(R.id.radioGroupTargetDir);
		assertEquals(1, storages.getChildCount());
		assertEquals(10000, storages.getCheckedRadioButtonId());
		assertEquals(ParamSave.genereNomFichier(false), text(save, R.id.EditFilenameP));
		assertEquals(ParamSave.genereNomFichier(true), text(save, R.id.EditFilenameV));

		assertTrue(shadowOf(save).clickMenuItem(R.id.itemSave));
		assertEquals(save.getString(R.string.dataSavedOK), ShadowToast.getTextOfLatestToast());
		// Every field is quoted and separated by ';'. A vehicle row has name, registration, the
		// purchase date twice and purchase km as "1000.0"; both dates are today, so one expected
		// string covers both.
		String date = clio.getDateAchatString();
		assertEquals(Arrays.asList("\"Clio\";\"AB123CD\";\"" + date + "\";\"" + date + "\";\"1000.0\"",
				"\"Zoé\";\"AB123CD\";\"" + date + "\";\"" + date + "\";\"1000.0\""),
				lines(new File(storage, text(save, R.id.EditFilenameV))));
		// A fill-up row has vehicle name, day, km, volume, distance and price, with whole numbers
		// written bare ("40") and fractions kept ("30.25"). Clio's 1000 km row comes before 2000
		// although it was added later.
		String jour = clio.getMiseEnServiceString();
		assertEquals(Arrays.asList("\"Clio\";\"" + jour + "\";\"1000\";\"30.25\";\"400.5\";\"45.99\"",
				"\"Clio\";\"" + jour + "\";\"2000\";\"40\";\"500\";\"60\"",
				"\"Zoé\";\"" + jour + "\";\"3000\";\"20\";\"300\";\"30\""),
				lines(new File(storage, text(save, R.id.EditFilenameP))));

		((TextView) save.findViewById(R.id.EditFilenameV)).setText("absent/v.csv");
		// A name inside a missing subdirectory makes the write fail, which gives the KO toast.
		shadowOf(save).clickMenuItem(R.id.itemSave);
		assertEquals(save.getString(R.string.dataSavedKO), ShadowToast.getTextOfLatestToast());

		// un nom qui contient '@' reste entier ; la lecture des véhicules échoue : l'échec est dit
		addPlein(addVehicule("Twingo@Lyon"), 500, 10, 100, 15);
		((TextView) save.findViewById(R.id.EditFilenameV)).setText("v.csv");
		shadowOf(save).clickMenuItem(R.id.itemSave);
		// A '@' inside a vehicle name reaches both files whole.
		assertTrue(lines(new File(storage, "v.csv")).contains("\"Twingo@Lyon\";\"AB123CD\";\"" + date + "\";\"" + date + "\";\"1000.0\""));
		assertTrue(lines(new File(storage, text(save, R.id.EditFilenameP))).contains("\"Twingo@Lyon\";\"" + jour + "\";\"500\";\"10\";\"100\";\"15\""));
		// Renaming the vehicles table makes reading the vehicles fail, so the save reports KO.
		db().getWritableDatabase().execSQL("ALTER TABLE vehicules RENAME TO garage");
		shadowOf(save).clickMenuItem(R.id.itemSave);
		assertEquals(save.getString(R.string.dataSavedKO), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsBothFilesThenDeletesThemUnlessKept() throws Exception {
		addVehicule("Clio");
		// The same flow runs twice, first deleting the shared files and then keeping them.
		for (boolean keep : new boolean[] {false, true}) {
			ActivityController<SaveAllActivity> controller = Robolectric.buildActivity(SaveAllActivity.class).setup();
			SaveAllActivity save = controller.get();
			// Ticking share reveals the keep-files row.
			save.findViewById(R.id.checkShare).performClick();
			assertEquals(View.VISIBLE, save.findViewById(R.id.rowKeepShare).getVisibility());
			if (keep) {
				save.findViewById(R.id.checkKeepShare).performClick();
			}
			shadowOf(save).clickMenuItem(R.id.itemSave);
			Intent chooser = shadowOf(save).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
			ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			File pleins = new File(storage, text(save, R.id.EditFilenameP));
			File vehicules = new File(storage, text(save, R.id.EditFilenameV));
			// The chooser wraps a SEND_MULTIPLE intent listing the fill-ups file first and then
			// the vehicles file; both exist until a result comes back.
			assertEquals(Arrays.asList(Uri.fromFile(pleins), Uri.fromFile(vehicules)), uris);
			assertTrue(pleins.exists() && vehicules.exists());

			// rotation pendant le choix du partage : la nouvelle activité reçoit le résultat
			save = controller.recreate().get();
			shadowOf(save).receiveResult(chooser, Activity.RESULT_OK, null);
			assertEquals(keep, pleins.exists());
			assertEquals(keep, vehicules.exists());
			assertTrue(save.isFinishing());
		}
	}

	@Test
	public void noStorageDialogClosesTheScreen() {
		// With storage removed, opening the screen shows the no-SD-card dialog, and its negative
		// button closes the screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SaveAllActivity save = open(SaveAllActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(save.getString(R.string.noSDCard), shadowOf(dialog).getMessage().toString());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(save.isFinishing());
	}

	@Test
	public void restoreScreenAndComponents() throws Exception {
		// The restore screen also shows a single storage, hides the separator row and defaults the
		// vehicles file name.
		RestoreAllActivity restore = open(RestoreAllActivity.class);
		assertEquals(1, ((RadioGroup) restore.findViewById(R.id.radioGroupTargetDir)).getChildCount());
		assertEquals(View.GONE, restore.findViewById(R.id.rowEditTargetDirSep).getVisibility());
		assertEquals(ParamSave.genereNomFichier(true), text(restore, R.id.EditFilenameV));
		assertFalse(restore.isFinishing());

		start();
		// Each fragment is put into the content frame; it must show the fill-ups name field and
		// add save and delete items to the options menu.
		for (Fragment f : new Fragment[] {new BackupFragment(), new RestoreFragment()}) {
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
			idle();
			assertNotNull(f.getView().findViewById(R.id.EditFilenameP));
			RoboMenu menu = new RoboMenu(activity);
			activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < menu.size(); i++) {
				titles.add(menu.getItem(i).getTitle().toString());
			}
			assertTrue(titles.containsAll(Arrays.asList(activity.getString(R.string.lblBtnVehiculeSave),
					activity.getString(R.string.lblBtnDelete))));
		}

		// Position 1 shows "two"; passing that row back for position 2 reuses it and rewrites its
		// text to "three".
		MyAdapter adapter = new MyAdapter(activity);
		ViewGroup row = (ViewGroup) adapter.getView(1, null, null);
		assertEquals("two", ((TextView) row.getChildAt(0)).getText().toString());
		assertSame(row, adapter.getView(2, row, null));
		assertEquals("three", ((TextView) row.getChildAt(0)).getText().toString());
	}
}
