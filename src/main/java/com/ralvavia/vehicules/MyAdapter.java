/*
 * List adapter over three fixed strings, building each row in code as a horizontal LinearLayout
 * holding one TextView. Fresh rows give that TextView the id 1234; recycled rows find it again by
 * that id, and only their text is updated.
 */
package com.ralvavia.vehicules;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class MyAdapter extends BaseAdapter implements ListAdapter {

  private final String[] list = {"one", "two", "three"};
  private final Activity activity;
  /**
   * Shared by all rows; each row holds one TextView, so findViewById finds the right one.
   */
  private static int textid = 1234; 
  
  public MyAdapter(Activity activityParam) {
    super();
    this.activity = activityParam;
  }

  @Override
  public final int getCount() {
    return list.length;
  }

  @Override
  public final Object getItem(final int pos) {
    return list[pos];
  }

  @Override
  public final long getItemId(final int pos) {
    // The position doubles as the row id.
    return pos;
  }

  @Override
  public final View getView(final int pos, final View convertViewParam, final ViewGroup parent) {
	  View retView = convertViewParam;
	  TextView text;
		  
	    if (convertViewParam == null) { // Build the layout from code
	      LinearLayout layout = new LinearLayout(this.activity);
	      layout.setOrientation(LinearLayout.HORIZONTAL);

	      text = new TextView(this.activity);
	      text.setId(textid);
	      layout.addView(text);
	      retView = layout;
	    } else {
	      // Here we get the reference from the recycled view
	      text = (TextView) convertViewParam.findViewById(textid);
	    }
	    text.setText(list[pos]);

	    return retView;
  }
}
