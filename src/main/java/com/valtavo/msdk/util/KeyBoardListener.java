/*
 * Watches layout changes of one view and compares the window's visible frame with the root view's
 * height to tell whether the soft keyboard is up. When the visible height changes, it either
 * shrinks the view to that height and calls onShow, or restores MATCH_PARENT and calls onHidden.
 * Create an instance with getInstance, then call init once to register the listener.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出或收起时调整视图高度，并通知监听者
 */
public class KeyBoardListener {

	private Activity mActivity;
	private View mView;
	private OnChangeHeightListener mListener;
	/**
	 * Starts at 0, so the first layout pass is always processed.
	 */
	private int mLastVisibleHeight;

	private KeyBoardListener(Activity activity, View view, OnChangeHeightListener listener) {
		mActivity = activity;
		mView = view;
		mListener = listener;
	}

	public static KeyBoardListener getInstance(Activity activity, View view, OnChangeHeightListener listener) {
		return new KeyBoardListener(activity, view, listener);
	}

	public void init() {
		mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				int visibleHeight = rect.bottom - rect.top;
				// Skips layout passes that have the same visible height. This also stops the
				// requestLayout below from repeating the work.
				if (visibleHeight == mLastVisibleHeight) {
					return;
				}
				mLastVisibleHeight = visibleHeight;
				int rootHeight = mView.getRootView().getHeight();
				// For example, a root of 2000 px with 1200 px visible gives 800. That is above
				// 2000/4 = 500, so the keyboard counts as shown and the view height becomes 1200.
				int keyboardHeight = rootHeight - visibleHeight;
				ViewGroup.LayoutParams params = mView.getLayoutParams();
				// 可见区域少于四分之三时认为软键盘弹出
				if (keyboardHeight > rootHeight / 4) {
					params.height = visibleHeight;
					mListener.onShow(keyboardHeight);
				} else {
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					mListener.onHidden();
				}
				mView.requestLayout();
			}
		});
	}

	public interface OnChangeHeightListener {
		void onShow(int height);

		void onHidden();
	}
}
