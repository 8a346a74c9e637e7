/*
 * Shows the home layout with two text buttons that act as a choice between signing in and
 * registering. A tap first swaps the two buttons' backgrounds so the tapped one shows the
 * highlight, then opens Login or Register. It also calls finish(), so pressing Back from the next
 * screen does not return here. Only the Register path adds a "mark" extra. The banner image is
 * passed to Definition.recycle before the activity is torn down.
 */
package com.bluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.tools.Definition;
import com.login.demo.Login;
import com.login.demo.Register;
import com.fenvibex.efinder.R;

public class Home extends MyUtils {
	private TextView login, register;
	private ImageView home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		init();
	}

	private void init() {
		login = (TextView) findViewById(R.id.login);
		register = (TextView) findViewById(R.id.register);
		home = (ImageView) findViewById(R.id.home);

		// Each listener class is named after the view it serves, and each view gets its own
		// instance.
		login.setOnClickListener(new login());
		register.setOnClickListener(new register());
	}

	class login implements OnClickListener {

		@Override
		public void onClick(View v) {
			login.setBackgroundResource(R.drawable.home_bg);
			register.setBackgroundResource(R.drawable.home_box);

			Intent intent = new Intent();
			intent.setClass(Home.this, Login.class);
			startActivity(intent);
			// finish() removes Home from the back stack, so the next screen becomes the root.
			finish();
		}

	}

	class register implements OnClickListener {

		@Override
		public void onClick(View v) {
			login.setBackgroundResource(R.drawable.home_box);
			register.setBackgroundResource(R.drawable.home_bg);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The value "1" under "mark" goes only to Register; what it selects is decided there.
			bundle.putString("mark", "1");
			intent.putExtras(bundle);
			intent.setClass(Home.this, Register.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy() so the view is handled while the activity still exists.
		Definition.recycle(home);
		super.onDestroy();
	}
}
