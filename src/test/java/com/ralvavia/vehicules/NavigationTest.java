/*
 * Checks navigation in DashboardActivity: the drawer entries, swipes between fill-ups and
 * vehicles, swipes between lists and forms, the change-log menu and the double back press. Data is
 * seeded before start() so the activity reads it when it is created. Assertions look at which
 * fragment fills the content frame and at what it shows.
 */
package com.ralvavia.vehicules;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvavia.vehicules.data.VehiculeDatabaseItem;
import com.ralvavia.vehicules.pleins.PleinDetailFragment;
import com.ralvavia.vehicules.pleins.PleinListFragment;
import com.ralvavia.vehicules.vehicules.VehiculeDetailFragment;
import com.ralvavia.vehicules.vehicules.VehiculeListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

	/** Glissement rapide de (x1, y1) à (x2, y2), comme un doigt sur l'écran. */
	private void fling(float x1, float y1, float x2, float y2) {
		// The three events share downTime t and are 10 ms apart. Moving 280 px in 20 ms is
		// therefore a fast fling, and the midpoint move gives the detector an intermediate sample.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	private void flingLeft() {
		// 280 px leftwards with no vertical travel.
		fling(300, 200, 20, 200);
	}

	private void flingRight() {
		fling(20, 200, 300, 200);
	}

	private void flingUp() {
		// 350 px upwards with no horizontal travel.
		fling(150, 400, 150, 50);
	}

	/**
	 * Reads the km from the read-only layout; the cast fails if the shown fragment is not a
	 * fill-up detail.
	 */
	private String detailKm() {
		return in(((PleinDetailFragment) fragment()).getRootReadView(), R.id.editPleinKm).getText().toString();
	}

	@Test
	public void drawerEntriesHeadingAndVehicles() throws Exception {
		// With no vehicle in the database, the new-fill-up entry opens the vehicle form instead.
		start();
		clickDrawer(DashboardActivity.DRAWER_ACTION_NOUV_PLEIN);
		assertTrue(fragment() instanceof VehiculeDetailFragment);

		addVehicule("Clio");
		VehiculeDatabaseItem zoe = addVehicule("Zoé");
		addPlein(zoe, 1000, 40, 500, 60);
		// Starting again after seeding makes the drawer list the vehicles. There are 7 entries,
		// the vehicles heading sits at position 2 and Zoé comes last at 6.
		start();
		ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
		assertEquals(7, drawer.getCount());
		assertEquals(activity.getString(R.string.drawer_list_vehicles), in(drawer.getView(2, null, null), R.id.drawerItemName).getText().toString());
		assertEquals("Zoé", in(drawer.getView(6, null, null), R.id.drawerItemName).getText().toString());

		clickDrawer(DashboardActivity.DRAWER_ACTION_NOUV_PLEIN);
		assertTrue(fragment() instanceof PleinDetailFragment);
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_VEHICULE);
		assertTrue(fragment() instanceof VehiculeListFragment);
		// Position 4 also opens the vehicle list.
		clickDrawer(4);
		assertTrue(fragment() instanceof VehiculeListFragment);
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_PLEIN);
		// Clio is the current vehicle here; its title is shown and its empty fill-up list follows.
		assertEquals("Clio", activity.getActionBar().getTitle());
		assertEquals(0, ((PleinListFragment) fragment()).getListAdapter().getCount());
		clickDrawer(DashboardActivity.DRAWER_ACTION_PREFERENCES);
		// The preferences entry starts SettingsActivity by intent instead of replacing the
		// fragment.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Clicking a vehicle row makes it current, and both the title and the fill-up list switch
		// to it.
		clickDrawer(6);
		assertEquals("Zoé", MyPreferences.getCurrentVehicule().getNom());
		assertEquals("Zoé", activity.getActionBar().getTitle());
		assertEquals(1, ((PleinListFragment) fragment()).getListAdapter().getCount());
	}

	@Test
	public void swipesBetweenFillUpsAndBackToList() throws Exception {
		VehiculeDatabaseItem clio = addVehicule("Clio");
		addPlein(clio, 1000, 40, 500, 60);
		addPlein(clio, 2000, 40, 500, 60);
		start();
		// Row 1 is the first fill-up below the list header.
		clickRow(((PleinListFragment) fragment()).getListView(), 1);
		assertEquals("1000", detailKm());

		// Swiping right goes to the earlier fill-up, left to the later one; at either end a toast
		// is shown and the detail stays.
		flingRight();
		assertEquals(activity.getString(R.string.toast_first_fillup_reached), ShadowToast.getTextOfLatestToast());
		flingLeft();
		assertEquals("2000", detailKm());
		flingLeft();
		assertEquals(activity.getString(R.string.toast_last_fillup_reached), ShadowToast.getTextOfLatestToast());
		flingRight();
		assertEquals("1000", detailKm());

		// en édition, rien ne bouge
		clickMenu(R.string.lblBtnVehiculeEdit);
		// While in edit mode, both horizontal and upward swipes are ignored.
		flingLeft();
		flingUp();
		assertTrue(((PleinDetailFragment) fragment()).isEdit());
		clickMenu(R.string.lblBtnVehiculeSave);

		// An upward swipe from the read view goes back to the list, and one from the list opens a
		// new fill-up form in edit mode.
		flingUp();
		assertTrue(fragment() instanceof PleinListFragment);
		flingUp();
		assertTrue(fragment() instanceof PleinDetailFragment);
		assertTrue(((PleinDetailFragment) fragment()).isEdit());
	}

	@Test
	public void swipesBetweenVehiclesAndNewFromList() throws Exception {
		addVehicule("Clio");
		addVehicule("Zoé");
		start();
		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_VEHICULE);
		// A downward fling on the vehicle list opens a new vehicle form in edit mode.
		fling(150, 50, 150, 400);
		assertTrue(fragment() instanceof VehiculeDetailFragment);
		assertTrue(((VehiculeDetailFragment) fragment()).isEdit());

		clickDrawer(DashboardActivity.DRAWER_ACTION_LISTE_VEHICULE);
		// With the header at 0, row 2 is the second vehicle, Zoé, so the next left swipe hits the
		// end.
		clickRow(((VehiculeListFragment) fragment()).getListView(), 2);
		flingLeft();
		assertEquals(activity.getString(R.string.toast_last_vehicle_reached), ShadowToast.getTextOfLatestToast());
		flingRight();
		VehiculeDetailFragment detail = (VehiculeDetailFragment) fragment();
		assertEquals("Clio", in(detail.getRootReadView(), R.id.editVehiculeNomRead).getText().toString());
		flingUp();
		assertTrue(fragment() instanceof VehiculeListFragment);
	}

	@Test
	public void backTwiceToLeaveAndChangeLogMenu() throws Exception {
		start();
		// Whatever dialog is showing after start is kept, so the menu is shown to open a new one
		// rather than reuse it.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		clickMenu(R.string.changelog_title);
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(full != first && full.isShowing());
		assertTrue(shadowOf(full).getMessage().toString().contains("Version 1.0"));

		// The first back only shows a toast. After 2100 ms have passed, a back again only warns,
		// which means the window is shorter than that. A third back right after it finishes the
		// activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.toast_back_message), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
