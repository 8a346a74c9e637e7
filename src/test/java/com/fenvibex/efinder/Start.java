/*
 * Runs the app once in order to show it rather than to check it. The backend server comes up
 * first, then the BLE service is bound into the Robolectric application and the Home screen is set
 * up, printed and drawn to a PNG under target. NATIVE graphics mode makes draw() paint real pixels
 * into the bitmap.
 */
package com.fenvibex.efinder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluetooth.activity.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Starts the program (see README): the stand-in server on 127.0.0.1:8080, then the launcher screen
 * under Robolectric with the BLE service bound; prints the screen's texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(8080);
		System.out.println("server: " + server.url());
		AppTest.bindBle(RuntimeEnvironment.getApplication());
		Activity home = Robolectric.buildActivity(Home.class).setup().get();
		View root = home.getWindow().getDecorView();
		print(root);
		// setup() has measured and laid out the decor view, so its size sets the bitmap's. PNG is
		// lossless and ignores the quality of 100.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/home.png");
		server.stop();
	}

	/**
	 * Walks the tree depth-first in child order and prints visible TextViews, which include
	 * buttons.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
