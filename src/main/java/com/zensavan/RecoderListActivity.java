/*
 * Lists the saved recordings from Definition.getAllRec and hands the caller's current file name to
 * RecAdapter. Tapping a row returns that name to the recorder screen with result code 10 and
 * closes the list. The exit button closes it without a result, so the caller keeps its file. While
 * resumed it registers the same BLE receiver and SOS callback as the recorder screen.
 */
package com.zensavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

import java.util.List;

public class RecoderListActivity extends MyUtils implements ICallSOS {

	private List<String> recList;
	private RecAdapter adapter;
	private ListView listView;
	private ImageView exitImage;
	private String recName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.recorder_list);
		findViews();
		getDataFromIntent();
		initData();
		bindingservice();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		// Expects the launching intent to carry extras; RecoderActivity always puts a "title"
		// bundle before starting this screen.
		recName = intent.getExtras().getString("title");
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.listView1);
		exitImage = (ImageView) findViewById(R.id.exit);
	}

	private void initData() {
		recList = Definition.getAllRec();
		// The same list instance backs the adapter and the click handler, so a row position
		// indexes straight into recList.
		adapter = new RecAdapter(this, recList, recName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyListListener());
		adapter.notifyDataSetChanged();
		exitImage.setOnClickListener(new MyExitListener());
	}

	/**
	 * 返回
	 */
	private void fanhui() {
		// Code 10 with a "title" extra is what RecoderActivity.onActivityResult checks, together
		// with its request code 1.
		Intent intent = new Intent();
		intent.putExtra("title", recName);
		setResult(10, intent);
		finish();
	}

	class MyExitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Finishing without setResult returns no data, which the caller ignores.
			finish();
		}
	}

	class MyListListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped name is stored and marked in the adapter before the result is sent back.
			recName = recList.get(position);
			adapter.setName(recName);
			adapter.notifyDataSetChanged();
			fanhui();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the receiver registered there is unregistered here.
		Definition.phoneState = 1;
		unregisterReceiver(myBroadCastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Definition.callSOS = this;
		Definition.phoneState = 0;
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Definition.releaseSOS(this);
		unbindService(serConn);
		bleService = null;
	}

	/**
	 * 作用：接收广播 参数：Intent
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		// Handles the same GATT actions as the recorder screen: a disconnect is reported once
		// while Definition.flag is set, and discovered services rebuild the shared characteristic
		// list.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {

				if (Definition.flag) {
					Definition.AddressState(RecoderListActivity.this,
							intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

				Definition def = new Definition();
				def.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));

				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());

			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(RecoderListActivity.this,
						intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	@Override
	public void call() {
		Definition.callSOS(this);
	}
}
