/*
 * Builds a dialog from dialog_normal_layout in the Dialog style. The Builder collects a title, a
 * message and up to two button texts with their listeners, and create inflates the layout and
 * fills it in. A button whose text was never set is hidden, so a one-button dialog simply leaves
 * one setter uncalled. disable creates the dialog and shows it at once with back presses ignored.
 */
package com.bluetooth.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvibex.efinder.R;

/**
 * A title, a message and up to two buttons on dialog_normal_layout. A button without text is hidden.
 */
public class NotDialog extends Dialog {

	public NotDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public NotDialog create() {
			final NotDialog dialog = new NotDialog(context, R.style.Dialog);
			// Inflated with no parent, since setContentView below attaches the layout to the
			// dialog.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			button(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			button(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Shows the dialog so that only its buttons close it.
		 */
		public void disable() {
			NotDialog dialog = create();
			dialog.setCancelable(false);
			dialog.show();
		}

		private void button(final NotDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Null means the setter was never called; an empty string still shows the button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; nothing
					// here dismisses the dialog, so the listener must close it if it should go
					// away.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
