/*
 * Downloads an image on a new thread for each call and posts the result to a Handler bound to the
 * main looper. imageLoaded therefore always runs on the main thread, whether the download succeeds
 * or fails.
 */
package com.valtavo.msdk.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * 异步加载网络图片，结果在主线程回调
 */
public class AsyncImageLoader {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					InputStream is = new URL(imageUrl).openStream();
					drawable = Drawable.createFromStream(is, "src");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so that the posted Runnable can capture it.
				final Drawable result = drawable;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(result, imageUrl);
					}
				});
			}
		}).start();
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
