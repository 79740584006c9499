/*
 * Runs the main screen: a navigation drawer beside one content frame, where fill-up and vehicle
 * list or detail fragments are swapped in by SelectItem and by the fragments' callbacks. The
 * current vehicle is kept through MyPreferences and decides which fill-ups are listed and whether
 * a new fill-up form can open at all. The detail callbacks record the list and index last opened,
 * and the swipe listener steps through that list or jumps between list and new-item screens. Date
 * and date-time picker dialogs are started from form buttons, and their results are written back
 * as formatted text into the visible form.
 */
package com.ralvavia.vehicules;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvavia.mylib.ChangeLog;
import com.ralvavia.vehicules.data.PleinDatabaseItem;
import com.ralvavia.vehicules.data.VehiculeDatabaseItem;
import com.ralvavia.vehicules.pleins.PleinDetailFragment;
import com.ralvavia.vehicules.pleins.PleinListFragment;
import com.ralvavia.vehicules.vehicules.VehiculeDetailFragment;
import com.ralvavia.vehicules.vehicules.VehiculeListFragment;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the callback target for the list and detail fragments and as the listener for the picker
 * dialogs, so every screen change passes through this activity.
 */
public class DashboardActivity extends ActionBarActivity
        implements VehiculeListFragment.Callbacks, PleinListFragment.Callbacks,
        PleinDetailFragment.Callbacks, VehiculeDetailFragment.Callbacks
        ,TimePickerDialog.OnTimeSetListener,  DatePickerDialog.OnDateSetListener,
        DateTimePickerDialog.OnDateTimeSetListener {
    /**
     * Values 0 to 3 serve both as SelectItem action codes and as row indexes of the first four
     * drawer entries built by refreshDrawerContent, so the order of those entries must match these
     * numbers.
     */
    public static final int DRAWER_ACTION_NOUV_PLEIN     = 0;
    public static final int DRAWER_ACTION_LISTE_PLEIN    = 1;
    public static final int DRAWER_ACTION_LISTE_VEHICULE = 2;
    public static final int DRAWER_ACTION_PREFERENCES = 3;
    public static final int DRAWER_ACTION_BACKUP = 4;
    public static final int DRAWER_ACTION_RESTORE = 5;
    public static final int DRAWER_ACTION_VEHICULE = 0;
    /**
     * Reached only from code such as the swipe handlers; drawer clicks pass plain row indexes to
     * SelectItem.
     */
    public static final int DRAWER_ACTION_NOUV_VEHICULE = 999;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private VehiculeDetailFragment mVehiculeFragment;
    private PleinDetailFragment mPleinFragment;
    private CustomDrawerAdapter mDrawerAdapter;
    private ArrayList<DrawerItem> mDrawerItemsList;
    /**
     * Vehicle names last loaded by getVehicleList; getCurrentVehiclePos falls back to it when
     * given a null array, and it stays null until getVehicleList has run.
     */
    private String[] mVehiculeListCache;
    /**
     * The list and index last opened in a detail view, set by onVehiculeItemSelected and
     * onPleinItemSelected; the left and right swipes step through them and do nothing while they
     * are null.
     */
    private List<VehiculeDatabaseItem> mVehiculeList;
    private List<PleinDatabaseItem> mPleinList;
    private int mVehiculeListPos;
    private int mPleinListPos;
    /**
     * Built in onCreate, and also fed every touch by dispatchTouchEvent.
     */
    private OnSwipeTouchListener onSwipeTouchListener;
    /**
     * Gates the swipe branches that switch the current vehicle while the fill-up list is shown.
     */
    private boolean allowSwipeFromFillupList = false;

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // The gesture detector sees each touch before normal dispatch, so swipes are caught even
        // over child views that consume touches; its result is ignored, so the children still
        // receive the event.
        onSwipeTouchListener.getGestureDetector().onTouchEvent( ev );
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_layout);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Both titles start as the activity title; the drawer toggle then shows mDrawerTitle while
        // the drawer is open and restores mTitle when it closes.
        mTitle = mDrawerTitle = getTitle();

        // Must run before the initial selection below, which reads entries 0 and 1 of
        // mDrawerItemsList.
        refreshDrawerContent();

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            // Rebuilding the options menu lets it follow the drawer state.
            public void onDrawerClosed(final View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(final View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // On a fresh start this picks a first screen, but the block at the end of onCreate commits
        // another selection or the new-vehicle form, and that later replacement is the one left
        // showing.
        if (savedInstanceState == null) {
            //Initialiser la page de la liste
            final boolean isItemSpinner = mDrawerItemsList.get(0).isSpinner();
            if (mDrawerItemsList.get(1).getTitle() != null & isItemSpinner) {
                SelectItem(DRAWER_ACTION_NOUV_PLEIN, false);
            } else if (mDrawerItemsList.get(0).getTitle() != null) {
                SelectItem(DRAWER_ACTION_LISTE_PLEIN, false);
            } else {
                SelectItem(DRAWER_ACTION_NOUV_PLEIN, false);
            }
        }

        // Goes through the overridden setTitle, so mTitle holds this text; a later SelectItem call
        // sets its own title over it.
        if (MyApplication.isFree()) {
            setTitle(getString(R.string.dashboard_title_free));
        }

        final View v = findViewById(R.id.drawer_layout);
        // Up and down swipes move between a list and its new-item form, while right and left
        // swipes step to the previous or next item. Each handler first checks that the drawer is
        // closed, and detail screens react only when they are not in edit mode.
        onSwipeTouchListener = new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
                if (!mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {

                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    final List<Fragment> fragments = fragmentManager.getFragments();
                    // The first fragment in the manager's list is treated as the screen currently
                    // shown in the content frame.
                    final Fragment fragment = fragments.get(0);

                    if (fragment instanceof PleinDetailFragment) {
                        PleinDetailFragment pleinDetailFragment=(PleinDetailFragment) fragment;
                        if (!pleinDetailFragment.isEdit()) {
                            mPleinFragment=null;
                            mVehiculeFragment=null;
                            SelectItem(DRAWER_ACTION_LISTE_PLEIN, false);
                            // Passing -1 closes the drawer without checking any row.
                            closeDrawer(-1);
                        }
                    } else if (fragment instanceof VehiculeDetailFragment) {
                        VehiculeDetailFragment vehiculeDetailFragment=(VehiculeDetailFragment) fragment;
                        if (!vehiculeDetailFragment.isEdit()) {
                            mPleinFragment=null;
                            mVehiculeFragment=null;
                            SelectItem(DRAWER_ACTION_LISTE_VEHICULE, false);
                            closeDrawer(-1);
                        }
                    } else if (fragment instanceof PleinListFragment) {
                        SelectItem(DRAWER_ACTION_NOUV_PLEIN, false);
                    } else if (fragment instanceof VehiculeListFragment) {
                        SelectItem(DRAWER_ACTION_NOUV_VEHICULE, false);
                    }
                    // Dropping the cached lists disables left and right stepping until an item is
                    // opened again through a list callback.
                    mVehiculeList=null;
                    mPleinList=null;
                }
            }

            public void onSwipeRight() {
                if (!mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {

                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    final List<Fragment> fragments = fragmentManager.getFragments();
                    final Fragment fragment = fragments.get(0);

                    // Swiping right goes back one item: with 5 vehicles and mVehiculeListPos 2, it
                    // opens index 1; at index 0 it only shows a toast.
                    if (fragment instanceof VehiculeDetailFragment && (mVehiculeList != null)) {
                        final VehiculeDetailFragment vehiculeDetailFragment=(VehiculeDetailFragment) fragment;
                        if (!vehiculeDetailFragment.isEdit()) {
                            if (mVehiculeListPos > 0) {
                                onVehiculeItemSelected(mVehiculeListPos - 1, mVehiculeList, false);
                            } else {
                                Toast.makeText(DashboardActivity.this, getString(R.string.toast_first_vehicle_reached), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (fragment instanceof PleinDetailFragment && (mPleinList != null)) {
                        final PleinDetailFragment pleinDetailFragment=(PleinDetailFragment) fragment;
                        if (!pleinDetailFragment.isEdit()) {
                            if (mPleinListPos > 0) {
                                onPleinItemSelected(mPleinListPos - 1, mPleinList, false);
                            } else {
                                Toast.makeText(DashboardActivity.this, getString(R.string.toast_first_fillup_reached), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (fragment instanceof PleinListFragment &&  allowSwipeFromFillupList) {
                        //currentVehicule, et previous
                        final String[] vList=MyApplication.getApp().getHelper().getVehiculeList();
                        // getCurrentVehiclePos returns 0 when the current vehicle is not in vList,
                        // so that case ends in the first-vehicle toast here.
                        final int pos=getCurrentVehiclePos(vList);
                        if (pos > 0) {
                            // Changing the stored vehicle and then reselecting the fill-up list
                            // reloads the list for the neighbour vehicle and sets its name as the
                            // title.
                            MyPreferences.setCurrentVehicule(MyApplication.getApp().getHelper().getVehiculeByName(vList[pos - 1]));
                            SelectItem(DRAWER_ACTION_LISTE_PLEIN, false);
                        } else {
                            Toast.makeText(DashboardActivity.this, getString(R.string.toast_first_vehicle_reached), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            public void onSwipeLeft() {
                if (!mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {

                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    final List<Fragment> fragments = fragmentManager.getFragments();
                    final Fragment fragment = fragments.get(0);

                    if (fragment instanceof VehiculeDetailFragment && (mVehiculeList != null)) {
                        final VehiculeDetailFragment vehiculeDetailFragment=(VehiculeDetailFragment) fragment;
                        if (!vehiculeDetailFragment.isEdit()) {
                            // Swiping left moves forward one item: with 3 vehicles and
                            // mVehiculeListPos 2, 3 < 3 fails and the last-vehicle toast is shown.
                            if (mVehiculeListPos+1 < mVehiculeList.size()) {
                                onVehiculeItemSelected(mVehiculeListPos + 1, mVehiculeList, false);
                            } else {
                                Toast.makeText(DashboardActivity.this, getString(R.string.toast_last_vehicle_reached), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (fragment instanceof PleinDetailFragment && (mPleinList != null)) {
                        final PleinDetailFragment pleinDetailFragment=(PleinDetailFragment) fragment;
                        if (!pleinDetailFragment.isEdit()) {
                            if (mPleinListPos+1 < mPleinList.size()) {
                                onPleinItemSelected(mPleinListPos + 1, mPleinList, false);
                            } else {
                                Toast.makeText(DashboardActivity.this, getString(R.string.toast_last_fillup_reached), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (fragment instanceof PleinListFragment && allowSwipeFromFillupList) {
                        //currentVehicule, et next
                        final String[] vList=MyApplication.getApp().getHelper().getVehiculeList();
                        final int pos=getCurrentVehiclePos(vList);
                        // For names ["A","B"] with current "B", pos is 1 and 2 < 2 fails, so the
                        // toast is shown instead of a switch.
                        if (pos+1 < vList.length) {
                            MyPreferences.setCurrentVehicule(MyApplication.getApp().getHelper().getVehiculeByName(vList[pos + 1]));
                            SelectItem(DRAWER_ACTION_LISTE_PLEIN, false);
                        } else {
                            Toast.makeText(DashboardActivity.this, getString(R.string.toast_last_vehicle_reached), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            // A downward swipe acts only on the two list screens, opening the matching new-item
            // form; unlike the upward swipe, it leaves the cached lists unchanged.
            public void onSwipeBottom() {
                if (!mDrawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {

                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    final List<Fragment> fragments = fragmentManager.getFragments();
                    final Fragment fragment = fragments.get(0);

                    if (fragment instanceof PleinListFragment) {
                        SelectItem(DRAWER_ACTION_NOUV_PLEIN, false);
                    } else if (fragment instanceof VehiculeListFragment) {
                        SelectItem(DRAWER_ACTION_NOUV_VEHICULE, false);
                    }
                }
            }

            // Used when the drawer layout view receives touches directly; it returns whether the
            // detector handled the event.
            public boolean onTouch(final View v, final MotionEvent event) {
                return getGestureDetector().onTouchEvent(event);
            }
        };
        v.setOnTouchListener(onSwipeTouchListener);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Makes sure a current vehicle is stored, when any exists, before the screen choice below.
        checkCurrentVehicleStillExist();

        if (savedInstanceState != null) {
            // recréation (rotation...) : le fragment affiché est restauré tel quel
        } else if (MyApplication.getApp().getHelper().getVehiculeCount() == 0) {
            createVehicle();
        } else {
            SelectItem(DRAWER_ACTION_LISTE_PLEIN, false);
        }
    }

    /**
     * Rebuilds the drawer from scratch: four fixed action rows, a separator row, then one row per
     * vehicle name in the helper's order, so vehicle rows start at index 5. A new adapter replaces
     * the old one, so rows added or renamed since the last call appear.
     */
    private void refreshDrawerContent() {
        mDrawerItemsList = new ArrayList<>();
        mDrawerItemsList.add(new DrawerItem(getString(R.string.drawer_new_fillup), R.drawable.nav_new_doc));
        mDrawerItemsList.add(new DrawerItem(getString(R.string.drawer_list_fillup), R.drawable.nav_liste_pleins));
        mDrawerItemsList.add(new DrawerItem(getString(R.string.drawer_list_vehicles), R.drawable.nav_liste_vehicules));
        mDrawerItemsList.add(new DrawerItem(getString(R.string.drawer_list_prefs), R.drawable.nav_preferences));

        mDrawerItemsList.add(new DrawerItem(""));

        final String[] vehiculeList = MyApplication.getApp().getHelper().getVehiculeList();
        for (final String vehicule : vehiculeList) {
            mDrawerItemsList.add(new DrawerItem(vehicule, R.drawable.nav_vehicule));
        }

        mDrawerAdapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item,
                mDrawerItemsList);
        mDrawerList.setAdapter(mDrawerAdapter);
    }

    /**
     * If no current vehicle is set, selects the first one available.
     * @return current vehicle with correction if new
     */
    private VehiculeDatabaseItem checkCurrentVehicleStillExist() {
        VehiculeDatabaseItem currentVehicule = MyPreferences.getCurrentVehicule();
        if (currentVehicule == null && MyApplication.getApp().getHelper().getVehiculeCount() > 0) {
            currentVehicule=MyApplication.getApp().getHelper().getFirstVehicule();
            MyPreferences.setCurrentVehicule(currentVehicule);
        }
        return currentVehicule;
    }

    /**
     * Swaps fragments in the main content view
     */
    public void SelectItem(int position, boolean updateDrawer) {
        Fragment fragment = null;
        final Bundle args = new Bundle();
        // Looked up on every call so that a first vehicle is stored before any case reads it.
        VehiculeDatabaseItem currentVehicule = checkCurrentVehicleStillExist();

        switch (position) {
            case DRAWER_ACTION_NOUV_PLEIN:
                if (currentVehicule==null) {
                    ///prevent any attempt to add fillup without any vehicle
                    setTitle(getString(R.string.title_new_vehicle));
                    fragment = new VehiculeDetailFragment();
                } else {
                    setTitle(getString(R.string.title_new_fillup));
                    fragment = new PleinDetailFragment();
                }
                // The value "1" makes the detail fragment open as an editable form;
                // onPleinItemSelected passes "0" for read-only display.
                args.putString(Const.ARG_EDIT, "1");
                break;
            case DRAWER_ACTION_LISTE_PLEIN:
                // With no current vehicle, fragment stays null, so nothing is replaced and the
                // drawer stays open.
                if (currentVehicule != null) {
                    setTitle(currentVehicule.getNom());
                    fragment = new PleinListFragment();
                }
                break;
            case DRAWER_ACTION_LISTE_VEHICULE:
                setTitle(getString(R.string.title_vehicles));
                fragment = new VehiculeListFragment();
                break;
            case DRAWER_ACTION_PREFERENCES:
                // Preferences open in a separate activity; fragment stays null here, so the
                // content frame and the drawer are left as they are.
                final Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivityForResult(i, 0);
                break;
            case DRAWER_ACTION_NOUV_VEHICULE:
                setTitle(getString(R.string.title_new_vehicle));
                fragment = new VehiculeDetailFragment();
                args.putString(Const.ARG_EDIT, "1");
                break;
            default:
                final DrawerItem item = mDrawerItemsList.get(position);
                final String[] vehiculeList = MyApplication.getApp().getHelper().getVehiculeList();
                for (final String vehicule : vehiculeList) {
                    // A row whose name matches no vehicle leaves fragment null, so the click has
                    // no effect.
                    if (vehicule.equals(item.getItemName())) {
                        currentVehicule=MyApplication.getApp().getHelper().getVehiculeByName(vehicule);
                        MyPreferences.setCurrentVehicule(currentVehicule);
                        setTitle(currentVehicule.getNom());
                        fragment = new PleinListFragment();
                        position = DRAWER_ACTION_LISTE_PLEIN;
                        updateDrawer = true;
                    }
                }
        }

        // The commit is asynchronous, so the new fragment shows up after this method returns. The
        // drawer is closed only when a fragment was actually swapped in.
        if (fragment != null) {
            fragment.setArguments(args);
            final FragmentManager frgManager = getSupportFragmentManager();
            frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            // update selected item and title, then close the drawer
            if (updateDrawer) {
                mDrawerList.setItemChecked(position, true);
            }
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Accesseur sur la liste associée au spinner
     *
     */
    public ArrayAdapter<String> getVehicleList() {
        final ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, android.R.id.text1);
        mVehiculeListCache = MyApplication.getApp().getHelper().getVehiculeList();
        mSpinnerAdapter.addAll(mVehiculeListCache);
        mSpinnerAdapter.notifyDataSetChanged();
        return mSpinnerAdapter;
    }

    /**
     * Returns the index of the current vehicle's name in the array, matching spinner order: for
     * ["A","B","C"] with current "C" it returns 2. When no vehicle is stored or its name is not
     * found, it returns 0, the same as a match on the first entry.
     */
    public int getCurrentVehiclePos(final String[] list) {
        String[] myList = list;
        if (list==null) {
            myList=mVehiculeListCache;
        }
        int x = 0;
        final VehiculeDatabaseItem currentVehicule = MyPreferences.getCurrentVehicule();
        if (currentVehicule != null ) {
            final String currentVehicle = currentVehicule.getNom();
            for (String v : myList) {
                if (v.equals(currentVehicle)) {
                    return x;
                }
                x++;
            }
        }
        return 0;
    }

    @Override
    public void setTitle(final CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // The change log dialog is shown only on the first run that ChangeLog detects; the menu
        // item shows the full log on demand.
        super.onPostCreate(savedInstanceState);
        final ChangeLog cl = new ChangeLog(this);
        if (cl.firstRun()) {
            cl.getLogDialog().show();
        }

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    //Envoi de la vue à Google Analytics
    @Override
    protected final void onResume() {
        super.onResume();
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getTracker().sendView("Home");
    }

    @Override
    protected void onStop() {
        // Pairs with activityStart in onStart for the tracker's session handling.
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // The toggle gets the first look so the home icon opens and closes the drawer; any other
        // item, the change log one included, still reaches the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.changeLog:
                final ChangeLog cl = new ChangeLog(this);
                cl.getFullLogDialog().show();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * -1 is the sentinel for closing without checking a row.
     */
    public void closeDrawer(int position) {
        if (position!=-1) {
            mDrawerList.setItemChecked(position,true);
        }
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drawer item click listener
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView parent, final View view,
                                final int position, final long id) {
            // The row index goes straight to SelectItem, so rows 0 to 3 run the matching actions
            // and the later rows reach its vehicle-name branch.
            final DrawerItem item = mDrawerItemsList.get(position);
            //only items without title are selectable
            if (item.getTitle()==null) {
                SelectItem(position, false);
            }
        }
    }

    /**
     * Opens an empty vehicle form in edit mode when no vehicle exists; the fragment is kept in
     * mVehiculeFragment.
     */
    private void createVehicle() {
        final Bundle arguments = new Bundle();
        arguments.putString(Const.ARG_EDIT, "1");
        mVehiculeFragment = new VehiculeDetailFragment();
        mVehiculeFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mVehiculeFragment).commit();
    }

    public void onPleinDeleted() {
        SelectItem(DRAWER_ACTION_LISTE_PLEIN, false);
    }

    /**
     * Saves the list and index so the swipes can step from this fill-up: opening index 4 of a
     * 10-item list lets a left swipe show index 5. The id is passed as a string, and edit becomes
     * "1" or "0".
     */
    public void onPleinItemSelected(int position, List<PleinDatabaseItem> liste, boolean edit) {
        mPleinList=liste;
        mPleinListPos=position;
        final Bundle arguments = new Bundle();
        arguments.putString(Const.ARG_PLEIN_ID, String.valueOf(liste.get(position).getIdentifiant()));
        arguments.putString(Const.ARG_EDIT, edit ? "1" : "0");
        mPleinFragment = new PleinDetailFragment();
        mPleinFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mPleinFragment).commit();
    }

    /**
     * Same pattern as onPleinItemSelected for vehicles; the index must be valid for list, since
     * list.get(position) supplies the id.
     */
    public void onVehiculeItemSelected(final int position, List<VehiculeDatabaseItem> list, final boolean edit) {
        mVehiculeList=list;
        mVehiculeListPos=position;
        final Bundle arguments = new Bundle();
        arguments.putString(Const.ARG_VEHICULE_ID, String.valueOf(list.get(position).getIdentifiant()));
        arguments.putString(Const.ARG_EDIT, edit ? "1" : "0");
        mVehiculeFragment = new VehiculeDetailFragment();
        mVehiculeFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mVehiculeFragment).commit();
    }

    /**
     * Refreshes the cached names before going back to the vehicle list.
     */
    public void onVehiculeDeleted() {
        getVehicleList();
        SelectItem(DRAWER_ACTION_LISTE_VEHICULE, false);
    }

    /**
     * Callback ; back to the fillup list
     */
    public void onPleinFinEdit() {
        SelectItem(DRAWER_ACTION_LISTE_PLEIN, false);
    }

    /**
     * Callback ; also refresh spinner content.
     * @param returnToList go back to the vehicle list
     */
    public void onVehiculeFinEdit(final boolean returnToList) {
        //refresh list in spinner
        getVehicleList();
        // Rebuilding the drawer adds or renames the vehicle rows after a save, which keeps the
        // default branch of SelectItem in line with the database.
        refreshDrawerContent();
        if (returnToList) {
            SelectItem(DRAWER_ACTION_LISTE_VEHICULE, false);
        }
    }


    /**
     * Only stores the choice; the screen is not refreshed here.
     */
    public void changeVehicle(final String vehicleName) {
        final VehiculeDatabaseItem vehicule = MyApplication.getApp().getHelper().getVehiculeByName(vehicleName);
        MyPreferences.setCurrentVehicule(vehicule);
    }

    /**
     * Set by the first back press and cleared 2 seconds later by a posted Runnable.
     */
    private boolean mDoubleBackToExitPressedOnce;

    @Override
    public void onBackPressed() {
        // Only a second press within the window leaves: a press at 0 s shows the toast, a press at
        // 1.5 s exits, and a press at 2.5 s shows the toast again.
        if (mDoubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            mDoubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.toast_back_message), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Acts only while a fill-up detail form is shown. It reads the date and time now on that
     * form's date button, passes it under the "heure" key to the picker, and the picked value
     * comes back through onDateTimeSet.
     */
    public final void onPleinDateEdit(final View v) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final List<Fragment> fragments = fragmentManager.getFragments();
        final Fragment fragment = fragments.get(0);

        if (fragment instanceof PleinDetailFragment) {
            mPleinFragment=(PleinDetailFragment) fragment;
            final Calendar d = FormUtils.retrieveDateTimeValue(mPleinFragment.getRootEditView(), R.id.btnEditDate);
            final DialogFragment newFragment = new DateTimePickerFragment();
            final Bundle params = new Bundle();
            params.putSerializable("heure", d);
            newFragment.setArguments(params);
            newFragment.show(getSupportFragmentManager(), "datetimePicker");
        }
    }

    /**
     * Date view currently edited through the date picker.
     */
    private View currentDateEditView;
    /**
     * Remembers the tapped view so onDateSet knows where to write; the view's current text
     * supplies the picker's starting date.
     */
    public final void onDateEdit(final View v) {
        currentDateEditView=v;
        final Calendar d = FormUtils.retrieveDateValue(v);
        final DialogFragment newFragment = new DatePickerFragment();
        final Bundle bundle=new Bundle();
        bundle.putSerializable("heure", d);
        newFragment.setArguments(bundle);
        newFragment.show(getSupportFragmentManager(), "datePicker1");
    }

    @Override
    public final void onDateTimeSet(final DatePicker datePickerView, final TimePicker timePickerView, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        // Calendar.getInstance starts from the current time, so seconds and milliseconds keep
        // their current values. monthOfYear is zero-based as the pickers deliver it, which matches
        // Calendar.set.
        final Calendar c=Calendar.getInstance();
        c.set(year,monthOfYear,dayOfMonth,hourOfDay,minute);

        // The text is the short date, a space, then the short time, both in the default locale's
        // format.
        java.text.DateFormat df=java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
        final StringBuilder sb=new StringBuilder(df.format(c.getTime()));
        df=java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        sb.append(" ").append(df.format(c.getTime()));

        // The content frame is looked up again because the dialog can return after the fragment
        // was replaced; the cast assumes the fill-up form is still the one shown.
        mPleinFragment = (PleinDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final TextView tv= (TextView)mPleinFragment.getRootEditView().findViewById(R.id.btnEditDate);
        tv.setText(sb.toString());
    }

    @Override
    public final void onDateSet(final DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The guard covers the case where no date view has been recorded yet; currentDateEditView
        // is set only by onDateEdit.
        if (currentDateEditView != null){
            final Calendar c=Calendar.getInstance();
            // Only the date fields change; the time of day stays from Calendar.getInstance, and
            // only the date part is formatted below.
            c.set(year,monthOfYear,dayOfMonth);

            java.text.DateFormat df= java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);

            final TextView tv = (TextView)currentDateEditView;
            tv.setText(df.format(c.getTime()));
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }
}
