/*
 * Shows the vehicles loaded from the application's database helper as a list with a header row.
 * Taps, long-press menu choices and deletions go to the hosting activity through the Callbacks
 * interface. The host must implement Callbacks or attaching throws; before attach and after detach
 * a no-op implementation absorbs the calls. Because the header sits at list-view position 0, every
 * click and context-menu position is shifted down by one before it indexes the data list.
 */
package com.ralvavia.vehicules.vehicules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvavia.vehicules.Const;
import com.ralvavia.vehicules.DashboardActivity;
import com.ralvavia.vehicules.MyApplication;
import com.ralvavia.vehicules.R;
import com.ralvavia.vehicules.VehiculeItemAdapter;
import com.ralvavia.vehicules.data.VehiculeDatabaseItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class VehiculeListFragment extends ListFragment {

	/**
	 * Starts as the no-op instance so callbacks fired before onAttach or after onDetach do nothing
	 * instead of failing on null.
	 */
	private Callbacks callbacks = sDummyCallbacks;
	/**
	 * Each refreshList call replaces this list, and callbacks receive it along with the index so
	 * that the position refers to this same list.
	 */
	private List<VehiculeDatabaseItem> listeVehicules;
	private MenuItem mMenuNewDoc;

	public interface Callbacks {
		public void onVehiculeItemSelected(final int position, final List<VehiculeDatabaseItem> tabItems,
				final boolean edit);

		public void onVehiculeDeleted();
	};

	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onVehiculeItemSelected(final int position, final List<VehiculeDatabaseItem> tabItems,
				final boolean edit) {
		}

		@Override
		public void onVehiculeDeleted() {
		}
	};
	/**
	 * Stays INVALID_POSITION until setActivatedPosition is called, and onSaveInstanceState saves
	 * only a valid value.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	/**
	 * Holds a data index, not a list-view index, because onCreateContextMenu already removes the
	 * header offset; -1 therefore means the header row was long-pressed.
	 */
	private int longClickedItemPosition;
	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	private View headerView = null;

	public VehiculeListFragment() {
		super();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reloads the data and builds a fresh adapter on each call rather than updating the old one;
	 * the host activity must be a DashboardActivity or the cast throws.
	 */
	public final void refreshList() {
		final DashboardActivity currentAct = (DashboardActivity) getActivity();
		listeVehicules = ((MyApplication) this.getActivity().getApplication()).getHelper().getVehiculeData();
		final VehiculeItemAdapter listAdaptVehicules = new VehiculeItemAdapter(currentAct,
				R.layout.vehicule_list_row, listeVehicules);
		setListAdapter(listAdaptVehicules);
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores the checked row only when a position was saved, which happens only for a valid
		// position.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		callbacks = (Callbacks) activity;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View returnView = super.onCreateView(inflater, container, savedInstanceState);
		// Only inflated here; it is attached in onActivityCreated, once the list view exists.
		headerView = inflater.inflate(R.layout.vehicule_list_header, null);
		setHasOptionsMenu(true);
		return returnView;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		mMenuNewDoc = menu.add(getString(R.string.lblMenuNouveau)); //$NON-NLS-1$
		mMenuNewDoc.setIcon(R.drawable.act_vehicule);
		mMenuNewDoc.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMenuNewDoc.setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		((DashboardActivity) getActivity()).closeDrawer(DashboardActivity.DRAWER_ACTION_NOUV_PLEIN);
		/* Nouveau document */
		if (item.getItemId() == mMenuNewDoc.getItemId()) {
			// Passes ARG_EDIT as the string "1"; the replace is committed without addToBackStack,
			// so Back does not return to this list.
			final Bundle arguments = new Bundle();
			arguments.putString(Const.ARG_EDIT, "1");
			final VehiculeDetailFragment sect = new VehiculeDetailFragment();
			sect.setArguments(arguments);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, sect).commit();
		}
		// Returns the superclass result even when the new-item action was handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Runs before refreshList sets the adapter, since older ListView versions accept header
		// views only before an adapter is set.
		if (headerView != null) {
			getListView().addHeaderView(headerView);
		}
		refreshList();
		this.registerForContextMenu(getListView());
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		callbacks = sDummyCallbacks;
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		longClickedItemPosition = info.position;
		// Example: with the header, long-pressing the third vehicle gives position 3, which is
		// stored as 2.
		if (headerView != null) {
			longClickedItemPosition--;
		}

		// The header row yields -1 here, so no context menu is built for it.
		if (longClickedItemPosition != -1) {
			menu.setHeaderTitle(R.string.ctxVehiculeHeader);
			// Inflate the menu from xml.
			getActivity().getMenuInflater().inflate(R.menu.vehicules_context, menu);
		}
	}

	@Override
	public final void onListItemClick(final ListView listView, final View view, int position, final long id) {
		super.onListItemClick(listView, view, position, id);
		if (headerView != null) {
			position--;
		}
		// After the shift, a header tap becomes -1 and is rejected by this range check.
		if ((position >= 0) && (position < listeVehicules.size())) {
			callbacks.onVehiculeItemSelected(position, listeVehicules, false);
		}
	}

	@Override
	public final boolean onContextItemSelected(final MenuItem item) {
		final int menuItemIndex = item.getItemId();
		// Copied into a final local so the dialog listener can capture it; the listener keeps this
		// value even if a later long-press changes the field before the user confirms.
		final int fixedPosition = longClickedItemPosition;
		switch (menuItemIndex) {
		case (R.id.itemOpen):
			if ((fixedPosition >= 0) && (fixedPosition < listeVehicules.size())) {
				callbacks.onVehiculeItemSelected(fixedPosition, listeVehicules, false);
			}
			break;
		case (R.id.itemEdit):
			if ((fixedPosition >= 0) && (fixedPosition < listeVehicules.size())) {
				callbacks.onVehiculeItemSelected(fixedPosition, listeVehicules, true);
			}

			break;
		case (R.id.itemDelete):
			// The dialog cannot be dismissed by Back or outside taps, so the user must answer yes
			// or no.
			new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.confirmDeleteVehicule))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.oui), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							final VehiculeDatabaseItem v = listeVehicules.get(fixedPosition);
							// deleteVehicule reports success as a boolean; on success only the
							// host is notified, and this fragment does not refresh its own list
							// here.
							final boolean deleteOK = ((MyApplication) getActivity().getApplication()).getHelper().deleteVehicule(v);
							if (!deleteOK) {
								Toast.makeText(getActivity().getBaseContext(), getString(R.string.vehiculeDeleteError), Toast.LENGTH_SHORT).show();
							}
							else {
								callbacks.onVehiculeDeleted();
							}
						}
					}).setNegativeButton(getString(R.string.non), null).show();
			break;
		default:
			break;
		}
		// Returns true for every id, including unknown ones, so the event is always consumed.
		return true;
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	public final void setActivateOnItemClick(final boolean activateOnItemClick) {
		// Single-choice mode is what lets setItemChecked keep a row visibly activated.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	public final void setActivatedPosition(final int position) {
		if (position == ListView.INVALID_POSITION) {
			// Clears the previously stored row, since INVALID_POSITION itself is not a row to
			// uncheck.
			getListView().setItemChecked(mActivatedPosition, false);
		}
		else {
			getListView().setItemChecked(position, true);
		}
		mActivatedPosition = position;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics session tracking is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public final void onResume() {
		super.onResume();
		EasyTracker.getInstance().setContext(getActivity());
		// Reports this list screen as a view each time it resumes.
		EasyTracker.getTracker().sendView("Vehicule.List.Fragment"); //$NON-NLS-1$
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

}
