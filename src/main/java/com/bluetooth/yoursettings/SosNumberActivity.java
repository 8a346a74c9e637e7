/*
 * Lets the user enter and save an emergency (SOS) number. Any number already saved is shown above
 * the input. A number is accepted only if it has three or more characters; it is stored through
 * Definition and returned to the caller as the "number" extra with RESULT_OK. Through ICallSOS the
 * activity also acts as the SOS caller that Definition reaches.
 */
package com.bluetooth.yoursettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.tools.Definition;
import com.fenvibex.efinder.R;

/**
 * 紧急呼叫
 */
public class SosNumberActivity extends Activity implements View.OnClickListener,
		ICallSOS {

	private ImageView save;
	private RelativeLayout exitRl;
	private EditText et_zhongguohaoma;
	private TextView haoma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_xiugaishoujihaoma);
		findView();
		// Sets this activity as the global SOS caller so call() can be reached from outside, until
		// onDestroy clears the reference.
		Definition.callSOS = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Definition.releaseSOS(this);
	}

	private void findView() {
		haoma = (TextView) findViewById(R.id.haoma);
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		save = (ImageView) findViewById(R.id.save);
		et_zhongguohaoma = (EditText) findViewById(R.id.zhongguohaoma);
		et_zhongguohaoma.setHint(R.string.enter_sos);
		// The current-number label is hidden when nothing has been saved yet, whether the stored
		// value is null or empty.
		String number = Definition.getSOS(this);
		if (number==null||"".equals(number)) {
			haoma.setVisibility(View.GONE);
		} else {
			haoma.setVisibility(View.VISIBLE);
			haoma.setText(Definition.getSOS(this));
		}
		exitRl.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	/**
	 * Returns null for empty or short input, e.g. "12" gives null and a toast, while "110" is
	 * accepted.
	 */
	private String checkNumber() {
		String number = et_zhongguohaoma.getText().toString();
		if (number == null || "".equals(number) || number.length() < 3) {
			number = null;
		}
		return number;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exitRl:
			finish();
			break;
		case R.id.save:
			String phoneNumber = checkNumber();
			if (phoneNumber != null) {
				// The number is saved before the result is set, so the value the caller receives
				// is already stored.
				Definition.saveSOS(this, phoneNumber);
				Intent intent = new Intent();
				intent.putExtra("number", phoneNumber);
				setResult(RESULT_OK, intent);
				finish();
			} else{
				Toast.makeText(this, getResources().getString(R.string.sos_error), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void call() {
		Definition.callSOS(this);
	}

}
