/*
 * Feeds a list view from a list of Disturb, one row per item built from the disturb layout and
 * showing its address. The adapter keeps the list it was given rather than a copy, so changes to
 * that list show once the view is refreshed.
 */
package com.bluetooth.yoursettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bluetooth.db.entity.Disturb;
import com.fenvibex.efinder.R;

import java.util.List;

/**
 * Rows for the quiet places, each showing its address.
 */
public class DisturbAdapter extends BaseAdapter {

	private Context context;
	private List<Disturb> listDisturb;

	public DisturbAdapter(Context context, List<Disturb> listDisturb) {
		this.context = context;
		this.listDisturb = listDisturb;
	}

	@Override
	public int getCount() {
		return listDisturb.size();
	}

	@Override
	public Object getItem(int position) {
		return listDisturb.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row handed back by the list view is reused; only its address text is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.disturb, parent, false);
		}
		((TextView) convertView.findViewById(R.id.address)).setText(listDisturb.get(position).getDormancyAddress());
		return convertView;
	}
}
