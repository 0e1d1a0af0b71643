/*
 * Adapts an ArrayList of RequestUser to a list of row_request_monitor rows, in list order. getList
 * returns the very list the rows read from, not a copy.
 */
package com.miviza.securitytaxialpha.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviza.securitytaxialpha.R;
import com.miviza.securitytaxialpha.model.RequestUser;

import java.util.ArrayList;

/**
 * The pending monitoring requests; each row shows who asks (name and email).
 */
public class ListMonitorRequestAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<RequestUser> list;

	public ListMonitorRequestAdapter(Activity activity, ArrayList<RequestUser> list){
		this.activity = activity;
		this.list = list;
	}

	/**
	 * The very list shown (a click on a row removes its request from it).
	 */
	public ArrayList<RequestUser> getList(){
		return this.list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself, so ids are not stable: after a removal, the id of every later row
		// drops by one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A new row is inflated only when none is recycled; the texts below are rewritten
			// every time.
			row = activity.getLayoutInflater().inflate(R.layout.row_request_monitor, parent, false);
		}
		((TextView) row.findViewById(R.id.text_view_row_1)).setText(list.get(position).getFullName());
		((TextView) row.findViewById(R.id.text_view_row_2)).setText(list.get(position).getEmail());
		return row;
	}
}
