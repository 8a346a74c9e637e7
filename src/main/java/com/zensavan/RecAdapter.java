/*
 * Feeds a ListView one single-choice row per recording name and checks the row whose text equals
 * the held name. Rows are recycled through convertView, and a new name only shows after
 * notifyDataSetChanged makes the list redraw.
 */
package com.zensavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Rows for the recordings; the current file's row is checked.
 */
public class RecAdapter extends BaseAdapter {

	private Context context;
	private List<String> recList;
	private String name;

	public RecAdapter(Context context, List<String> recList, String name) {
		this.context = context;
		this.recList = recList;
		this.name = name;
	}

	/**
	 * Shows on the next redraw; call notifyDataSetChanged afterwards.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getCount() {
		return recList.size();
	}

	@Override
	public Object getItem(int position) {
		return recList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids change when items are removed or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled one; the cast below needs this
			// platform layout's root to be a CheckedTextView.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(recList.get(position));
		// equals is called on the list item, so a null name leaves every row unchecked, and two
		// rows with the same text would both be checked.
		text.setChecked(recList.get(position).equals(name));
		return convertView;
	}
}
