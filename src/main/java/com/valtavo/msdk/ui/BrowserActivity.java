/*
 * Hosts a web payment and account page in a WebView and connects it to the Alipay, WeChat and
 * UnionPay SDKs and to the SDK callback. initData reads the role, amount, callback and URL from
 * the intent extras. initView appends signed query parameters to the URL and loads it. Links with
 * the kwsdk scheme act as commands from the page, and the payment ones post to handlers that
 * initExecute creates and that are used without null checks. Alipay reports back through a second
 * handler, while WeChat, UnionPay and the file chooser report through onActivityResult; most
 * outcomes call payFinished and close the activity.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unionpay.UPPayAssistEx;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.custom.view.XiPuDialog;
import com.valtavo.msdk.model.PayResult;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.util.KeyBoardListener;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BrowserActivity extends XiPuBaseActivity {
	
	private static final String TAG = BrowserActivity.class.getName();
	/**
	 * Resolved by resource name at runtime in initView and used only to find the WebView.
	 */
	private int mXpWvId_browser;
	private WebView mXpWv_browser;
	/**
	 * Set by openFileChooser and consumed once in onActivityResult, which hands it the chosen Uri
	 * or null and then clears it.
	 */
	private ValueCallback<Uri> uploadFile;
	//Parameter
	private RoleModel mRoleModel;
	private String mAmount;
	/**
	 * Starts as the extra URL, then becomes the full signed URL; onReceivedError replaces it with
	 * the WebView's URL at failure time, and refresh_window reloads whatever it holds.
	 */
	private String mCpCallback;
	private String mUrl;
	// 支付宝
	private Handler mZfbHandler;
	/**
	 * Receives the PayTask result (what 1) on the thread that created the handler and turns its
	 * status into payFinished and, except for 6001, finish.
	 */
	private Handler mAliHandler;
	private Handler mWxHandler;
	/**
	 * Receives the raw query of an unpay or unpay_plugin link and uses it as the UnionPay
	 * transaction number.
	 */
	private Handler mYlHandler;
	
	@Override
	public void initExecute() {
		// 初始化handler
		// 支付宝
		alipay();
		// 微信
		wxpay();
		// 银联
		unpay();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle mBundle = getIntent().getExtras();
		mRoleModel = mBundle.getParcelable("role_model");
		mAmount = mBundle.getString("amount");
		mCpCallback = mBundle.getString("cp_callback");
		mUrl = mBundle.getString("url");
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_browser"));
		mXpWvId_browser = SOCommonUtil.getRes4Id(this, "xp_wv_browser");
		mXpWv_browser = findViewById(mXpWvId_browser);
		// Load url
		int now = (int) (System.currentTimeMillis() / 1000);
		HashMap<String, String> params = ParamUtil.getCommonParams(this);
		params.put("app_id", ParamUtil.getAppID());
		params.put("accesstoken", ParamUtil.getAccesstoken());
		// String concatenation turns a missing amount into the text "null" rather than leaving the
		// key out.
		params.put("amount", mAmount + "");
		params.put("callback", mCpCallback);
		// Role fields are sent only when a RoleModel was passed; the signature below never covers
		// them.
		if(mRoleModel != null){
			params.put("server_id", mRoleModel.getServerid());
			params.put("server_name", mRoleModel.getServername());
			params.put("role_id", mRoleModel.getRoleid());
			params.put("role_name", mRoleModel.getRolename());
			params.put("role_level", mRoleModel.getRolelevel());
			params.put("vip_level", mRoleModel.getViplevel());
			params.put("remainder", mRoleModel.getRemainder());
		}
		params.put("timestamp", now + "");
		// Signs accesstoken, amount, app_id and timestamp in alphabetical key order, then appends
		// the secret and MD5-hashes the result; e.g. token T, amount 6, app A, time 1000 and
		// secret S give "accesstoken=T&amount=6&app_id=A&timestamp=1000|||appsecret=S".
		String sign = "accesstoken=" + ParamUtil.getAccesstoken() + "&amount=" + mAmount +
				"&app_id=" + ParamUtil.getAppID() + "&timestamp=" + now +
				"|||appsecret=" + ParamUtil.getAppsecret();
		sign = SOStringUtil.Md5(sign);
		params.put("sign", sign);
		
		if(!TextUtils.isEmpty(mUrl)){
			// SORequestParams is used here only for its serialized parameter string.
			SORequestParams songyuParams = new SORequestParams(mUrl, params);
			// Keeps an existing query intact: ".../pay?x=1" gets "&" followed by the parameters,
			// while ".../pay" gets "?".
			mUrl += mUrl.contains("?") ? "&" : "?";
			mUrl += songyuParams.getParamsStr();
		}else{
			// Without a URL the bundled error page is shown; its path ends in .html, so the apk
			// check below loads it normally.
			mUrl = "file:///android_asset/xp_error.html";
		}
		
		mXpWv_browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mXpWv_browser.getSettings().setJavaScriptEnabled(true);
		mXpWv_browser.getSettings().setDomStorageEnabled(true);
		mXpWv_browser.getSettings().setBuiltInZoomControls(false);
		String userAgent = mXpWv_browser.getSettings().getUserAgentString();
		mXpWv_browser.getSettings().setUserAgentString(userAgent + "; KuaiGames-" + "v1");
		mXpWv_browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mXpWv_browser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mXpWv_browser.requestFocus();
		mXpWv_browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Stops file-scheme pages such as the bundled error page from reading other file or web
		// content; these setters exist only from API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mXpWv_browser.getSettings().setAllowUniversalAccessFromFileURLs(false);
			mXpWv_browser.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		mXpWv_browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				Uri urls = Uri.parse(url);
				String target = urls.getScheme();
				String path = urls.getPath();
				String host = urls.getHost();
				String query = urls.getQuery();
				if(target.equals("http") || target.equals("https")){
					// An http(s) link to an .apk is handed to an external VIEW intent instead of
					// loading in the WebView; other http(s) links fall through to the default
					// handling.
					if(path.endsWith(".apk")){
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");  
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
					}else{
						return super.shouldOverrideUrlLoading(webview, url);
					}
				}else if(target.equals("kwsdk")){
					if(host.equals("close_window")){
						finish();
					} else if(host.equals("switch_account")) {
						// Reports the account change, then clears activation, the login role and
						// the user in ParamUtil before closing.
						getCallback().changeAccount();
						ParamUtil.setIsActivate(false);
						ParamUtil.setLoginRoleEntity(null);
						ParamUtil.setUserModel(null);
						finish();
					} else if(host.equals("refresh_window")){
						webview.loadUrl(mUrl);
					} else if(host.equals("close_window_pay_success")){
						getCallback().payFinished();
						finish();
					} else if(host.equals("close_window_pay_failed")){
						getCallback().payFinished();
						finish();
					} else if(host.equals("close_window_pay_confirm")){
						getCallback().payFinished();
						finish();
					} else if(host.equals("close_window_pay_cancel")){
						getCallback().payFinished();
						finish();
					} else if(host.equals("jump_url")){
						// Opens the url query parameter in an external app; a link with no url
						// parameter is ignored.
						String newUrl = urls.getQueryParameter("url");
						if(!TextUtils.isEmpty(newUrl)){
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");  
							intent.setData(Uri.parse(newUrl));
							startActivity(intent);
						}
					} else if(host.equals("alipay")){
						Message msg = mZfbHandler.obtainMessage();
						msg.obj = new String(Base64.decode(query, Base64.DEFAULT));
						mZfbHandler.sendMessage(msg);
					} else if(host.equals("wxpay")){
						IWXAPI api = WXAPIFactory.createWXAPI(BrowserActivity.this, ParamUtil.getWxAppID());
						api.registerApp(ParamUtil.getWxAppID());
						// Below the pay-supported SDK level the user gets an install toast and
						// nothing is posted.
						boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
						if(!isPaySupported){
							SOToastUtil.toastShow(BrowserActivity.this, SOCommonUtil.S(BrowserActivity.this, "xp_ask_wechat_install"));
							return true;
						}
						Message msg = mWxHandler.obtainMessage();
						msg.obj = new String(Base64.decode(query, Base64.DEFAULT));
						mWxHandler.sendMessage(msg);
					} else if(host.equals("unpay_plugin")){
						// Status 1 only shows the wallet install dialog when no wallet is
						// installed, and the dialog does not block, so the query is posted either
						// way; unpay passes 2, which checkInstallPlugin ignores.
						checkInstallPlugin(1);
						Message msg = mYlHandler.obtainMessage();
						msg.obj = query;
						mYlHandler.sendMessage(msg);
					} else if(host.equals("unpay")){
						checkInstallPlugin(2);
						Message msg = mYlHandler.obtainMessage();
						msg.obj = query;
						mYlHandler.sendMessage(msg);
					} else if(host.equals("identity_unverified")){
						// The three identity hosts report 0, 1 and 2 respectively and close the
						// page.
						getCallback().identityStatus(0);
						finish();
					} else if(host.equals("identity_kids")){
						getCallback().identityStatus(1);
						finish();
					} else if(host.equals("identity_adult")){
						getCallback().identityStatus(2);
						finish();
					}
					return true;
				}else{// 不能访问该url
					try {
						// Any other scheme is parsed as an intent URI; clearing component and
						// selector and adding BROWSABLE limits it to activities that accept
						// browsable intents. finish runs whether or not startActivityIfNeeded
						// launched anything.
						Intent intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivityIfNeeded(intent, -1);
						finish();
					}catch(ActivityNotFoundException e){
						e.printStackTrace();
						if (url.startsWith("alipay")) {
							SOToastUtil.toastShow(BrowserActivity.this, SOCommonUtil.S(BrowserActivity.this, "xp_ask_alipay_install"));
						}else if (url.startsWith("weixin")) {
							SOToastUtil.toastShow(BrowserActivity.this, SOCommonUtil.S(BrowserActivity.this, "xp_ask_wechat_install"));
						}
					} catch (Exception e) {
						// 针对第三方支付，invalid url则跳过
						e.printStackTrace();
					}
					return true;
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Saves the URL before switching to the error page so that a later refresh_window
				// reloads it instead of the error page.
				mUrl = view.getUrl();
				view.loadUrl("file:///android_asset/xp_error.html");
			}
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only main-frame failures replace the page, so a failed image or script leaves it
				// alone; the call routes into the older overload so both share one path.
				if (request.isForMainFrame()) {
					onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start shows the progress dialog and onPageFinished cancels it.
				XiPuUtil.showProgress(BrowserActivity.this, true, 0);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				XiPuUtil.cancelProgress();
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load rather than continuing.
				handler.cancel();
			}
			
		});
		mXpWv_browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
				// Request code 0 marks the chooser result in onActivityResult.
				BrowserActivity.this.uploadFile = uploadFile;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				BrowserActivity.this.startActivityForResult(Intent.createChooser(intent,"test"), 0);
			};
		});
		// getPath ignores the appended query, so only the URL path decides; an apk path is opened
		// externally and the activity closes without loading anything.
		Uri mUrls = Uri.parse(mUrl);
		String path = mUrls.getPath();
		if(path.endsWith("apk")){
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");  
			intent.setData(mUrls);
			startActivity(intent);
			finish();
		}else {
			mXpWv_browser.loadUrl(mUrl);
		}
		// Both listener callbacks are empty, so only what init sets up on the WebView has any
		// effect.
		KeyBoardListener.getInstance(this, mXpWv_browser, new KeyBoardListener.OnChangeHeightListener() {
	
			@Override
			public void onShow(int height) {
			}
	
			@Override
			public void onHidden() {
			}
		}).init();
	}

	@Override
	public void initListener() {
	}

	 @SuppressLint("HandlerLeak")
	private void alipay(){
		
		// 处理支付宝支付回调信息，在UI线程当中运行所以可以处理UI
		mAliHandler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:{
					// msg.obj is the raw string returned by PayTask.pay on the worker thread.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					SOLogUtil.d(TAG, "alipay, resultStatus = " + resultStatus, true);
					if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
						getCallback().payFinished();
						finish();
					}else if(TextUtils.equals(resultStatus, "8000")){//正在处理中
						getCallback().payFinished();
						finish();
					}else if(TextUtils.equals(resultStatus, "6001")){//用户中途取消
						// A cancel still reports payFinished but leaves the page open; every other
						// status also closes it.
						getCallback().payFinished();
					}else {// 其它原因
						getCallback().payFinished();
						finish();
					}
				}
					break;
				default:
					break;
				}
			}
		};
		
		// 发起支付宝支付请求
		mZfbHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				final String payInfo = (String) msg.obj;
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(BrowserActivity.this);
						String result = alipay.pay(payInfo, true);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mAliHandler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		};
	}
	
	@SuppressLint("HandlerLeak")
	private void wxpay(){
		// 处理微信支付参数，交给wxapi包下的WXPayEntryActivity发起支付
		mWxHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String record = (String) msg.obj;
				SOLogUtil.d(TAG, "get server pay params:" + record, true);
				try {
					JSONObject json = new JSONObject(record);
					if (!json.has("retcode")) {
						String packageName = getPackageName();
						String entryName = packageName + ".wxapi.WXPayEntryActivity";
						Class<?> entryClass = getClassLoader().loadClass(entryName);
						Intent intent = new Intent(BrowserActivity.this, entryClass);
						intent.putExtra("content", record);
						startActivityForResult(intent, XiPuSDK.WX_PAY);
					} else {
						SOToastUtil.toastShow(BrowserActivity.this, "返回错误");
						SOLogUtil.d(TAG, "返回错误" + json.getString("retmsg"), true);
					}
				} catch (Exception e) {
					SOLogUtil.d(TAG, "异常：" + e.getMessage(), true);
				}
			}
		};
	}
	
	@SuppressLint("HandlerLeak")
	private void unpay(){
		mYlHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tn = (String) msg.obj;
				UPPayAssistEx.startPay(BrowserActivity.this, null, null, tn, "00");
			}
		};
	}
	
	/**
	 * Only status 1 with no wallet installed shows a dialog: the positive listener just dismisses
	 * it and the negative one calls installUPPayPlugin.
	 */
	protected void checkInstallPlugin(int status) {
		if(status == 1 && !UPPayAssistEx.checkWalletInstalled(this)){
			XiPuDialog.Builder builder = new XiPuDialog.Builder(this).setMessage(SOCommonUtil.S(this, "xp_ask_unpay_install")).setConfirm(SOCommonUtil.S(this, "xp_yes")).setCancel(SOCommonUtil.S(this, "xp_no"));
			builder.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(BrowserActivity.this);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
			return;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode: the WeChat entry activity returns XiPuSDK.WX_PAY as its result
		// code with errCode in the data; a missing errCode defaults to -2 and is handled as a
		// cancel, which reports payFinished but keeps the page open.
		if(resultCode == XiPuSDK.WX_PAY){//微信
			int errCode = data.getIntExtra("errCode", -2);
			if (errCode == 0) {// 支付成功
				getCallback().payFinished();
				finish();
			} else if(errCode == -1){
				getCallback().payFinished();
				finish();
			} else if(errCode == -2){// -2用户取消
				getCallback().payFinished();
			}
		} else if (resultCode == RESULT_OK) {// 上传图片
			// Request code 0 is the file chooser started by openFileChooser.
			if (requestCode == 0) {
				if (null != uploadFile) {
					Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
					uploadFile.onReceiveValue(result);
					uploadFile = null;
				}
			}else if (requestCode == 0) {
				data.getData().getPath();
			}else{
				// Any other OK result is treated as UnionPay, whose pay_result is success, fail or
				// cancel; only cancel leaves the page open.
				if(data == null){
					return;
				}
				// 银联
				String record = data.getExtras().getString("pay_result");
				SOLogUtil.d(TAG, "ylpay, pay_result = " + record, true);
				if(record.equalsIgnoreCase("success")){// 支付成功
					getCallback().payFinished();
					finish();
				}else if(record.equalsIgnoreCase("fail")){
					getCallback().payFinished();
					finish();
				}else if(record.equalsIgnoreCase("cancel")){
					getCallback().payFinished();
				}
			}
		} else if (resultCode == RESULT_CANCELED) {// 上传图片
			// A cancelled chooser still delivers null so that the page's file input is released.
			if (null != uploadFile) {
				uploadFile.onReceiveValue(null);
				uploadFile = null;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Leaving with back also reports payFinished before the activity closes.
		getCallback().payFinished();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		if (mXpWv_browser != null) {
			mXpWv_browser.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	
}
