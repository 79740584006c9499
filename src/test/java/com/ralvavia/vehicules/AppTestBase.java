/*
 * Shared base for Robolectric tests that drive the app through its real menus, list rows and
 * dialogs. start() must run first: it builds DashboardActivity through its whole lifecycle and
 * keeps both the activity and its controller, which recreate() reuses. The static helpers seed
 * vehicles and fill-ups through the application's database helper before or during a test. Every
 * action helper drains the main looper afterwards, so posted work and fragment transactions have
 * run before the caller asserts.
 */
package com.ralvavia.vehicules;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ralvavia.vehicules.data.MyDbHelper;
import com.ralvavia.vehicules.data.PleinDatabaseItem;
import com.ralvavia.vehicules.data.VehiculeDatabaseItem;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Outils communs : l'application démarre comme Android la démarre et les tests la pilotent
 * par ses menus, ses vues et ses boites de dialogue.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected DashboardActivity activity;

	private ActivityController<DashboardActivity> controller;

	/**
	 * Runs after every test, whatever its outcome, to release the helper handed out by
	 * OpenHelperManager.
	 */
	@After
	public final void releaseDatabase() {
		OpenHelperManager.releaseHelper();
	}

	/**
	 * setup() runs create, start, resume and visible. A second call in the same test replaces both
	 * activity and controller, so the new activity reads data added since.
	 */
	protected final DashboardActivity start() {
		controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Recrée l'activité comme une rotation de l'appareil. */
	protected final void recreate() {
		// Needs a prior start(); the controller keeps driving the lifecycle while the field now
		// points at the new activity instance.
		activity = controller.recreate().get();
		idle();
	}

	/**
	 * Runs the queued main-looper tasks so their effects are visible to the next assertion.
	 */
	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static MyDbHelper db() {
		return MyApplication.getApp().getHelper();
	}

	/**
	 * Every vehicle gets the same registration and purchase km 1000, with both dates set to now;
	 * create() fills in its identifier.
	 */
	protected static VehiculeDatabaseItem addVehicule(String nom) throws Exception {
		VehiculeDatabaseItem v = new VehiculeDatabaseItem();
		v.setNom(nom);
		v.setImmatriculation("AB123CD");
		v.setDateAchat(Calendar.getInstance());
		v.setMiseEnService(Calendar.getInstance());
		v.setKmAchat(1000);
		db().getVehiculeDao().create(v);
		return v;
	}

	protected static PleinDatabaseItem addPlein(VehiculeDatabaseItem v, long km, float volume, float distance, float prix) throws Exception {
		PleinDatabaseItem p = new PleinDatabaseItem();
		p.setVehicule(v);
		p.setKm(km);
		p.setVolume(volume);
		p.setDistance(distance);
		p.setPrix(prix);
		db().getPleinDao().create(p);
		return p;
	}

	protected final Fragment fragment() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Choisit l'élément de menu d'options portant ce libellé (ceux des fragments compris). */
	protected final void clickMenu(int titleId) {
		// onCreatePanelMenu lets the activity and its fragments add their items. The loop keeps
		// the last visible item with that label, so hidden items sharing a label are skipped, and
		// the test fails if nothing matches.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		String title = activity.getString(titleId);
		MenuItem found = null;
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString()) && menu.getItem(i).isVisible()) {
				found = menu.getItem(i);
			}
		}
		assertNotNull("menu " + title, found);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, found);
		idle();
	}

	/** Clic long sur la ligne position d'une liste (en-tête compris), puis choix dans son menu contextuel. */
	protected final void clickContextItem(ListFragment list, int position, int itemId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The position inside the menu info is what the fragment uses to pick its row; the clicked
		// view is passed as null.
		list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, 0));
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(itemId));
		idle();
	}

	/** Clic sur la ligne position d'une liste (en-tête compris). */
	protected static void clickRow(ListView list, int position) {
		// The position counts list headers, so 0 is a header row when the list has one.
		list.performItemClick(null, position, 0);
		idle();
	}

	protected final void clickDrawer(int position) {
		clickRow((ListView) activity.findViewById(R.id.left_drawer), position);
	}

	/** Clique sur un bouton de la dernière boite de dialogue. */
	protected static void clickDialog(int which) {
		// Only the most recently shown AlertDialog is reachable; which is a DialogInterface button
		// constant.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	protected final TextView view(int id) {
		// Looks the view up in the layout of the fragment currently shown in the content frame.
		return (TextView) fragment().getView().findViewById(id);
	}

	protected static TextView in(View root, int id) {
		return (TextView) root.findViewById(id);
	}
}
