/*
 * Shows a web announcement taken from the "announcement_model" extra in a WebView with JavaScript
 * on. The view is sized from the model's width and height when both are given. One can_close rule
 * decides both whether the close button is wired and whether Back works. A button close sets
 * result 24002 and finishes.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.tencent.smtt.sdk.WebView;
import com.valtavo.msdk.model.AnnouncementModel;

/**
 * 网页公告
 */
public class WebNotifyActivity extends XiPuBaseActivity {

	private boolean mCanClose;
	private AnnouncementModel mAnnouncementModel;
	private ImageButton mIbClose;
	private WebView mWvContent;

	@Override
	public void initExecute() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// initView uses the model straight away, so the starting Intent must carry this extra.
		Bundle mBundle = getIntent().getExtras();
		mAnnouncementModel = mBundle.getParcelable("announcement_model");
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_web"));
		mIbClose = (ImageButton) backViewByName("xp_notify_ib_close");
		mWvContent = (WebView) backViewByName("xp_notify_wv_content");
		// 设置宽高
		if (!TextUtils.isEmpty(mAnnouncementModel.getWidth()) && !TextUtils.isEmpty(mAnnouncementModel.getHeight())) {
			ViewGroup.LayoutParams params = mWvContent.getLayoutParams();
			// The values are dip, converted to pixels for this screen's density before they are
			// set on the layout params.
			params.width = SODensityUtil.dip2px(this, Integer.parseInt(mAnnouncementModel.getWidth()));
			params.height = SODensityUtil.dip2px(this, Integer.parseInt(mAnnouncementModel.getHeight()));
			mWvContent.setLayoutParams(params);
		}

		// An empty value or "1" allows closing. For any other value the button is neither made
		// visible nor given a listener here.
		mCanClose = TextUtils.isEmpty(mAnnouncementModel.getCan_close()) || "1".equals(mAnnouncementModel.getCan_close());
		if (mCanClose) {
			mIbClose.setVisibility(View.VISIBLE);
			mIbClose.setOnClickListener(this);
		}

		mWvContent.getSettings().setJavaScriptEnabled(true);
		mWvContent.loadUrl(mAnnouncementModel.getUrl());
	}

	@Override
	public void initListener() {
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Back does nothing while closing is not allowed.
		if (mCanClose) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mIbClose) {
			// 24002 is the result code the opener receives on a button close. Leaving with Back
			// keeps the default result, RESULT_CANCELED.
			setResult(24002);
			finish();
		}
	}
}
