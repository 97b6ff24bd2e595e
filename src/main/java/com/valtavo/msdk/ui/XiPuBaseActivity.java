/*
 * Base class for SDK screens. onCreate calls initExecute, initData, initView and initListener in
 * that order. As a result, a subclass has its data before it builds views, and its views exist
 * before listeners are attached.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;

/**
 * SDK界面基类
 */
public abstract class XiPuBaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExecute();
		initData(savedInstanceState);
		initView();
		initListener();
	}

	public abstract void initExecute();

	public abstract void initData(Bundle savedInstanceState);

	public abstract void initView();

	public abstract void initListener();

	/**
	 * Finds a view by its resource name, resolved through SOCommonUtil, instead of by a generated
	 * R id.
	 */
	protected View backViewByName(String name) {
		return findViewById(SOCommonUtil.getRes4Id(this, name));
	}

	protected XiPuSDKCallback getCallback() {
		return XiPuSDK.getInstance().getCallback();
	}
}
