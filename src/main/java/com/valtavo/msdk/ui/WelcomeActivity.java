/*
 * Splash screen that shows its layout and finishes itself 1500 ms later. It uses a Handler created
 * in onCreate, so the Handler runs on the main thread.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.startobj.util.common.SOCommonUtil;

/**
 * 闪屏
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_welcome"));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}
}
