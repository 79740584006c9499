/*
 * Adapter that renders each DrawerItem in one shared row layout, showing either the section title
 * view or the icon-and-name block depending on whether the item has a title.
 */
package com.ralvavia.vehicules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lignes du menu latéral : un titre de section, ou une icône et un nom.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	private final int layout;

	public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.layout = layoutResourceID;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled convertView is reused, so a layout is inflated only when none is given;
		// attachToRoot false leaves attaching the row to the list.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layout, parent, false);
		}
		DrawerItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.drawerTitle);
		View itemLayout = row.findViewById(R.id.drawerItemLayout);
		// Both branches set both visibilities because a recycled row may still be showing the
		// other kind of item.
		if (item.getTitle() != null) {
			title.setText(item.getTitle());
			title.setVisibility(View.VISIBLE);
			itemLayout.setVisibility(View.GONE);
		} else {
			((ImageView) row.findViewById(R.id.drawerIcon)).setImageResource(item.getImgResID());
			((TextView) row.findViewById(R.id.drawerItemName)).setText(item.getItemName());
			title.setVisibility(View.GONE);
			itemLayout.setVisibility(View.VISIBLE);
		}
		return row;
	}
}
