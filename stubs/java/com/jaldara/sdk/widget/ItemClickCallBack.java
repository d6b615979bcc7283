/*
 * Stand-in for the store SDK's list-row click callback (the SDK is not rebuilt).
 */
package com.jaldara.sdk.widget;

import android.view.View;

public interface ItemClickCallBack {

	void onItemClickCallBack(View view);
}
