package com.ralvavia.vehicules.pleins;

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
import com.ralvavia.vehicules.MyPreferences;
import com.ralvavia.vehicules.PleinItemAdapter;
import com.ralvavia.vehicules.R;
import com.ralvavia.vehicules.data.MyDbHelper;
import com.ralvavia.vehicules.data.PleinDatabaseItem;
import com.ralvavia.vehicules.data.VehiculeDatabaseItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Items. List items can be given an
 * 'activated' state upon selection.
 * <p />
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class PleinListFragment extends ListFragment {

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks callbacks = sDummyCallbacks;

	/**
	 * The current activated item position.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;

	/**
	 * Rebuilt by refreshList and never null after it; positions passed to the callbacks are
	 * indexes into this list, with the header row already subtracted.
	 */
	private List<PleinDatabaseItem> listePleins = null;

	private String vehiculeId;

	private PleinItemAdapter adapterPleins;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onPleinItemSelected(int position,
				List<PleinDatabaseItem> liste, boolean withEditMode);

		/**
		 * Called only after the DAO delete succeeds; this fragment does not rebuild its own list,
		 * so the host must refresh it.
		 */
		public void onPleinDeleted();
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onPleinItemSelected(int position,
				List<PleinDatabaseItem> liste, boolean withEditMode) {
		}

		@Override
		public void onPleinDeleted() {
		}
	};

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PleinListFragment() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}

	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;

	}

	/**
	 * When non-null, it shifts every ListView position by one, and each click handler subtracts it
	 * back.
	 */
	private View headerView;

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View v = super.onCreateView(inflater, container,
				savedInstanceState);

		// No parent is passed, so the header's root layout parameters are not applied.
		headerView = inflater.inflate(R.layout.plein_list_header, null);

		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
		return v;
	}

	private MenuItem mMenuNewDoc;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		mMenuNewDoc = menu.add(getString(R.string.lblMenuNouveau));
		mMenuNewDoc.setIcon(R.drawable.act_plein);
		mMenuNewDoc.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		mMenuNewDoc.setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// ferme le menu
		((DashboardActivity) getActivity()).closeDrawer(DashboardActivity.DRAWER_ACTION_NOUV_PLEIN);

		// The item was added without an explicit id, so it is matched on the id the menu gave it.
		if (item.getItemId() == mMenuNewDoc.getItemId()) {
			// création nouveau plein
			Bundle arguments = new Bundle();
			// "1" is the value that requests edit mode; no plein id is passed, so the detail
			// screen opens on a new entry.
			arguments.putString(Const.ARG_EDIT, "1");
			PleinDetailFragment fragment = new PleinDetailFragment();
			fragment.setArguments(arguments);
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (headerView != null) {
			// The header is added before refreshList sets the adapter, because ListView before API
			// 19 rejects headers added after setAdapter.
			getListView().addHeaderView(headerView);
		}
		// Loaded here because refreshList needs both the host activity and the ListView.
		refreshList();
		registerForContextMenu(getListView());
	}

	/**
	 * A list index with the header excluded; -1 means the header row was long-pressed.
	 */
	private int longClickedItemPosition;

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {

		// Position du plein sur lequel l'utilisateur a cliqué
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// saisie attributs locaux
		longClickedItemPosition = info.position;

		// tient compte du header pour la position
		if (headerView != null)
			longClickedItemPosition--;
		// ne propose rien si le clic porte sur le header
		if (longClickedItemPosition != -1) {
			// Crée le menu contextuel
			menu.setHeaderTitle(R.string.ctxPleinHeader);
			getActivity().getMenuInflater().inflate(R.menu.pleins_context, menu);
		}
	}

	@Override
	public final boolean onContextItemSelected(final MenuItem item) {
		// l'uilisateur a cliqué sur un élément du menu contextuel de la liste
		// de pleins
		final int menuItemIndex = item.getItemId();
		// Copied into a final local so the delete dialog's listener keeps the position that was
		// chosen here.
		final int fixedPosition = longClickedItemPosition;
		switch (menuItemIndex) {
		case R.id.itemOpen:
			// --- ouvertude du doc en lecture seule
			if (fixedPosition >= 0 && fixedPosition < listePleins.size()) {
				callbacks.onPleinItemSelected(fixedPosition, listePleins, false);
			}
			break;
		case R.id.itemEdit:
			// --- ouvertude du doc en edition
			if (fixedPosition >= 0 && fixedPosition < listePleins.size()) {
				callbacks.onPleinItemSelected(fixedPosition, listePleins, true);
			}
			break;
		case R.id.itemDelete:
			// --- demande de suppression
			new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.confirmDeletePlein))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.oui),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// On failure the row stays in the list and only a toast is
									// shown.
									try {
										((MyApplication) getActivity()
												.getApplication()).getHelper()
												.getPleinDao()
												.delete(listePleins
														.get(fixedPosition));
										callbacks.onPleinDeleted();
									} catch (SQLException e) {
										e.printStackTrace();
										Toast.makeText(getActivity(), getString(R.string.pleinDeleteError),
												Toast.LENGTH_SHORT).show();
									}
								}
							})
					.setNegativeButton(getString(R.string.non), null).show();
			break;
		default:
			break;
		}
		// Every context item is reported as handled, including unknown ones.
		return true;
	}

	@Override
	public final void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		callbacks = sDummyCallbacks;
	}

	@Override
	public final void onListItemClick(ListView listView, View view,
			int position, long id) {
		super.onListItemClick(listView, view, position, id);

		// Notify the active callbacks interface (the activity, if the fragment
		// is attached to one) that an item has been selected.
		if (headerView != null)
			position--;
		// A header click becomes -1 and is ignored here.
		if (position >= 0 && position < listePleins.size()) {
			callbacks.onPleinItemSelected(position, listePleins, false);
		}

	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is stored when no row is activated, so onViewCreated finds no key and restores
		// nothing.
		if (activatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public final void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	/**
	 * INVALID_POSITION unchecks the row that was activated before; any other value checks that
	 * row.
	 */
	public final void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(activatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		activatedPosition = position;
	}

	/**
	 * (re)Construit la liste des pleins
	 */
	public final void refreshList() {
		DashboardActivity curActivity;
		MyDbHelper dbHelper;

		curActivity = (DashboardActivity) getActivity();
		// récupère le véhicule courant
		if (MyPreferences.getCurrentVehicule() != null) {
			// Ids are handled as strings because getVehiculeByID and getPleinData take string ids.
			vehiculeId = "" + MyPreferences.getCurrentVehicule().getIdentifiant();
		} else {
			vehiculeId = "1000"; // pour afficher une liste vide
		}

		// accède à la base de données
		dbHelper = ((MyApplication) curActivity.getApplication()).getHelper();

		listePleins = null;
		// If the stored vehicle no longer exists, the first vehicle in the database is shown
		// instead, and the preference is left unchanged. With no vehicles at all, the list stays
		// null.
		if (dbHelper.getVehiculeByID(vehiculeId) == null) {
			// si le vehicule n'existe plus, on prend le premier trouvé en base
			VehiculeDatabaseItem v = dbHelper.getFirstVehicule();
			if (v != null) {
				// prend l'id du 1er véhicule trouvé
				vehiculeId = "" + v.getIdentifiant();
				listePleins = dbHelper.getPleinData(vehiculeId,
						MyPreferences.getCritereTri(),
						MyPreferences.getCritereOrdre());
			}
		} else {
			// récupère la liste en base
			listePleins = dbHelper.getPleinData(vehiculeId,
					MyPreferences.getCritereTri(),
					MyPreferences.getCritereOrdre());
		}

		// liste vide si aucun plein n'a été trouvé
		if (listePleins == null) {
			// Callbacks and the adapter index into this list, so it must never be null.
			listePleins = new ArrayList<PleinDatabaseItem>();
		}

		// A new adapter is built on each refresh, so callbacks get the new list instance.
		adapterPleins = new PleinItemAdapter(curActivity,
				R.layout.plein_list_row, listePleins);
		setListAdapter(adapterPleins);
	}

	/**
	 * Définit le véhicule dont le journal des pleins est affiché.
	 * 
	 * @param vehiculeIdParam
	 */
	public final void setVehicule(final String vehiculeIdParam) {

		// la liste affiche le véhicule courant
		MyPreferences.setCurrentVehicule(vehiculeIdParam);

		// The preference is written first because refreshList reads the current vehicle from it.
		refreshList();
	}

	// ==========================================
	// Start/Stop Google Analytics tracker
	// ==========================================
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public final void onResume() {
		super.onResume();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("Plein.List.Fragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

}
