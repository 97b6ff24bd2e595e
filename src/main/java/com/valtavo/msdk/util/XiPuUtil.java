/*
 * Static helpers shared by SDK screens. They cover loading config, opening links in the SDK
 * browser, immersive full screen, one shared progress dialog, and saving new credentials as an
 * image in the media store.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;

import com.valtavo.msdk.ui.BrowserActivity;

/**
 * SDK通用工具
 */
public class XiPuUtil {

	/**
	 * Static, so cancelProgress from any screen closes the dialog, whichever activity opened it.
	 * It holds a reference to that activity until it is cancelled.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * 初始化：读取清单中的配置参数
	 */
	public static void init(Activity activity) {
		ParamUtil.loadConfig(activity);
	}

	/**
	 * 在SDK内置浏览器中打开链接
	 */
	public static void openUrl(Activity activity, String url) {
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	/**
	 * 隐藏虚拟按键，并全屏
	 */
	public static void hideBottomUIMenu(Activity activity) {
		// The flags are combined with bitwise OR. IMMERSIVE_STICKY lets the bars reappear briefly
		// on a swipe and then hide again.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/**
	 * 显示加载框，同一时间只有一个
	 *
	 * @param theme 对话框主题，0为默认
	 */
	public static void showProgress(Activity activity, boolean cancelable, int theme) {
		// Dismisses any earlier dialog first, so at most one is tracked at a time.
		cancelProgress();
		mProgressDialog = new ProgressDialog(activity, theme);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	public static void cancelProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 将新注册的账号密码画成图片保存到相册
	 */
	public static void screenCapture(Activity activity, String account, String password) {
		// The bitmap is 600x240. Text is 36 px, drawn from x=40 with baselines at y=100 and y=170,
		// which fits two lines.
		Bitmap bitmap = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(36);
		canvas.drawText("账号：" + account, 40, 100, paint);
		canvas.drawText("密码：" + password, 40, 170, paint);
		// The account is used as both the title and the description of the saved image.
		MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, account, account);
	}
}
