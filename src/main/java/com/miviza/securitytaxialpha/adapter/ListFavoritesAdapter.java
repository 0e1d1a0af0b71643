/*
 * Adapts a SparseArray of UserSecurity to a list, with one row per entry in ascending key order.
 * Rows that the list hands back are reused rather than inflated again.
 */
package com.miviza.securitytaxialpha.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.model.UserSecurity;

/**
 * The user's favorites, keyed by user id; each row shows the name and the email.
 */
public class ListFavoritesAdapter extends BaseAdapter {

	Activity activity;
	SparseArray<UserSecurity> list;
	/**
	 * Not final, so a subclass can choose another row layout.
	 */
	int rowLayout = R.layout.row_contact_favorite;

	public ListFavoritesAdapter(Activity activity, SparseArray<UserSecurity> list){
		this.activity = activity;
		this.list = list;
	}

	/**
	 * The very list shown: callers change it and then call notifyDataSetChanged.
	 */
	public SparseArray<UserSecurity> getList(){
		return this.list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The SparseArray key rather than the position, so the id stays with its user when entries
		// are added or removed.
		return list.keyAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Only a missing row is inflated; both texts are set on every call, so a reused row
			// shows the right entry.
			row = activity.getLayoutInflater().inflate(rowLayout, parent, false);
		}
		((TextView) row.findViewById(R.id.text_view_row_1)).setText(list.valueAt(position).getFullName());
		((TextView) row.findViewById(R.id.text_view_row_2)).setText(list.valueAt(position).getEmail());
		return row;
	}
}
