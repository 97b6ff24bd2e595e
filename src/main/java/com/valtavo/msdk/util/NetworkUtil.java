/*
 * Fetches the app's remote configuration and its upgrade information over HTTP, and turns each
 * JSON reply into a model. Both requests start from the device and channel map built by
 * ParamUtil.getCommonParams, with app_id added. obtainConfig hands its parsed ConfigModel to
 * ParamUtil and only sends a completion message to the handler. upgrade sends every outcome to the
 * caller's Handler as a message code, and attaches an UpgradeModel when the reply has a download
 * URL.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOHttpConnection2;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.model.UpgradeModel;

import java.util.HashMap;

public class NetworkUtil {

	public static void obtainConfig(Activity activity, final Handler handler) {
		HashMap<String, String> params = ParamUtil.getCommonParams(activity);
		params.put("app_id", ParamUtil.getAppID());

		// The POST runs asynchronously, so this method returns at once. Callers learn of
		// completion only through message 4005, which onFinished sends when a handler was given.
		// Receivers should then check ParamUtil.getConfigModel, because a failed request leaves it
		// unchanged.
		SOHttpConnection2.post(activity, new SORequestParams("https://api.gamesdk.example/v1/app/config", params), new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onFinished() {
				if (handler != null) {
					handler.sendEmptyMessage(4005);
				}
			}

			@Override
			public void onSuccess(String s) {
				try {
					String[] strings = SOJsonMapper.fromJson(s);
					SOLogUtil.i("XiPuSDK_TAG", strings.toString(), ParamUtil.isDebug);

					// The mapper's result is read as an array whose second element holds the JSON
					// payload. An empty array leaves the stored config untouched.
					if (strings.length != 0) {
						XPJSONObject jsonObject = new XPJSONObject(strings[1]);
						ConfigModel model = new ConfigModel();
						model.setPassword_url(jsonObject.getStringDef("password_url"));
						model.setAgreement_url(jsonObject.getStringDef("agreement_url"));
						model.setPay_url(jsonObject.getStringDef("pay_url"));
						model.setUse_randname(jsonObject.getStringDef("use_randname"));
						model.setRandname_prefix(jsonObject.getStringDef("randname_prefix"));
						model.setBroadcast(jsonObject.getStringDef("broadcast"));
						// The suggest and help URLs are read through getCompareStringDef, with
						// their show_ flag key and the value "1", unlike the plain getStringDef
						// reads around them.
						model.setSuggest_url(jsonObject.getCompareStringDef("show_suggest", "suggest_url", "1"));
						model.setHelp_url(jsonObject.getCompareStringDef("show_help", "help_url", "1"));
						model.setIdentity_url(jsonObject.getStringDef("identity_url"));
						model.setHeartbeat_url(jsonObject.getStringDef("heartbeat_url"));
						model.setStatusInterval(jsonObject.getInt("status_interval"));
						// quit_config arrives as a nested JSON string that is parsed on its own.
						// An empty value sets the quit model to null explicitly.
						String quit_config = jsonObject.getStringDef("quit_config");
						if (!TextUtils.isEmpty(quit_config)) {
							jsonObject = new XPJSONObject(quit_config);
							model.setQuitModel(new QuitModel(jsonObject.getStringDef("image"), jsonObject.getStringDef("url")));
						} else {
							model.setQuitModel(null);
						}
						// The model is published only after every field has been read. An
						// exception in any getter jumps to the catch below and leaves the
						// previously stored config in place.
						ParamUtil.setConfigModel(model);
					}
				} catch (Exception e) {
					SOLogUtil.i("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpError(Throwable throwable, boolean b) {
				SOLogUtil.i("XiPuSDK_TAG", throwable.toString(), ParamUtil.isDebug);
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException e) {
				SOLogUtil.i("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
			}
		});
	}

	public static void upgrade(Activity activity, final Handler handler) {
		// 联网检测
		if (!SONetworkUtil.isNetworkAvailable(activity)) {
			// The toast does not stop the request; the GET below is sent whether or not the
			// network check passes.
			SOToastUtil.toastShowLong(activity, SOCommonUtil.S(activity, "xp_tip_network"));
		}
		HashMap<String, String> params = ParamUtil.getCommonParams(activity);
		params.put("app_id", ParamUtil.getAppID());

		// Each outcome becomes one handler message. 4001 carries the UpgradeModel in obj, 4003
		// means the reply had no download URL, and 4002 covers HTTP errors, code errors, an empty
		// reply and parse exceptions. The handler is used without a null check, so callers must
		// pass one.
		SOHttpConnection.get(activity, new SORequestParams("https://api.gamesdk.example/v1/app/upgrade", params), new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(4002);
			}

			@Override
			public void onSuccess(String result) {

				try {
					String[] strings = SOJsonMapper.fromJson(result);
					SOLogUtil.i("XiPuSDK_TAG", strings.toString(), ParamUtil.isDebug);
					if (strings.length == 0) {
						handler.sendEmptyMessage(4002);
						return;
					}
					XPJSONObject json = new XPJSONObject(strings[1]);

					final String title = json.getStringDef("title");
					final String description = json.getStringDef("description");
					final String downloadUrl = json.getStringDef("downloadUrl");

					UpgradeModel model = new UpgradeModel(title, description, downloadUrl);
					// Only the download URL decides the outcome. For example, a reply with a title
					// and a description but an empty downloadUrl yields 4003 and no model.
					if (TextUtils.isEmpty(model.getDownloadUrl())) {
						handler.sendEmptyMessage(4003);
					} else {
						Message message = new Message();
						message.obj = model;
						message.what = 4001;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					SOLogUtil.e("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
					handler.sendEmptyMessage(4002);
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException codeErrorException) {
				handler.sendEmptyMessage(4002);
			}
		});
	}
}
