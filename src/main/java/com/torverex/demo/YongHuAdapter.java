/*
 * Turns a list of BlueDevice records into grid cells showing a picture, a name and a connection
 * status. Cells are recycled through an ImgTextWrapper kept as the view tag, and each getView call
 * reads every value from the list entry at that position.
 */
package com.torverex.demo;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.db.entity.BlueDevice;
import com.fenvibex.efinder.R;

import java.io.File;
import java.util.List;

//用户显示的GridView的依赖
public class YongHuAdapter extends BaseAdapter {
	private Context context;
	private List<BlueDevice> blueDevice;

	public YongHuAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only this constructor sets the list that getCount and getView read.
	 */
	public YongHuAdapter(Context context, List<BlueDevice> blueDevice) {
		this.context = context;
		this.blueDevice = blueDevice;
	}

	@Override
	public int getCount() {
		return blueDevice.size();
	}

	/**
	 * getItem and getItemId carry no data, so callers read entries from the list they passed in.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ImgTextWrapper wrapper;
		if (view == null) {
			wrapper = new ImgTextWrapper();
			view = LayoutInflater.from(context).inflate(R.layout.yonghuadapter,
					null);
			view.setTag(wrapper);
			// setPadding takes pixels, so the 15 is not scaled for screen density.
			view.setPadding(15, 15, 15, 15);
		} else {
			wrapper = (ImgTextWrapper) view.getTag();
		}

		// 显示图片
		wrapper.imageView = (ImageView) view
				.findViewById(R.id.MainActivityImage);
		// A null or empty path, or a path to a missing file, shows the default touxiang drawable.
		if (blueDevice.get(position).getImage() != null
				&& !blueDevice.get(position).getImage().equals("")) {
			File file = new File(blueDevice.get(position).getImage());
			if (file.exists()) {
				Uri imagepath = Uri.fromFile(new File(blueDevice
						.get(position).getImage()));
				wrapper.imageView.setImageURI(imagepath);

			} else {
				wrapper.imageView.setImageResource(R.drawable.touxiang);
			}

		} else {
			wrapper.imageView.setImageResource(R.drawable.touxiang);
		}

		// 显示设备名称
		wrapper.textView = (TextView) view.findViewById(R.id.MainActivityText);
		// The first three characters are dropped, so "ABCTag1" shows "Tag1"; a name shorter than
		// three characters throws.
		wrapper.textView.setText(blueDevice.get(position).getDeviceName()
				.substring(3));
		
		//显示设备连接
		wrapper.status=(TextView) view.findViewById(R.id.MainActivityStatus);
		// connect 0, 1 and 2 map to the disconnect, connected and loss strings; any other value
		// sets no text, so a recycled cell keeps its previous status.
		if (blueDevice.get(position).getConnect() == 0) {
			wrapper.status
					.setText(view.getResources().getString(R.string.disconnect));
		} else if (blueDevice.get(position).getConnect() == 1) {
			wrapper.status.setText(view.getResources().getString(
					R.string.connected));
		} else if (blueDevice.get(position).getConnect() == 2) {
			wrapper.status.setText(view.getResources()
					.getString(R.string.loss));
		}

		return view;
	}

}
