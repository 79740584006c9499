/*
 * Inflates the restore layout. Because onCreate calls setHasOptionsMenu, the fragment also adds
 * two action-bar items, save and delete, always shown with icon and text. Both items are kept in
 * fields.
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

public class RestoreFragment extends Fragment {
	private MenuItem menuItemDelete;
	private MenuItem menuItemSave;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the host never calls onCreateOptionsMenu on this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager.
		View rootView = inflater.inflate(R.layout.activity_restore_all, container, false);
		return rootView;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Added by title only, with no explicit id, so the stored references are what tell the two
		// items apart.
		menuItemSave = menu.add(getString(R.string.lblBtnVehiculeSave));
		menuItemSave.setIcon(R.drawable.button_ok);
		// OR combines the two flags: always in the bar, with the title next to the icon.
		menuItemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuItemSave.setVisible(true);
		menuItemDelete = menu.add(getString(R.string.lblBtnDelete));
		menuItemDelete.setIcon(R.drawable.trash);
		menuItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menuItemDelete.setVisible(true);
	}
}
