/*
 * Shows one vehicle's details in either a read-only or an edit layout, and saves, creates or
 * deletes that vehicle through the application's database helper. onCreate loads the vehicle named
 * in the arguments, and a missing vehicle means a new one is being entered. setViewMode switches
 * between the two layouts and fills them, and the options menu is rebuilt to match. On save,
 * fetchItemValues moves the form into mItem before the DAO writes it. The hosting activity must
 * implement Callbacks, which it uses to learn when editing ends and whether its list must be
 * reloaded.
 */
package com.ralvavia.vehicules.vehicules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavia.vehicules.Const;
import com.ralvavia.vehicules.DashboardActivity;
import com.ralvavia.vehicules.FormUtils;
import com.ralvavia.vehicules.MyApplication;
import com.ralvavia.vehicules.MyPreferences;
import com.ralvavia.vehicules.R;
import com.ralvavia.vehicules.data.VehiculeDatabaseItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * A fragment representing a single vehicle detail screen, in read-only or
 * edit mode.
 */
public class VehiculeDetailFragment extends Fragment {

	/**
	 * Vehicle being shown or edited; null until a new vehicle is first saved, when fetchItemValues
	 * builds it from the form.
	 */
	private VehiculeDatabaseItem mItem;

	private View rootReadView;

	private View rootEditView;

	private boolean viewModeIsEdit;

	private MenuItem menuItemEdit;

	private MenuItem menuItemBack;

	private MenuItem menuItemSave;

	private MenuItem menuItemDelete;

	/**
	 * True between fetchItemValues creating mItem and a successful DAO create, so a failed first
	 * save is retried as a create, not an update.
	 */
	private boolean isNewItem = false;

	/**
	 * Set on each save to "values changed or previous save failed"; tells whether the database was
	 * written.
	 */
	private boolean viewRefreshNeeded = false;

	private Callbacks callbacks;

	/**
	 * Persists across save attempts so a save that failed can be retried even when the form is
	 * unchanged.
	 */
	private boolean formInError = false;

	public final boolean isViewRefreshNeeded() {
		return viewRefreshNeeded;
	}

	public final View getRootEditView() {
		return rootEditView;
	}

