/*
 * Shows an announcement image from an AnnouncementModel extra. The image is sized from the model's
 * width and height in dp, downloaded on a background thread and set on the UI thread. When the
 * model allows closing, the close button sets result 24001 and finishes, and back works; otherwise
 * the button gets no listener and back is ignored. A non-empty model URL makes a tap on the image
 * open it externally.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.model.AnnouncementModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 游戏公告
 */
public class ImageNotifyActivity extends XiPuBaseActivity {
	
	/**
	 * True when can_close is empty or "1"; any other value, e.g. "0", makes the announcement
	 * impossible to dismiss.
	 */
	private boolean mCanClose;
	private AnnouncementModel mAnnouncementModel;
	private ImageButton mIbClose;
	private ImageView mIvContent;
	
	@Override
	public void initExecute() {
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle mBundle = getIntent().getExtras();
		mAnnouncementModel = mBundle.getParcelable("announcement_model");
	}
	
	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_image"));
		mIbClose = findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_ib_close"));
		mIvContent = findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_iv_content"));
		// 设置宽高
		int width = SODensityUtil.dip2px(this, Integer.parseInt(mAnnouncementModel.getWidth()));
		int height = SODensityUtil.dip2px(this, Integer.parseInt(mAnnouncementModel.getHeight()));
		ViewGroup.LayoutParams params = mIvContent.getLayoutParams();
		params.width = width;
		params.height = height;
		mIvContent.setScaleType(ImageView.ScaleType.FIT_XY);

		mCanClose = TextUtils.isEmpty(mAnnouncementModel.getCan_close()) || "1".equals(mAnnouncementModel.getCan_close());
		if(mCanClose){
			mIbClose.setVisibility(View.VISIBLE);
			mIbClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageNotifyActivity.this.setResult(24001);
					ImageNotifyActivity.this.finish();
				}
			});
		}

		// The download runs off the main thread because getHttpBitmap blocks; a failed download
		// yields null, which leaves the image view empty.
		Runnable downloadRunnable = new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getHttpBitmap(mAnnouncementModel.getImage());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIvContent.setImageBitmap(bitmap);
					}
				});
			}
		};
		// 启动新线程来下载图片
		new Thread(downloadRunnable).start();
		
		//设置跳转
		if(!TextUtils.isEmpty(mAnnouncementModel.getUrl())){
			// The listener is only attached when a URL exists, so without one taps do nothing.
			mIvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");  
					intent.setData(Uri.parse(mAnnouncementModel.getUrl()));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Blocking download with a 6-second connect timeout; every exception is caught and printed, so
	 * any failure returns null instead of throwing.
	 */
	public static Bitmap getHttpBitmap(String url){
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = null;
            if (url.contains("http")) {
                conn = (HttpURLConnection) myFileUrl.openConnection();
            } else if (url.contains("https")) {
                conn = (HttpsURLConnection) myFileUrl.openConnection();
            }
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
	
	@Override
	public void initListener() {
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Without mCanClose the back press is swallowed, keeping the announcement on screen.
		if(mCanClose){
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	
}
