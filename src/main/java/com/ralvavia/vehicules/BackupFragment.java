/*
 * Fragment that shows the activity_save_all layout and adds Save and Delete entries to the host's
 * options menu as action-bar items with icon and text. onCreate opts the fragment into the options
 * menu, which is what makes onCreateOptionsMenu run; the created items are kept in fields.
 */
package com.ralvavia.vehicules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class BackupFragment extends Fragment {

	private MenuItem menuItemSave;
	private MenuItem menuItemDelete;

	public BackupFragment() {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Force menu to be displayed
		setHasOptionsMenu(true);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.activity_save_all, container, false);

		return rootView;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

		// Items are added without an id, so telling them apart on selection relies on the
		// references kept in menuItemSave and menuItemDelete.
		menuItemSave = menu.add (getString(R.string.lblBtnVehiculeSave));
		menuItemSave.setIcon(R.drawable.button_ok);
		menuItemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItemSave.setVisible(true);

		menuItemDelete = menu.add(getString(R.string.lblBtnDelete));
		menuItemDelete.setIcon(R.drawable.trash);
		menuItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItemDelete.setVisible(true);

	}
}
