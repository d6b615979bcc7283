/*
 * Stand-in for the store SDK's message dialog (the SDK is not rebuilt): a dialog of the given
 * layout with a message (msg1) and a button (btn1).
 */
package com.jaldara.sdk.pay.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jaldara.sdk.utils.ResourceUtils;

public class MzwPayDialog extends Dialog {

	public MzwPayDialog(Context context, int layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
	}

	public void showNativeBtn(String text, View.OnClickListener listener) {
		Button button = (Button) findViewById(ResourceUtils.getID(getContext(), "btn1"));
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	/** Shows the string as the dialog's message, at the text size given in sp. */
	public void showView1(int stringId, String textSize) {
		TextView message = (TextView) findViewById(ResourceUtils.getID(getContext(), "msg1"));
		message.setText(stringId);
		message.setTextSize(Float.parseFloat(textSize));
		show();
	}
}
