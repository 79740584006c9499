/*
 * Adapts a list of PleinDatabaseItem fill-up records to list rows, each showing date, kilometres,
 * volume and price in four TextViews. The adapter keeps the list it was given and reads it in both
 * getCount and getView. A ViewHolder set as each inflated row's tag caches the four lookups, so
 * recycled rows skip findViewById.
 */
package com.ralvavia.vehicules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavia.vehicules.data.PleinDatabaseItem;

import java.util.List;

public class PleinItemAdapter extends ArrayAdapter<PleinDatabaseItem> {

	private final List<PleinDatabaseItem> arrayList;
	private final int layout;
	
	public PleinItemAdapter(Context context, int textViewResourceId,
			List<PleinDatabaseItem> objects) {
		super(context, textViewResourceId, objects);
		// The same list object is handed to the superclass, so both read the same items.
		this.arrayList = objects;
		// Also used as the row layout in getView; it must contain views with ids date, km, vol and
		// prix.
		this.layout = textViewResourceId;
	}

	static class ViewHolder {
		private TextView date;
		private TextView km;
		private TextView vol;
		private TextView prix;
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
				holder.date = (TextView) row.findViewById(R.id.date);
				holder.km = (TextView) row.findViewById(R.id.km);
				holder.vol = (TextView) row.findViewById(R.id.vol);
				holder.prix = (TextView) row.findViewById(R.id.prix);
				row.setTag(holder);
			}
		}
		else {
			// A recycled row is expected to carry the ViewHolder set when it was inflated.
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (holder != null) {
			PleinDatabaseItem item = arrayList.get(position);
			// A null item leaves the row untouched, so a recycled row keeps showing its previous
			// item.
			if (item != null) {
				holder.date.setText(item.getDateString());
				// The kilometre count is converted here, while the other three values come already
				// formatted from the item.
				holder.km.setText(String.valueOf(item.getKm()));
				holder.vol.setText(item.getVolumeString());
				holder.prix.setText(item.getPrixString());
			}
		}
		return row;
	}
}
