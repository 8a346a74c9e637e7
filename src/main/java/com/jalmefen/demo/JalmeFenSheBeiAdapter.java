/*
 * Adapter that draws one row per BlueDevice, showing its name and checking the row whose MAC
 * address equals defaultsum. The activity supplies the list and the first address, then calls
 * setDefaultsum after each click.
 */
package com.jalmefen.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bluetooth.db.entity.BlueDevice;
import com.fenvibex.efinder.R;

import java.util.List;

public class JalmeFenSheBeiAdapter extends BaseAdapter {

	/**
	 * Stored as given, so the rows follow the caller's list.
	 */
	private List<BlueDevice> blueDevice;
	private Context context;
	private String defaultsum;

	public JalmeFenSheBeiAdapter(Context context, String defaultsum, List<BlueDevice> blueDevice) {
		this.context = context;
		this.defaultsum = defaultsum;
		this.blueDevice = blueDevice;
	}

	@Override
	public int getCount() {
		return blueDevice.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when no recycled view is passed in; recycled rows reuse the holder
		// kept in their tag.
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.jalmefen_shebei_adapter,null);
			holder.TextRechargeSum = (TextView) convertView.findViewById(R.id.FixedRechargeSum);
			holder.checkbox =(CheckBox)convertView.findViewById(R.id.defaultsum);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Both branches set the state explicitly because a recycled row keeps its previous check.
		// A null defaultsum matches no address, so no row is checked.
		if(blueDevice.get(position).getMacAddress().equals(defaultsum)){
			holder.TextRechargeSum.setSelected(true);
			holder.checkbox.setChecked(true);
		}else{
			holder.TextRechargeSum.setSelected(false);
			holder.checkbox.setChecked(false);
		}
		
		// Drops the first three characters of the name, so "ABCkey" is shown as "key".
		holder.TextRechargeSum.setText(blueDevice.get(position).getDeviceName().substring(3));
		
		return convertView;
	}

	class ViewHolder {
		TextView TextRechargeSum;
		CheckBox checkbox;
	}

	public void setDefaultsum(String defaultsum) {
		// Only stores the address; rows change on the next redraw, which the caller triggers with
		// notifyDataSetChanged.
		this.defaultsum = defaultsum;
	}

}
