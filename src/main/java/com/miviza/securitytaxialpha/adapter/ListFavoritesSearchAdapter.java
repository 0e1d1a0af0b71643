package com.miviza.securitytaxialpha.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.model.UserSecurity;

/**
 * Results of a user search, in the given row layout. Where the row has check_box_selected
 * (row_contact_search) it shows whether the user is already a favorite.
 */
public class ListFavoritesSearchAdapter extends ListFavoritesAdapter {

	public ListFavoritesSearchAdapter(Activity activity, SparseArray<UserSecurity> list, int rowLayout){
		super(activity, list);
		// Set after super; getView reads rowLayout only when it inflates, so this layout is used.
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		CheckBox check = (CheckBox) row.findViewById(R.id.check_box_selected);
		// row_contact_search_no_edit has no check box.
		if (check != null) {
			// Set on every call because recycled rows keep the old state.
			check.setChecked(list.valueAt(position).isSelected());
		}
		return row;
	}
}