	public final View getRootReadView() {
		return rootReadView;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public VehiculeDetailFragment() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewModeIsEdit = false;
		// getArguments() must not be null here, so this fragment always needs an arguments Bundle,
		// even for a new vehicle.
		if (getArguments().containsKey(Const.ARG_VEHICULE_ID)) {
			final String itemId = getArguments().getString(Const.ARG_VEHICULE_ID);
			// récupère le véhicule dont l'id correspond
			mItem = ((MyApplication) getActivity().getApplication()).getHelper()
					.getVehiculeByID(itemId);
		}

		if (getArguments().containsKey(Const.ARG_EDIT)) {
			// Only the exact string "1" turns on edit mode; any other value leaves the read-only
			// view.
			if ("1".equals(getArguments().getString(Const.ARG_EDIT)))
				viewModeIsEdit = true;

		}

		setHasOptionsMenu(true);

	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified when editing
	 * ends.
	 */
	public interface Callbacks {
		/**
		 * Callback for when the vehicle editing is finished.
		 */
		public void onVehiculeFinEdit(boolean withRefreshList);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Failing at attach time avoids a ClassCastException later, when the first callback
			// fires.
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared on detach, which is why every callback use below checks for null first.
		callbacks = null;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView;

		// Inflate the fragment layout
		rootView = inflater.inflate(R.layout.fragment_vehicule_detail, container,
				false);

		rootEditView = rootView.findViewById(R.id.vehicule_detail_edit);
		rootReadView = rootView.findViewById(R.id.vehicule_detail_read);

		// viewModeIsEdit already equals the requested mode here, so setViewMode fills the fields
		// without invalidating the menu.
		setViewMode(viewModeIsEdit);

		return rootView;
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {

		menuItemSave = menu.add(getString(R.string.lblBtnVehiculeSave));
		menuItemSave.setIcon(R.drawable.button_ok);
		menuItemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Save and Edit are mutually exclusive: Save shows only in edit mode and Edit only in read
		// mode, while Delete always shows.
		menuItemSave.setVisible(viewModeIsEdit);

		menuItemEdit = menu.add(getString(R.string.lblBtnVehiculeEdit));
		menuItemEdit.setIcon(R.drawable.pen_edit);
		menuItemEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuItemEdit.setVisible(!viewModeIsEdit);

		menuItemDelete = menu.add(getString(R.string.lblBtnDelete));
		menuItemDelete.setIcon(R.drawable.trash);
		menuItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuItemDelete.setVisible(true);

	}

	private void setViewMode(boolean newViewModeIsEdit) {
		View rootView;

		if (newViewModeIsEdit) {
			rootView = rootEditView;
			rootEditView.setVisibility(View.VISIBLE);
			rootReadView.setVisibility(View.GONE);
		} else {
			rootView = rootReadView;
			rootEditView.setVisibility(View.GONE);
			rootReadView.setVisibility(View.VISIBLE);
		}
		// Fills only the layout now visible; the other one keeps its old content until the mode
		// switches to it.
		if (rootView != null) {
			if (mItem != null) {

				if (newViewModeIsEdit) {
					// assignation des zones d'edition
					((TextView) rootView.findViewById(R.id.editVehiculeNom))
							.setText(mItem.getNom());

					((TextView) rootView.findViewById(R.id.editVehiculeImmat))
							.setText(mItem.getImmatriculation());

					((TextView) rootView.findViewById(R.id.editVehiculeDateAchat))
							.setText(mItem.getDateAchatString());

					((TextView) rootView.findViewById(R.id.editVehiculeDateService))
							.setText(mItem.getMiseEnServiceString());

					((TextView) rootView.findViewById(R.id.editVehiculeKmAchat))
							.setText("" + mItem.getKmAchat());

					rootReadView.setVisibility(View.GONE);
					rootEditView.setVisibility(View.VISIBLE);
				} else {
					// assignation des zones de lecture seule
					((TextView) rootView
							.findViewById(R.id.editVehiculeNomRead))
							.setText(mItem.getNom());

					((TextView) rootView
							.findViewById(R.id.editVehiculeImmatRead))
							.setText(mItem.getImmatriculation());

					((TextView) rootView
							.findViewById(R.id.editVehiculeDateAchatRead))
							.setText(mItem.getDateAchatString());

					((TextView) rootView
							.findViewById(R.id.editVehiculeDateServiceRead))
							.setText(mItem.getMiseEnServiceString());

					((TextView) rootView
							.findViewById(R.id.editVehiculeKmAchatRead))
							.setText("" + mItem.getKmAchat());
				}
			} else {
				// en mode nouveau véhicule, initialise quelques
				// zones par défaut
				DateFormat df = DateFormat
						.getDateInstance(DateFormat.SHORT);
				// A new vehicle gets today's date in both date fields, in the device's short date
				// format.
				String curDate = df
						.format(Calendar.getInstance().getTime());
				((TextView) rootView.findViewById(R.id.editVehiculeDateAchat))
						.setText(curDate);

				((TextView) rootView.findViewById(R.id.editVehiculeDateService))
						.setText(curDate);
			}
		}

		// Invalidating the options menu makes onCreateOptionsMenu run again, so the Save and Edit
		// visibility follows the new mode.
		if (viewModeIsEdit != newViewModeIsEdit) {
			// rebuild menus en cas de changement de mode
			viewModeIsEdit = newViewModeIsEdit;
			getActivity().supportInvalidateOptionsMenu();
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean isOk = true;

		((DashboardActivity) getActivity()).closeDrawer(-1);

		// Each branch also checks the current mode, so a stale menu item tapped during a mode
		// change does nothing.
		if (menuItemEdit == item && !viewModeIsEdit) {
			// --- passage en mode edition
			setViewMode(!viewModeIsEdit);
		} else if (menuItemBack == item && !viewModeIsEdit) {
			// --- retour à la liste des véhicules
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();

		} else if (menuItemSave == item && viewModeIsEdit) {
			// mise à jour en base si des valeurs ont changé
			this.viewRefreshNeeded = fetchItemValues(false) || formInError;
			// supprime les espaces situés en début et en fin de chaine
			mItem.setNom(mItem.getNom().trim());

			// le nom du véhicule est obligatoire
			if (mItem.getNom().length() == 0) {
				// An empty or whitespace-only name (for example "  ", which trims to "") keeps the
				// form in edit mode and shows an error.
				formInError = true;
				new AlertDialog.Builder(getActivity())
						.setMessage(getString(R.string.vNameMandatory))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok), null).show();
			} else if (viewRefreshNeeded) {
				try {
					// fetchItemValues(false) above has already created or updated mItem from the
					// form, so the DAO writes the values just entered.
					if (isNewItem) {
						// création
						((MyApplication) getActivity().getApplication())
								.getHelper().getVehiculeDao().create(mItem);
						// Reset only after a successful create; if create throws, the next save
						// tries a create again.
						isNewItem = false;
					} else {
						// modification
						((MyApplication) getActivity().getApplication())
								.getHelper().getVehiculeDao().update(mItem);
					}
					formInError = false;
				} catch (SQLException e) {
					// Example: a name already in use fails with a constraint error, formInError
					// becomes true, and pressing Save again without edits still writes, because
					// viewRefreshNeeded includes formInError.
					formInError = true;
					// nom déjà pris, à la création comme à la modification
					if (e.getCause() != null && e.getCause().getCause()
							instanceof SQLiteConstraintException) {
						new AlertDialog.Builder(getActivity())
								.setMessage(
										getString(R.string.vehiculeNomNotUnique))
								.setCancelable(false)
								.setNegativeButton(getString(R.string.ok), null)
								.show();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.vehiculeSaveError),
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			}
			// Also reached when nothing changed and no error is pending; the view then returns to
			// read mode without any database write.
			if (formInError == false) {
				// Met à jour le véhicule actuellement sélectionné
				MyPreferences.setCurrentVehicule(mItem);
				setViewMode(false);
				hideKeyboard();
				if (callbacks != null) {
					// false: the edit ended with the vehicle still shown, so the host is not asked
					// to reload its list.
					callbacks.onVehiculeFinEdit(false);
				}
			}
		} else if (menuItemDelete == item) {
			// demande de suppresion du véhicule
			if (isEmpty()) {
				hideKeyboard();
				returnToList();
			} else {
				askDeleteConfirmation();
			}

		} else {
			isOk = super.onOptionsItemSelected(item);
		}

		return isOk;
	}

	public void askDeleteConfirmation() {
		new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.confirmDeleteVehicule))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.oui),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// With no stored vehicle nothing is deleted, but the user is still
								// sent back to the list.
								if (mItem != null) {
									// deleteVehicule reports failure through its boolean return
									// rather than an exception, so a failure only shows a toast.
									if (!((MyApplication) getActivity()
											.getApplication()).getHelper()
											.deleteVehicule(
													mItem.getIdentifiant())) {
										Toast.makeText(
												getActivity().getBaseContext(),
												getString(R.string.vehiculeDeleteError),
												Toast.LENGTH_SHORT).show();
									}
								}
								// retour à la liste des véhicules
								hideKeyboard();
								returnToList();
							}
						}).setNegativeButton(getString(R.string.non), null)
				.show();
	}

	private void hideKeyboard() {
		// Masque le clavier
		EditText myEditText = (EditText) rootEditView
				.findViewById(R.id.editVehiculeImmat);
		// Any view attached to the window gives a usable token; the plate field is used because it
		// is always in the edit layout.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
	}

	private void returnToList() {
		// callback pour retour à la liste des véhicules
		if (callbacks != null) {
			// true asks the host to reload its vehicle list, since a vehicle may have been
			// removed.
			callbacks.onVehiculeFinEdit(true);
		}
	}

	public final boolean isEdit() {
		return viewModeIsEdit;
	}

	public final boolean isEmpty() {

		// Read mode is never empty; the date fields are not checked because a new form prefills
		// them with today's date.
		return isEdit()
				&& FormUtils.isFieldEmpty(rootEditView, R.id.editVehiculeNom)
				&& FormUtils.isFieldEmpty(rootEditView, R.id.editVehiculeImmat)
				&& FormUtils.isFieldEmpty(rootEditView, R.id.editVehiculeKmAchat);
	}

	public final boolean isChanged() {
		// Compares without changing mItem; with no stored vehicle this always reports a change.
		return fetchItemValues(true);
	}

	public final boolean fetchItemValues(final boolean checkOnly) {
		VehiculeDatabaseItem tmpItem = new VehiculeDatabaseItem();
		// Starts true, so a first entry (mItem null) always counts as new values.
		boolean hasNewValues = true;

		// Construit un véhicule à partir des infos saisies par l'utilisateur
		tmpItem.setNom(FormUtils
				.retrieveStringValue(rootEditView, R.id.editVehiculeNom));
		tmpItem.setImmatriculation(FormUtils.retrieveStringValue(rootEditView,
				R.id.editVehiculeImmat));
		tmpItem.setDateAchat(FormUtils.retrieveDateValue(rootEditView,
				R.id.editVehiculeDateAchat));
		tmpItem.setMiseEnService(FormUtils.retrieveDateValue(rootEditView,
				R.id.editVehiculeDateService));
		tmpItem.setKmAchat(FormUtils.retrieveFloatValue(rootEditView,
				R.id.editVehiculeKmAchat));

		// checkOnly mode only compares, and leaves mItem and isNewItem unchanged.
		if (checkOnly) {
			// Compare le véhicule stocké au véhicule saisi
			if (mItem != null && mItem.equals(tmpItem)) {
				hasNewValues = false;
			}
		} else {
			if (mItem == null) {
				// première saisie. Référence le véhicule
				mItem = tmpItem;

				// Marks the first save as a create so the save branch calls create instead of
				// update.
				isNewItem = true;
			} else if (mItem.equals(tmpItem)) {
				// aucune modification
				hasNewValues = false;
			} else {
				// reporte les modifications sur le véhicule
				mItem.copy(tmpItem);
			}
		}

		// true means the form differs from the stored vehicle, or that no vehicle existed before.
		return hasNewValues;
	}

	// ==========================================
	// Start/Stop Google Analytics tracker
	// ==========================================
	@Override
	public void onStart() {
		super.onStart();
		// Starts analytics tracking with the host activity; onStop stops it with the same
		// activity.
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public final void onResume() {
		super.onResume();
		EasyTracker.getInstance().setContext(getActivity());
		// Reports this screen to analytics under a fixed view name each time the fragment resumes.
		EasyTracker.getTracker().sendView("Vehicule.Detail.Fragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

}
