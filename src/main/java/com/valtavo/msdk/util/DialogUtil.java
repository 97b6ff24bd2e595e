/*
 * Builds the SDK's modal dialogs on the XiPuDialog and XiPuWithImageDialog builders and returns
 * them without showing them. Buttons report back through the caller's Handler with fixed message
 * codes instead of callbacks: 4008 for an anti-addiction quit, 4003 for skipping the update check
 * and 4004 for exit. The Handler's owner decides what each code does. Retry in the update-check
 * dialog calls NetworkUtil.upgrade again with the same Handler.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.view.XiPuDialog;
import com.valtavo.msdk.custom.view.XiPuWithImageDialog;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.UpgradeModel;

/**
 * SDK弹窗：防沉迷、升级、检查更新失败、退出
 */
public class DialogUtil {

	/**
	 * 防沉迷提示，isQuit为1时不可关闭，确定后发送4008退出游戏
	 */
	public static Dialog createAntiAddictionDialog(Activity activity, String text, final int isQuit, final Handler handler) {
		// Traces for the flag: with isQuit 0 the dialog can be dismissed with Back, and its button
		// only dismisses. With isQuit 1, Back is blocked and the button sends 4008 before it
		// dismisses.
		XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
		builder.setMessage(text)
				.setConfirm(SOCommonUtil.S(activity, "xp_confirm"))
				.setButtonState(XiPuDialog.BTN_STATE_CONFIRM)
				.setCancelable(isQuit != 1);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (isQuit == 1) {
					handler.sendEmptyMessage(4008);
				}
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * 升级提示，按钮打开下载链接
	 */
	public static Dialog createUpgradeDialog(final Activity activity, final UpgradeModel model) {
		// Not cancelable, so Back cannot dismiss it.
		XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
		builder.setTitle(model.getTitle())
				.setMessage(model.getDescription())
				.setConfirm("立即更新")
				.setButtonState(XiPuDialog.BTN_STATE_CONFIRM)
				.setCancelable(false);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is not dismissed here, so it is still up when the user returns from
				// the browser and can be pressed again.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getDownloadUrl())));
			}
		});
		return builder.create();
	}

	/**
	 * 检查更新失败：重试则重新检查，跳过则发送4003继续初始化
	 */
	public static Dialog createCheckUpgradeDialog(final Activity activity, final Handler handler) {
		XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
		builder.setMessage("检查更新失败")
				.setConfirm("重试")
				.setCancel("跳过")
				.setCancelable(false);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed before the retry, so this dialog is not left on screen during the new
				// check.
				dialog.dismiss();
				NetworkUtil.upgrade(activity, handler);
			}
		});
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendEmptyMessage(4003);
			}
		});
		return builder.create();
	}

	/**
	 * 退出弹窗，显示配置中的退出图片；确定发送4004
	 */
	public static Dialog createExitDialog(Activity activity, final Handler handler) {
		// Can be null. The null check at create then passes null instead of calling getQuitModel.
		ConfigModel config = ParamUtil.getConfigModel();
		XiPuWithImageDialog.Builder builder = new XiPuWithImageDialog.Builder(activity);
		builder.setConfirm("退出游戏").setCancel("继续游戏");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only sends 4004 and dismisses; the dialog itself does not end the game.
				handler.sendEmptyMessage(4004);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create(config == null ? null : config.getQuitModel());
	}
}
