package com.bluetooth.tools;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that shows one layout in the given theme.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layoutId, int themeId) {
		super(context, themeId);
		setContentView(layoutId);
	}
}
