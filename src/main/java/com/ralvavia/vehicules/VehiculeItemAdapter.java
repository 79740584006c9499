/*
 * Adapts a list of VehiculeDatabaseItem records to rows showing each vehicle's name in one
 * TextView. The adapter holds the caller's list and counts it directly. A ViewHolder set as each
 * inflated row's tag caches the TextView so recycled rows skip findViewById.
 */
package com.ralvavia.vehicules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavia.vehicules.data.VehiculeDatabaseItem;

import java.util.List;

public class VehiculeItemAdapter extends ArrayAdapter<VehiculeDatabaseItem> {

	private final List<VehiculeDatabaseItem> arrayList;
	private final int layout;
	
	public VehiculeItemAdapter(Context context, int textViewResourceId,
			List<VehiculeDatabaseItem> objects) {
		super(context, textViewResourceId, objects);
		// The same list object is handed to the superclass, so both read the same items.
		this.arrayList = objects;
		// Also the row layout inflated in getView; it must contain a view with id nom.
		this.layout = textViewResourceId;
	}

	static class ViewHolder {
		private TextView nom;
	}
	
	@Override
	public final int getCount() {
		return arrayList.size();
	}
	
	/**
	 * Builds the row at the given position. A new row is inflated from the
	 * adapter's layout when convertView is null; otherwise the recycled row
	 * and its ViewHolder are reused.
	 */
		
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder	holder = null;
		View row = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row root's layout_ attributes get no parent
			// to apply to.
			row = inflater.inflate(layout, null);
			if (row != null) {
				holder = new ViewHolder();
				holder.nom = (TextView) row.findViewById(R.id.nom);
				row.setTag(holder);
			}
		}
		else {
			// A recycled row is expected to carry the ViewHolder set when it was inflated.
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (holder != null) {
			VehiculeDatabaseItem item = arrayList.get(position);
			// A null item leaves the row untouched, so a recycled row keeps its previous name.
			if (item != null) {
				holder.nom.setText(item.getNom());
			}
		}
		return row;
	}
}
