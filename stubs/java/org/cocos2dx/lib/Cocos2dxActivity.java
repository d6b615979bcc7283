/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): it shows the view that
 * onCreateView() returns, and nothing more.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cocos2d-x's activity also gives the view a Cocos2dxRenderer before showing it; this one
		// only shows the view.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
