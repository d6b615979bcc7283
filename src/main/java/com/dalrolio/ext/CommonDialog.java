/*
 * Shows one view in a dialog with no title, and stretches the dialog's window to fill the screen.
 */
package com.dalrolio.ext;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog without a title that shows one view filling it.
 */
public class CommonDialog extends Dialog {

	public static final ViewGroup.LayoutParams FILL = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	public CommonDialog(Context context, View view) {
		super(context);
		// Must run before setContentView, because Android refuses window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// Runs after setContentView; without it the dialog window would only wrap its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
