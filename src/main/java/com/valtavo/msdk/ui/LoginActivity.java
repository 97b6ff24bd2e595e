/*
 * Drives one login screen whose layout holds five panels: password login, account registration,
 * phone registration, phone binding and real-name binding. switchShowView shows one panel at a
 * time, and a single onClick dispatches every button by resource name. Login and both registration
 * paths post to the server, then store the returned user, menu, announcement and identity flags in
 * ParamUtil. userCallBack then queues follow-up steps in dialogList, and runDialog takes them one
 * by one. Each step leads back into runDialog, and an empty queue ends in loginCallBack, which
 * reports the result and closes the Activity.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ss.android.common.lib.EventUtils;
import com.startobj.util.check.SOCheckUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.MarqueeView;
import com.valtavo.msdk.custom.view.XiPuDialog;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.NoticeEntity;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The back key is ignored, so in this class the screen only closes through finish in
 * loginCallBack. Views are found by resource name through backViewByName and SOCommonUtil, not
 * through generated R constants.
 */
public class LoginActivity extends XiPuBaseActivity {

	protected static final String TAG = LoginActivity.class.getName();

	/**
	 * Panel selectors for switchShowView. They are only compared for equality, so any distinct
	 * values would do.
	 */
	private final static int MAIN_VIEW = 901; // 主界面
	private final static int REGISTERACCOUNT_VIEW = 902; // 账号注册界面

	private final static int REGISTERPHONE_VIEW = 903; // 快速注册界面
	private final static int BINDPHONE_VIEW = 904; // 绑定手机
	private final static int BINDIDENTITY_VIEW = 906; // 绑定实名认证

	/**
	 * Selects which of the two main-panel buttons setHandleState draws as the filled, highlighted
	 * one.
	 */
	private final static int SELECTED_LOGIN = 801;
	private final static int SELECTED_REGISTER = 802;

	private boolean isShowUserList = true;
	/**
	 * False means the login password is masked. The eye button reads this flag before flipping it.
	 */
	private boolean isShowPwd_Login = false;
	/**
	 * Starts true because switchShowView shows the registration password as plain text each time
	 * that panel opens.
	 */
	private boolean isShowPwd_Register = true;

	private RelativeLayout mXpLayout_login_root, mXpLayout_login_title, mXpLayout_login_main, mXpLayout_login_register_account, mXpLayout_login_register_phone, mXpLayout_login_bind_phone, mXpLayout_login_bind_identity;
	private TextView mXpTv_login_title_name;
	private ImageButton mXpIb_login_title_help, mXpIb_login_title_newgame;

	private ImageButton mXpIb_login_userlist;
	private EditText mXpEt_login_username;
	private ImageButton mXpIb_login_showpwd;
	private EditText mXpEt_login_password;

	private CheckBox mXpCb_login_remember_password;
	private TextView mXpTv_login_remember_password;
	private TextView mXpTv_login_find_password;
	private TextView mXpTv_login_now_login;
	private TextView mXpTv_login_onekey_register;

	private RelativeLayout mXpLayout_login_notice;
	private ImageView mXpIv_login_horn;

	private ListView mXpLv_login_userlist;

	private EditText mXpEt_register_account;
	private ImageButton mXpIb_register_showpwd;
	private EditText mXpEt_register_password;
	private CheckBox mXpCb_register_account_agree_protocol;
	private TextView mXpTv_register_account_agree_protocol1;
	private TextView mXpTv_register_account_agree_protocol2;

	private TextView mXpTv_register_account_register;
	private TextView mXpTv_register_account_have_account;
	private TextView mXpTv_register_account_phone_register;

	private EditText mXpEt_register_phone;
	private TextView mXpTv_register_sendcode;
	private EditText mXpEt_register_code;
	private CheckBox mXpCb_register_phone_agree_protocol;
	private TextView mXpTv_register_phone_agree_protocol1;
	private TextView mXpTv_register_phone_agree_protocol2;
	private TextView mXpTv_register_phone_register;
	private TextView mXpTv_register_phone_have_account;
	private TextView mXpTv_register_phone_account_register;
	private TextView mXpTv_bind_sendcode;
	private TextView mXpTv_bind_phone_remind;

	private EditText mXpEt_bind_phone;

	private EditText mXpEt_bind_code;

	private CheckBox mXpCb_bind_phone_remind;

	private TextView mXpTv_bind_phone_confirm;
	private TextView mXpTv_bind_phone_jump;
	private EditText mXpEt_bind_identity_name;
	private EditText mXpEt_bind_identity_card;
	private TextView mXpTv_bind_identity_confirm;
	private TextView mXpTv_bind_identity_cancel;

	private UserAdapter mAdapter;

	private int mXpRes_arrow_up;
	private int mXpRes_arrow_down;
	private int mXpRes_eye_close;
	private int mXpRes_eye_open;
	private int mXpRes_checkbox_empty;
	private int mXpRes_checkbox_select;

	/**
	 * Countdown shared by both send-code buttons. sendTimer rebuilds it for each request, and it
	 * starts only after the server accepts the request.
	 */
	private CountDownTimer timer;
	/**
	 * Remaining countdown in milliseconds. onTick writes the remaining time back here and
	 * timeClear restores 60000, so sendTimer builds the next timer from whatever value is stored
	 * at that moment.
	 */
	private long millis = 60000;
	
	/**
	 * FIFO queue of steps to run after a successful login or registration. userCallBack appends to
	 * it and runDialog removes from the front.
	 */
	private ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE> dialogList = new ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE>();

	@Override
	public void initExecute() {
		// initView hands this adapter to the user list, so it has to be created before then.
		mAdapter = new UserAdapter(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick no longer writes into the send-code views after the
		// Activity is gone.
		timeCancel();
		super.onDestroy();
	}

	@Override
	public void initView() {

		// Every view lookup below needs this layout to be inflated first. The init calls must also
		// come before checkConfigData and switchShowView, because both write to the fields they
		// fill.
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_login"));
		initLayoutView();
		initTitleView();
		initMainView();
		initRegisterAccountView();
		initRegisterPhoneView();
		initBindPhoneView();
		initBindIdentityView();
		initRes();

		// If a config is already cached, the help and notice views are filled now. Otherwise a
		// fetch starts and its handler fills them later.
		checkConfigData();

		switchShowView(MAIN_VIEW);
		mXpLv_login_userlist.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// Runs after the adapter is attached. It pre-fills the last saved account and picks which
		// main button is highlighted.
		obtainLastUserInfo();
	}

	@Override
	public void initData(Bundle bundle) {

	}

	@Override
	public void initListener() {

		// The row position indexes ParamUtil's user list directly, so the adapter must show users
		// in that same order. The stored password is empty when the account was saved without
		// remembering it.
		mXpLv_login_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserModel entity = ParamUtil.getUserModelList().get(position);
				mXpEt_login_username.setText(entity.getUsername());
				mXpEt_login_password.setText(entity.getPassword());

				mXpLv_login_userlist.setVisibility(View.GONE);
				mXpIb_login_userlist.setImageResource(mXpRes_arrow_down);
			}
		});

		mXpIb_login_userlist.setOnClickListener(this);
		mXpIb_login_showpwd.setOnClickListener(this);
		mXpTv_login_remember_password.setOnClickListener(this);

		mXpTv_login_find_password.setOnClickListener(this);
		mXpTv_login_now_login.setOnClickListener(this);
		mXpTv_login_onekey_register.setOnClickListener(this);

		mXpIb_register_showpwd.setOnClickListener(this);
		mXpTv_register_account_agree_protocol1.setOnClickListener(this);
		mXpTv_register_account_register.setOnClickListener(this);
		mXpTv_register_account_have_account.setOnClickListener(this);
		mXpTv_register_account_phone_register.setOnClickListener(this);

		mXpTv_register_sendcode.setOnClickListener(this);
		mXpTv_register_phone_agree_protocol1.setOnClickListener(this);
		mXpTv_register_phone_register.setOnClickListener(this);
		mXpTv_register_phone_have_account.setOnClickListener(this);
		mXpTv_register_phone_account_register.setOnClickListener(this);

		mXpTv_bind_sendcode.setOnClickListener(this);
		mXpTv_bind_phone_remind.setOnClickListener(this);

		mXpTv_bind_phone_confirm.setOnClickListener(this);
		mXpTv_bind_phone_jump.setOnClickListener(this);
		mXpTv_bind_identity_confirm.setOnClickListener(this);
		mXpTv_bind_identity_cancel.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Each branch compares the clicked id with an id looked up by name. The chain stops at the
		// first match, so a later branch for an id already handled is never reached.
		if (id == SOCommonUtil.getRes4Id(this, "xp_ib_login_userlist")) {

			// With no saved users there is nothing to show, and the arrow tap is ignored.
			if (ParamUtil.getUserModelList() == null || ParamUtil.getUserModelList().size() == 0) {
				return;
			}
			
			// Both values depend on the list's current visibility, so they are read before the
			// visibility changes. Example: the list is GONE, so the arrow points up and the list
			// becomes VISIBLE.
			int resid = View.GONE == mXpLv_login_userlist.getVisibility() ? mXpRes_arrow_up : mXpRes_arrow_down;
			int visibility = View.GONE == mXpLv_login_userlist.getVisibility() ? View.VISIBLE : View.GONE;

			mXpIb_login_userlist.setImageResource(resid);
			mXpLv_login_userlist.setVisibility(visibility);

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_ib_login_showpwd")) { // 密码登录界面显示密码
			// The defaults reveal the text. If the password is currently shown, the branch below
			// switches back to the masked type and the closed eye.
			int resId = mXpRes_eye_open;
			int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

			if (isShowPwd_Login) {
				resId = mXpRes_eye_close;
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			mXpIb_login_showpwd.setImageResource(resId);
			mXpEt_login_password.setInputType(inputType);
			this.isShowPwd_Login = !this.isShowPwd_Login;
			// Changing the input type can move the cursor, so it is put back at the end of the
			// text.
			mXpEt_login_password.setSelection(mXpEt_login_password.getText().length());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_login_remember_password")) { // 密码登录界面记住密码

			// Tapping the label toggles the check box next to it, so the text works as a larger
			// tap target.
			mXpCb_login_remember_password.setChecked(!mXpCb_login_remember_password.isChecked());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_login_find_password")) { // 密码登录界面 找回密码

			// Once initUrlView has run, it replaces this view's listener, so this branch only
			// handles taps made before the config arrived.
			if (TextUtils.isEmpty(ParamUtil.getConfigModel().getPassword_url())) {
				SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_server_error"));
			}
			else {
				XiPuUtil.openUrl(this, ParamUtil.getConfigModel().getPassword_url());
			}

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_login_now_login")) { // 密码登录界面 立即登录

			login(mXpEt_login_username.getText().toString(), mXpEt_login_password.getText().toString());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_login_onekey_register")) { // 密码登录界面 一键注册

			switchShowView(REGISTERACCOUNT_VIEW);

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_ib_register_showpwd")) { // 注册界面显示密码
			int resId = mXpRes_eye_open;
			int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

			if (isShowPwd_Register) {
				resId = mXpRes_eye_close;
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			mXpIb_register_showpwd.setImageResource(resId);
			mXpEt_register_password.setInputType(inputType);
			this.isShowPwd_Register = !this.isShowPwd_Register;
			mXpEt_register_password.setSelection(mXpEt_register_password.getText().length());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_account_register")) { // 注册界面注册

			register4Account(mXpEt_register_account.getText().toString(), mXpEt_register_password.getText().toString());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_account_agree_protocol1")) { // 注册界面同意注册条款

			mXpCb_register_account_agree_protocol.setChecked(!mXpCb_register_account_agree_protocol.isChecked());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_account_have_account")) { // 注册界面已有账号

			switchShowView(MAIN_VIEW);

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_account_phone_register")) { // 注册界面手机号快速注册

			switchShowView(REGISTERPHONE_VIEW);

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_sendcode")) { // 快速注册界面发送验证码

			sendVerifyCode(mXpEt_register_phone.getText().toString());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_agree_protocol1")) { // 快速注册界面同意注册条款

			mXpCb_register_phone_agree_protocol.setChecked(!mXpCb_register_phone_agree_protocol.isChecked());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_register")) { // 快速注册界面立即注册

			register4Phone(mXpEt_register_phone.getText().toString(), mXpEt_register_code.getText().toString());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_have_account")) { // 快速注册界面已有账号

			switchShowView(MAIN_VIEW);
			// Leaving the phone panel stops any running countdown and re-enables both send-code
			// buttons.
			timeCancel();

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_account_register")) { // 快速注册界面账号注册
			switchShowView(REGISTERACCOUNT_VIEW);
			timeCancel();
		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_bind_sendcode")) { // 绑定手机页面发送短信
			// The bind panel uses the same request and the same timer as phone registration, so a
			// countdown started on one panel also locks the other button.
			sendVerifyCode(mXpEt_bind_phone.getText().toString());
		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_remind")) { // 绑定手机页面

			mXpCb_bind_phone_remind.setChecked(!mXpCb_bind_phone_remind.isChecked());

		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_confirm")) { // 绑定手机页面立即绑定
			bindPhone(mXpEt_bind_phone.getText().toString(), mXpEt_bind_code.getText().toString());
		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_jump")) { // 绑定手机页面直接跳过

			// Ticking "don't remind" records the choice for this username, and userCallBack and
			// showDialogBindPhone read it back as a time. runDialog then moves on to the next
			// queued step.
			if (mXpCb_bind_phone_remind.isChecked()) {
				SPUtil.setNotRemindBindPhone(this, ParamUtil.getUserModel().getUsername());
			}
			runDialog();
		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_bind_identity_confirm")) { // 绑定实名认证页面立即认证
			bindIdentity(mXpEt_bind_identity_name.getText().toString(), mXpEt_bind_identity_card.getText().toString());
		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_bind_identity_cancel")) { // 绑定实名认证页面暂不认证
			// Skipping real-name binding continues the queue. When force_identity is "1",
			// switchShowView hides this button.
			runDialog();
		}
		else if (id == SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_remind")) { // 绑定手机页面
			
			mXpCb_bind_phone_remind.setChecked(!mXpCb_bind_phone_remind.isChecked());
		}

	}

	/**
	 * Clears the login fields only when the removed username is the one they show. Any other
	 * username, or an empty one, leaves them as they are.
	 */
	public void deleteUser(String username) {
		if (TextUtils.isEmpty(username)) {
			return;
		}

		if (username.equals(mXpEt_login_username.getText().toString())) {
			mXpEt_login_username.setText("");
			mXpEt_login_password.setText("");
		}
	}

	/**
	 * Collapses the list, empties both fields and highlights the register button, so the screen
	 * looks as it does when no account is saved.
	 */
	public void hideUserListView() {
		mXpIb_login_userlist.setImageResource(mXpRes_arrow_down);
		mXpLv_login_userlist.setVisibility(View.GONE);
		mXpEt_login_username.setText("");
		mXpEt_login_password.setText("");
		
		setHandleState(SELECTED_REGISTER);
	}

	/**
	 * The checks run in order: network, then phone, then code. The first failure shows a toast and
	 * no request is sent. The request carries the session accesstoken, so a user must already be
	 * logged in.
	 */
	private void bindPhone(final String phone, String code) {
		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_bind_phone_empty"));
			return;
		}

		if (TextUtils.isEmpty(code)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_bind_phone_code_empty"));
			return;
		}
		XiPuUtil.showProgress(this, false, 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", ParamUtil.getAppID());
		params.put("platform", ParamUtil.getPlatform());
		params.put("accesstoken", ParamUtil.getAccesstoken());
		params.put("phone", phone.trim());
		params.put("verify_code", code);

		SOHttpConnection.post(this, new SORequestParams("https://api.sdkservice.example/v1/user/bind_phone", params), new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				try {

					String[] array = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, array.toString(), ParamUtil.isDebug);
					// An empty parsed result does nothing here, and the user stays on the bind
					// panel.
					if (array.length != 0) {
						// The bound number is stored on the current user and the saved list is
						// written again, so the account list keeps the phone. The don't-remind
						// record is cleared because binding is done.
						ParamUtil.getUserModel().setPhone(phone);
						ParamUtil.saveUserEntityList(LoginActivity.this);
						SPUtil.removeNotRemindBindPhone(LoginActivity.this, ParamUtil.getUserModel().getUsername());
						runDialog();
					}

				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					// Errors raised by the server carry a message meant for the user. Any other
					// failure, including a bad response shape, falls back to the generic
					// server-error text.
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}
					else {
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();

				}
			}

			@Override
			public void onHttpError(Throwable throwable, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException ex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				// Called when the request ends, so the progress shown above is always hidden, on
				// success and on error alike.
				XiPuUtil.cancelProgress();
			}

		});
	}

	/**
	 * Same flow as bindPhone, but it sends the trimmed real name and identity number.
	 */
	private void bindIdentity(String name, String identity_no) {

		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(name)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_name_empty"));
			return;
		}

		if (TextUtils.isEmpty(identity_no)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_identity_card_empty"));
			return;
		}
		XiPuUtil.showProgress(this, false, 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", ParamUtil.getAppID());
		params.put("platform", ParamUtil.getPlatform());
		params.put("accesstoken", ParamUtil.getAccesstoken());
		params.put("real_name", name.trim());
		params.put("identity_no", identity_no.trim());

		SOHttpConnection.post(this, new SORequestParams("https://api.sdkservice.example/v1/user/identity", params), new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				try {

					String[] array = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, array.toString(), ParamUtil.isDebug);
					if (array.length != 0) {
						// Index 2 holds a status code, and only "0" counts as success. Success
						// stores the new identity_status and continues the queue. Any other code
						// shows the message at index 0 and leaves the panel open.
						if ("0".equals(array[2])) {
							ParamUtil.setIdentityStatus(new XPJSONObject(array[1]).getStringDef("identity_status"));
							runDialog();
						}
						else {
							SOToastUtil.toastShow(LoginActivity.this, array[0]);
						}

					}

				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}
					else {
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();

				}
			}

			@Override
			public void onHttpError(Throwable throwable, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException ex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}

		});
	}

	/**
	 * Registers with a phone number and an SMS code. The account's password is never typed; it is
	 * generated below and then shown to the user only through the saved screenshot.
	 */
	private void register4Phone(final String phone, String code) {

		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_phone_empty"));
			return;
		}

		if (TextUtils.isEmpty(code)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_code_empty"));
			return;
		}

		// Registration is refused until the agreement box is ticked.
		if (!mXpCb_register_phone_agree_protocol.isChecked()) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
			return;
		}

		XiPuUtil.showProgress(this, false, 0);

		// creatRandomAccount returns a name and a password. Only the password (index 1) is used,
		// and the phone number becomes the username.
		final String password = SOStringUtil.creatRandomAccount(ParamUtil.getConfigModel().getRandname_prefix())[1];

		HashMap<String, String> params = ParamUtil.getCommonParams(this);
		params.put("app_id", ParamUtil.getAppID());
		params.put("verify_code", code);
		params.put("phone", phone.trim());
		params.put("password", password);

		SOHttpConnection.post(this, new SORequestParams("https://api.sdkservice.example/v1/user/phone_register", params), new SOCallBack.SOCommonCallBack<String>() {

			// Kept on the callback so the parsed user is still available after onSuccess has run.
			private UserModel userModel;

			@Override
			public void onSuccess(String result) {
				try {

					String[] array = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, array.toString(), ParamUtil.isDebug);
					if (array.length != 0) {
						XPJSONObject json = new XPJSONObject(array[1]);

						// 解析用户模型
						userModel = JSON.parseObject(json.getStringDef("userentity"), UserModel.class);
						// The server entity is completed with the local username and password and
						// marked as new. It then becomes the current user and is saved to the
						// account list.
						if (userModel != null) {
							userModel.setUsername(phone);
							userModel.setPassword(password);
							userModel.setNewUser(true);
							ParamUtil.setUserModel(userModel);
							ParamUtil.saveUserEntityList(LoginActivity.this);
						}

						// 解析球模型
						List<BallMenuModel> ballList = JSON.parseArray(json.getStringDef("center"), BallMenuModel.class);
						// The menu list is replaced only when the server sent at least one entry,
						// so an empty or missing "center" keeps the previous menu.
						if (ballList != null && ballList.size() > 0) {
							ParamUtil.setMenuModelList(ballList);
						}

						// 解析公告模型
						AnnouncementModel announcementModel = JSON.parseObject(json.getStringDef("notification"), AnnouncementModel.class);
						// May store null. userCallBack then queues no announcement step.
						ParamUtil.setAnnouncementModel(announcementModel);
						
						//设置实名认证相关字段
						ParamUtil.setNeedIdentity(json.getStringDef("need_identity"));
						// These flags are stored as strings and later compared with "1", so any
						// other value, including a missing field, counts as off.
						ParamUtil.setForceIdentity(json.getStringDef("force_identity"));
						ParamUtil.setIdentityStatus(json.getStringDef("identity_status"));
						ParamUtil.setNeedBind(json.getStringDef("needbind"));
						
						// 截图
						try {
							// A failed screenshot is logged and otherwise ignored, so the success
							// dialog still appears.
							XiPuUtil.screenCapture(LoginActivity.this, phone, password);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// The dialog cannot be cancelled, so its button is the only way forward.
						// That button starts the follow-up queue through userCallBack.
						XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
				        builder.setTitle("注册成功")
				               .setMessage("账号密码已保存至个人相册，请注意保管")
				               .setCancel(SOCommonUtil.S(LoginActivity.this, "xp_confirm"))
				               .setCancelable(false);
				        builder.setNegativeButton(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	userCallBack();
                                dialog.dismiss();
                            }
                        });
				        builder.create().show();
					}

				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString(), true);
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}
					else {
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();

				}
			}

			@Override
			public void onHttpError(Throwable throwable, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException ex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}

		});
	}

	/**
	 * Checks network, empty input and mobile-number format, in that order. The first failure shows
	 * a toast and sends nothing.
	 */
	private void sendVerifyCode(String phone) {

		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_phone_empty"));
			return;
		}

		if (!SOCheckUtil.isMobileNO(phone)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_phone_invalid"));
			return;
		}

		// The timer is built before the request but started only in onSuccess. A failed request
		// therefore leaves both buttons enabled and unchanged.
		sendTimer();
		XiPuUtil.showProgress(this, true, 0);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", ParamUtil.getAppID());
		params.put("platform", ParamUtil.getPlatform());
		params.put("phone", phone.trim());

		SOHttpConnection.post(this, new SORequestParams("https://api.sdkservice.example/v1/user/send_verifycode", params), new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				try {

					String[] array = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, array.toString(), ParamUtil.isDebug);
					if (array.length != 0) {
						// Starts the 60-second lockout and disables both send buttons. The
						// server's message at index 0 is shown as confirmation.
						timer.start();
						mXpTv_register_sendcode.setEnabled(false);
						mXpTv_bind_sendcode.setEnabled(false);
						SOToastUtil.toastShow(LoginActivity.this, array[0]);
					}

				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}
					else {
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();

				}
			}

			@Override
			public void onHttpError(Throwable throwable, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException ex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}

		});
	}

	private void sendTimer() {
		// Ticks once per second from the stored remaining time. Example: 59870 ms left gives 59870
		// / 1000 = 59, shown as "59秒后重发" on both buttons.
		timer = new CountDownTimer(millis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				millis = millisUntilFinished;
				String txt = (millisUntilFinished / 1000) + "秒后重发";
				mXpTv_register_sendcode.setText(txt);
				mXpTv_bind_sendcode.setText(txt);
			}

			@Override
			public void onFinish() {
				// Natural expiry restores both buttons just as a cancel does.
				timeClear();
			}
		};
	}

	/**
	 * Safe to call before any code was requested, because timer stays null until sendTimer runs.
	 */
	private void timeCancel() {
		if (timer == null) {
			return;
		}
		timer.cancel();
		timeClear();
	}

	/**
	 * Re-enables both send buttons, restores their label and resets the countdown length to the
	 * full 60 seconds.
	 */
	private void timeClear() {

		if (mXpTv_register_sendcode != null || mXpTv_bind_sendcode != null) {
			mXpTv_register_sendcode.setEnabled(true);
			mXpTv_bind_sendcode.setEnabled(true);
			mXpTv_register_sendcode.setText(SOCommonUtil.S(this, "xp_send_verify_code"));
			mXpTv_bind_sendcode.setText(SOCommonUtil.S(this, "xp_send_verify_code"));
		}
		millis = 60000;
	}

	/**
	 * Registers a typed or random account. The checks are network, name, password, then the
	 * agreement box, and each failure shows a toast and returns.
	 */
	private void register4Account(final String username, final String password) {

		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(username)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_register_username_empty"));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_password_empty"));
			return;
		}

		if (!mXpCb_register_account_agree_protocol.isChecked()) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
			return;
		}

		XiPuUtil.showProgress(this, false, 0);

		HashMap<String, String> params = ParamUtil.getCommonParams(this);
		params.put("app_id", ParamUtil.getAppID());
		params.put("username", username.trim());
		params.put("password", password);
		SOHttpConnection.post(this, new SORequestParams("https://api.sdkservice.example/v1/user/register", params), new SOCallBack.SOCommonCallBack<String>() {

			private UserModel userModel;

			@Override
			public void onSuccess(String result) {
				try {

					String[] array = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, array.toString(), ParamUtil.isDebug);
					if (array.length != 0) {
						XPJSONObject json = new XPJSONObject(array[1]);

						// 解析用户模型
						userModel = JSON.parseObject(json.getStringDef("userentity"), UserModel.class);
						// As in phone registration, the local credentials and the new-user mark
						// are attached before the user is made current and saved.
						if (userModel != null) {
							userModel.setUsername(username);
							userModel.setPassword(password);
							userModel.setNewUser(true);
							ParamUtil.setUserModel(userModel);
							ParamUtil.saveUserEntityList(LoginActivity.this);
						}

						// 解析球模型
						List<BallMenuModel> ballList = JSON.parseArray(json.getStringDef("center"), BallMenuModel.class);
						if (ballList != null && ballList.size() > 0) {
							ParamUtil.setMenuModelList(ballList);
						}

						// 解析公告模型
						AnnouncementModel announcementModel = JSON.parseObject(json.getStringDef("notification"), AnnouncementModel.class);
						ParamUtil.setAnnouncementModel(announcementModel);
						
						//设置实名认证相关字段
						ParamUtil.setNeedIdentity(json.getStringDef("need_identity"));
						ParamUtil.setForceIdentity(json.getStringDef("force_identity"));
						ParamUtil.setIdentityStatus(json.getStringDef("identity_status"));
						ParamUtil.setNeedBind(json.getStringDef("needbind"));
						
						// 截图
						try {
							XiPuUtil.screenCapture(LoginActivity.this, username, password);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// The confirm button starts the follow-up queue, so nothing further
						// happens until the user acknowledges that the credentials image was
						// saved.
						XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
				        builder.setTitle("注册成功")
				               .setMessage("账号密码已保存至个人相册，请注意保管")
				               .setCancel(SOCommonUtil.S(LoginActivity.this, "xp_confirm"))
				               .setCancelable(false);
				        builder.setNegativeButton(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	userCallBack();
                                dialog.dismiss();
                            }
                        });
				        builder.create().show();
					}

				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString(), true);
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}
					else {
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();

				}
			}

			@Override
			public void onHttpError(Throwable throwable, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException ex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}

		});
	}

	/**
	 * Checks the input locally before any network call. When "remember password" is off, it asks
	 * first instead of logging in straight away.
	 */
	private void login(final String username, final String password) {

		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(username)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_username_empty"));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_password_empty"));
			return;
		}

		if (!mXpCb_register_account_agree_protocol.isChecked()) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
			return;
		}

		// Positive button: ticks "remember" and closes, with no login yet, so the user has to tap
		// login again. Negative button: logs in right away without remembering.
		if (!mXpCb_login_remember_password.isChecked()) {
			XiPuDialog.Builder builder = new XiPuDialog.Builder(this);
	        builder.setMessage(SOCommonUtil.S(this, "xp_tip_remember_password"))
	               .setConfirm(SOCommonUtil.S(this, "xp_cancel_login"))
	               .setCancel(SOCommonUtil.S(this, "xp_goon_login"));
	        builder.setPositiveButton(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	mXpCb_login_remember_password.setChecked(true);
                    dialog.dismiss();
                }
            });
	        builder.setNegativeButton(new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	loginNetWork(username, password);
	                dialog.dismiss();
	            }
	        });
	        builder.create().show();
		}else{
			loginNetWork(username, password);
		}
	}

	/**
	 * Sends the trimmed username and the raw password. The follow-up queue starts from onFinished,
	 * once a user has been parsed.
	 */
	protected void loginNetWork(final String username, final String password) {
		XiPuUtil.showProgress(this, false, 0);

		HashMap<String, String> params = ParamUtil.getCommonParams(this);
		params.put("app_id", ParamUtil.getAppID());
		params.put("username", username.trim());
		params.put("password", password);

		SOHttpConnection.post(this, new SORequestParams("https://api.sdkservice.example/v1/user/login", params), new SOCallBack.SOCommonCallBack<String>() {

			private UserModel userModel;

			@Override
			public void onSuccess(String result) {
				try {

					String[] array = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, array.toString(), ParamUtil.isDebug);
					if (array.length != 0) {
						XPJSONObject json = new XPJSONObject(array[1]);

						// 解析用户模型
						userModel = JSON.parseObject(json.getStringDef("userentity"), UserModel.class);
						if (userModel != null) {
							userModel.setUsername(username);
							// The checkbox is read when the response arrives. Without "remember",
							// an empty password is saved, and selecting that account later fills
							// an empty field.
							userModel.setPassword(mXpCb_login_remember_password.isChecked() ? password : "");
							// Marked as not new, so loginCallBack sends is_newuser false and skips
							// the registration event.
							userModel.setNewUser(false);
							ParamUtil.setUserModel(userModel);
							ParamUtil.saveUserEntityList(LoginActivity.this);
						}

						// 解析球模型
						List<BallMenuModel> ballList = JSON.parseArray(json.getStringDef("center"), BallMenuModel.class);
						if (ballList != null && ballList.size() > 0) {
							ParamUtil.setMenuModelList(ballList);
						}

						// 解析公告模型
						AnnouncementModel announcementModel = JSON.parseObject(json.getStringDef("notification"), AnnouncementModel.class);
						ParamUtil.setAnnouncementModel(announcementModel);

						//并设置实名认证相关字段
						ParamUtil.setNeedIdentity(json.getStringDef("need_identity"));
						ParamUtil.setForceIdentity(json.getStringDef("force_identity"));
						ParamUtil.setIdentityStatus(json.getStringDef("identity_status"));
						ParamUtil.setNeedBind(json.getStringDef("needbind"));
					}

				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}
					else {
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();

				}
			}

			@Override
			public void onHttpError(Throwable throwable, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException ex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
				// userModel stays null after an error or an unparsable entity. In that case the
				// queue does not start and the user stays on the login form.
				if (userModel != null) {
					userCallBack();
				}
			}

		});
		
	}
	
	/**
	 * Queues the steps in a fixed order: real-name binding, then phone binding, then the
	 * announcement. It then starts the queue. With no current user nothing is queued and nothing
	 * runs.
	 */
	protected void userCallBack(){
		if (ParamUtil.getUserModel() != null) {
			
			if ("1".equals(ParamUtil.getNeedIdentity())) {
				dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_IDENTITY);
			}
			if ("1".equals(ParamUtil.getNeedBind())) {
				// Returns the saved time of the user's last "don't remind" choice, or 0 if there
				// is none.
				long lastTime = SPUtil.getNotRemindBindPhone(LoginActivity.this, ParamUtil.getUserModel().getUsername());
				// 距上次选择不再提醒满7天或从未选择时提示绑定手机
				if (Math.abs((System.currentTimeMillis() - lastTime)/(1000 * 3600 * 24)) >= 7 || lastTime == 0) {
					// Once the 7-day window has passed, the old choice is deleted, so the reminder
					// is offered again.
					SPUtil.removeNotRemindBindPhone(LoginActivity.this, ParamUtil.getUserModel().getUsername());
					dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_PHONE);
				}
			}
			
			if (ParamUtil.getAnnouncementModel() != null) {
				dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_ANNOUNCEMENT);
			}
			
			
			runDialog();
		}
	}



		/**
		 * Takes the first queued step and shows it. Each step must later call runDialog again, or
		 * loginCallBack, or the screen stays open, because the back key is ignored.
		 */
		private void runDialog(){
			
			if (dialogList.size() > 0) {
				XiPuConfigInfo.USERCALLBACK_TYPE type = dialogList.remove(0);
				switch (type) {
				case USERCALLBACK_BIND_IDENTITY:
					showDialogBindIdentity();
					break;
				case USERCALLBACK_BIND_PHONE:
					showDialogBindPhone();
					break;
				case USERCALLBACK_ANNOUNCEMENT:
					showAnnouncement();
					break;

				default:
					// Any type without a handler here ends the flow straight away.
					loginCallBack();
					break;
				}
			}
			else{
				loginCallBack();
			}
		}
		
		/**
		 * Hides the login panels. Then a text notice appears as a dialog, and image or HTML
		 * notices open in their own Activity for a result.
		 */
		private void showAnnouncement(){
			
			try {
				mXpLayout_login_root.setVisibility(View.GONE);
				AnnouncementModel model = ParamUtil.getAnnouncementModel();
				if (model != null) {
					String type = model.getType();
					String title = model.getTitle();
					String content = model.getContent();
					final String can_close= model.getCan_close();
					final String url = model.getUrl();

					// For a text notice, the button opens the url if one is set. The dialog closes
					// and login finishes only when can_close is "1"; otherwise it stays and the
					// user cannot go on.
					if ("txt".equals(type)) {
						XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
				        builder.setTitle(title)
				               .setMessage(content)
				               .setConfirm(SOCommonUtil.S(this, "xp_confirm"))
				               .setButtonState(XiPuDialog.BTN_STATE_CONFIRM)
				               .setCancelable(false);
				        builder.setPositiveButton(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	if (!TextUtils.isEmpty(url)) {
									Intent intent = new Intent();        
									intent.setAction("android.intent.action.VIEW");     
									Uri content_url = Uri.parse(url);   
									intent.setData(content_url);   
									startActivity(intent);
								}
                            	if ("1".equals(can_close)) {
									dialog.dismiss();
	                				// Goes straight to loginCallBack, not back to runDialog. This
	                				// works because userCallBack queues the announcement last.
	                				loginCallBack();
								}
                            }
                        });
				        builder.create().show();
						
					}
					else if ("img".equals(type)) {
						Intent intent = new Intent(LoginActivity.this, ImageNotifyActivity.class);
						intent.putExtra("announcement_model", model);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(intent, 14001);
					}
					else if ("html".equals(type)) {
						Intent intent = new Intent(LoginActivity.this, WebNotifyActivity.class);		
						intent.putExtra("announcement_model", model);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(intent, 14002);
					}
					else {
						// An unknown notice type is skipped, and login finishes.
						loginCallBack();
					}
				
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while showing the notice still completes login, so the user is not
				// left on a hidden screen.
				loginCallBack();
			}
			

		}
		

		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Both notice Activities resume the queue on return, whatever their result code. The
			// step is posted through the handler rather than run inside this callback.
			if(14001 == requestCode) {
	    		dialogHandler.sendEmptyMessage(12301);
	    	}else if(14002 == requestCode){
	    		dialogHandler.sendEmptyMessage(12301);
	    	}    	
		}
		
		/**
		 * Created with the default constructor during Activity construction, so it runs on the
		 * main thread's looper.
		 */
		private Handler dialogHandler = new Handler(){

	        public void handleMessage(Message msg) {
	        	
	            switch (msg.what) {
	            case 12301:
	            	runDialog();
	                break;
	            }
	        }

	    };
		
		private void showDialogBindPhone(){
			long lastTime = SPUtil.getNotRemindBindPhone(LoginActivity.this, ParamUtil.getUserModel().getUsername());
			// Repeats userCallBack's 7-day test. Example: 3 days since the last choice gives 3 < 7
			// with a non-zero time, so no panel is shown.
			if (Math.abs((System.currentTimeMillis() - lastTime)/(1000 * 3600 * 24)) < 7  && lastTime != 0) {
				return;
			}
			SPUtil.removeNotRemindBindPhone(LoginActivity.this, ParamUtil.getUserModel().getUsername());
			switchShowView(BINDPHONE_VIEW);
		}

		private void showDialogBindIdentity(){
			switchShowView(BINDIDENTITY_VIEW);
		}

		/**
		 * Builds the login result from the current user. With no user the map stays empty.
		 * Afterwards the callback is notified and the Activity finishes.
		 */
		protected void loginCallBack() {

			UserModel userModel = ParamUtil.getUserModel();

			HashMap<String, Object> map = new HashMap<String, Object>();
			if (userModel != null) {
				map.put("sign", userModel.getSign());
				map.put("openid", userModel.getOpenid());
				map.put("timestamp", userModel.getTimes());
				map.put("is_newuser", userModel.isNewUser());
				map.put("identity_status", ParamUtil.getIdentityStatus());
				
				// Registration is reported to the analytics library only for a newly registered
				// user, and only when ParamUtil enables it.
				if (ParamUtil.isUseJrtt() && userModel.isNewUser()) {
					
					//统计渠道
					EventUtils.setRegister("mobile", true);
				}
					
			}

			getCallback().loginSuccess(map);
			finish();
		}

		/**
		 * Takes the last element of the saved list and puts its name and password into the fields,
		 * with cursors at the end. Login is highlighted when any account exists, and register when
		 * none does.
		 */
		private void obtainLastUserInfo() {
			List<UserModel> list = ParamUtil.getUserModelList();
			if (list != null && list.size() > 0) {
				UserModel model = list.get(list.size() - 1);
				mXpEt_login_username.setText(model.getUsername());
				mXpEt_login_password.setText(model.getPassword());
				mXpEt_login_username.setSelection(mXpEt_login_username.getText().toString().length());
				mXpEt_login_password.setSelection(mXpEt_login_password.getText().toString().length());
				setHandleState(SELECTED_LOGIN);
			} else {
				setHandleState(SELECTED_REGISTER);
			}
		}

		/**
		 * Exactly one of the two buttons gets white text on a filled red background; the other
		 * gets red text on a red border. Example: SELECTED_LOGIN fills login and outlines
		 * register.
		 */
		private void setHandleState(int state) {

			int loginTextColor = SELECTED_LOGIN == state ? android.R.color.white : SOCommonUtil.getRes4Col(this, "xp_red");
			int loginBackgroundResId = SELECTED_LOGIN == state ? SOCommonUtil.getRes4Dra(this, "xp_bg_tv_red") : SOCommonUtil.getRes4Dra(this, "xp_bg_border_tv_red");

			int registerBackgroundResId = SELECTED_REGISTER == state ? SOCommonUtil.getRes4Dra(this, "xp_bg_tv_red") : SOCommonUtil.getRes4Dra(this, "xp_bg_border_tv_red");
			int registerTextColor = SELECTED_REGISTER == state ? android.R.color.white : SOCommonUtil.getRes4Col(this, "xp_red");

			mXpTv_login_now_login.setTextColor(getResources().getColor(loginTextColor));
			mXpTv_login_now_login.setBackgroundResource(loginBackgroundResId);
			mXpTv_login_onekey_register.setTextColor(getResources().getColor(registerTextColor));
			mXpTv_login_onekey_register.setBackgroundResource(registerBackgroundResId);
		}

		private void checkConfigData() {

			if (ParamUtil.getConfigModel() != null) {
				initUrlView();
				return;
			}
			XiPuUtil.showProgress(this, false, 0);
			ParamUtil.obtainConfig(this, checkConfigDataHandler);
		}
		
		/**
		 * On message 4005 it fills the config-driven views once a config exists. Otherwise it
		 * requests the config again, with no delay or limit, and the progress stays visible
		 * meanwhile.
		 */
		private Handler checkConfigDataHandler = new Handler(){

	        public void handleMessage(Message msg) {
	        	
	            switch (msg.what) {
	            case 4005:
	            	if(ParamUtil.getConfigModel() != null) {
	            		initUrlView();
	            		XiPuUtil.cancelProgress();
	            	}else{
	            		ParamUtil.obtainConfig(LoginActivity.this, checkConfigDataHandler);
	            	}
	                break;
	            }
	        }

	    };

		@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
		protected void initUrlView() {

			// runOnUiThread runs the block at once when called on the main thread and posts it
			// otherwise, so both callers can use it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					final ConfigModel model = ParamUtil.getConfigModel();
					if (model == null) {
						return;
					}
					// The help and suggestion buttons appear only when their url is non-empty, so
					// each stays hidden when the config has no url for it.
					if (!TextUtils.isEmpty(model.getHelp_url())) {
						mXpIb_login_title_help.setVisibility(View.VISIBLE);
						mXpIb_login_title_help.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								XiPuUtil.openUrl(LoginActivity.this, model.getHelp_url());
							}
						});
					}

					if (!TextUtils.isEmpty(model.getSuggest_url())) {
						mXpIb_login_title_newgame.setVisibility(View.VISIBLE);
						mXpIb_login_title_newgame.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								XiPuUtil.openUrl(LoginActivity.this, model.getSuggest_url());
							}
						});
					}

					// Replaces the listener set in initListener, so from here on "find password"
					// opens the url without the empty check.
					mXpTv_login_find_password.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							XiPuUtil.openUrl(LoginActivity.this, model.getPassword_url());
						}
					});
					mXpTv_register_account_agree_protocol2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							XiPuUtil.openUrl(LoginActivity.this, model.getAgreement_url());
						}
					});
					mXpTv_register_phone_agree_protocol2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							XiPuUtil.openUrl(LoginActivity.this, model.getAgreement_url());
						}
					});

					// Broadcast notices come as a JSON array. If there are none, the horn icon
					// stays hidden and no marquee is added.
					List<NoticeEntity> list = JSON.parseArray(model.getBroadcast(), NoticeEntity.class);
					if (list == null || list.size() == 0) {
						return;
					}

					mXpIv_login_horn.setVisibility(View.VISIBLE);

					MarqueeView marqueeView = new MarqueeView(LoginActivity.this);
					marqueeView.setAnimDuration(500);
					marqueeView.setInterval(2000);
					marqueeView.setTextColor(SOCommonUtil.getRes4Col(LoginActivity.this, "xp_black_font"));
					// The marquee fills the notice area to the right of the horn icon, centred
					// vertically, with a 4 dp gap.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.RIGHT_OF, SOCommonUtil.getRes4Id(LoginActivity.this, "xp_iv_login_horn"));
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.leftMargin = SODensityUtil.dip2px(LoginActivity.this, 4);

					marqueeView.setLayoutParams(params);
					mXpLayout_login_notice.addView(marqueeView);
					// Every notice is passed to the marquee. Notices with a url also get a handler
					// that opens it through an ACTION_VIEW intent.
					for (int i = 0; i < list.size(); i++) {
						final NoticeEntity noticeEntity = list.get(i);
						marqueeView.startWithText(noticeEntity.getTitle());
						if (!TextUtils.isEmpty(noticeEntity.getUrl())) {
							marqueeView.startWithTextListener(noticeEntity.getTitle(), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(noticeEntity.getUrl());
									intent.setData(content_url);
									startActivity(intent);
								}
							});
						}
					}

				}
			});
		}

		@SuppressLint("NewApi")
		private void switchShowView(int screen) {

			// MAIN_VIEW hides only the two registration panels. The bind panels are reached only
			// after login, when this branch is no longer used.
			if (MAIN_VIEW == screen) {
				this.mXpLayout_login_register_phone.setVisibility(View.GONE);
				this.mXpLayout_login_register_account.setVisibility(View.GONE);
				mXpLayout_login_main.setVisibility(View.VISIBLE);
				mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_login"));

			}
			else if (REGISTERACCOUNT_VIEW == screen) {

				// Each time the panel opens, the password starts visible with the open-eye icon,
				// in step with isShowPwd_Register.
				isShowPwd_Register = true;
				mXpIb_register_showpwd.setImageResource(mXpRes_eye_open);
				mXpEt_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				mXpLayout_login_main.setVisibility(View.GONE);
				mXpLayout_login_register_phone.setVisibility(View.GONE);
				mXpLayout_login_register_account.setVisibility(View.VISIBLE);
				mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_register_account"));

				// Random credentials are filled in only when use_randname is "1" and no account is
				// saved yet. The prefix falls back to "k" when the config gives an empty one.
				if("1".equals(ParamUtil.getConfigModel().getUse_randname()) && ParamUtil.getUserModelList().size() == 0) {
					String prefix = ParamUtil.getConfigModel().getRandname_prefix();
					String[] array = SOStringUtil.creatRandomAccount(TextUtils.isEmpty(prefix) ? "k" : prefix);
					mXpEt_register_account.setText(array[0]);
					mXpEt_register_password.setText(array[1]);
				}else{
					mXpEt_register_account.setText("");
					mXpEt_register_password.setText("");
				}

			}
			else if (REGISTERPHONE_VIEW == screen) {
				mXpLayout_login_main.setVisibility(View.GONE);
				mXpLayout_login_register_account.setVisibility(View.GONE);
				mXpLayout_login_register_phone.setVisibility(View.VISIBLE);
				mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_register_phone"));

				// Clears both fields each time the phone panel opens.
				mXpEt_register_phone.setText("");
				mXpEt_register_code.setText("");

			}
			else if(BINDIDENTITY_VIEW == screen){
				mXpLayout_login_main.setVisibility(View.GONE);
				mXpLayout_login_register_account.setVisibility(View.GONE);
				mXpLayout_login_register_phone.setVisibility(View.GONE);
				mXpLayout_login_bind_phone.setVisibility(View.GONE);
				mXpLayout_login_bind_identity.setVisibility(View.VISIBLE);
				
				//1强制实名验证，隐藏暂不认证按钮
				if ("1".equals(ParamUtil.getForceIdentity())) {
					mXpTv_bind_identity_cancel.setVisibility(View.GONE);
					ViewGroup.LayoutParams params=mXpTv_bind_identity_confirm.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					mXpTv_bind_identity_confirm.setLayoutParams(params);
				}
				
				mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_bind_identity"));
			}
			else if(BINDPHONE_VIEW == screen){
				// Hides every other panel, so coming here from the identity panel replaces it.
				mXpLayout_login_main.setVisibility(View.GONE);
				mXpLayout_login_register_account.setVisibility(View.GONE);
				mXpLayout_login_register_phone.setVisibility(View.GONE);
				mXpLayout_login_bind_identity.setVisibility(View.GONE);
				mXpLayout_login_bind_phone.setVisibility(View.VISIBLE);
				mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_bind_phone"));
			}

		}

		/**
		 * Fetches the panel containers. Their visibility is what switchShowView changes.
		 */
		private void initLayoutView() {
			mXpLayout_login_root = (RelativeLayout) backViewByName("xp_layout_login_root");
			mXpLayout_login_title = (RelativeLayout) backViewByName("xp_layout_login_title");
			mXpLayout_login_main = (RelativeLayout) backViewByName("xp_layout_login_main");
			mXpLayout_login_register_account = (RelativeLayout) backViewByName("xp_layout_login_register_account");
			mXpLayout_login_register_phone = (RelativeLayout) backViewByName("xp_layout_login_register_phone");
			mXpLayout_login_bind_phone = (RelativeLayout) backViewByName("xp_layout_login_bind_phone");
			mXpLayout_login_bind_identity = (RelativeLayout) backViewByName("xp_layout_login_bind_identity");
		}

		private void initTitleView() {
			mXpTv_login_title_name = (TextView) backViewByName("xp_tv_login_title_name");
			mXpIb_login_title_help = (ImageButton) backViewByName("xp_ib_login_title_help");
			mXpIb_login_title_newgame = (ImageButton) backViewByName("xp_ib_login_title_newgame");
		}

		private void initMainView() {
			mXpIb_login_userlist = (ImageButton) backViewByName("xp_ib_login_userlist");
			mXpEt_login_username = (EditText) backViewByName("xp_et_login_username");
			mXpIb_login_showpwd = (ImageButton) backViewByName("xp_ib_login_showpwd");
			mXpEt_login_password = (EditText) backViewByName("xp_et_login_password");

			mXpCb_login_remember_password = (CheckBox) backViewByName("xp_cb_login_remember_password");
			mXpTv_login_remember_password = (TextView) backViewByName("xp_tv_login_remember_password");
			mXpTv_login_find_password = (TextView) backViewByName("xp_tv_login_find_password");
			mXpTv_login_now_login = (TextView) backViewByName("xp_tv_login_now_login");
			mXpTv_login_onekey_register = (TextView) backViewByName("xp_tv_login_onekey_register");

			mXpLayout_login_notice = (RelativeLayout) backViewByName("xp_layout_login_notice");
			mXpIv_login_horn = (ImageView) backViewByName("xp_iv_login_horn");

			mXpLv_login_userlist = (ListView) backViewByName("xp_lv_login_userlist");
		}

		private void initRegisterAccountView() {

			mXpEt_register_account = (EditText) backViewByName("xp_et_register_account");
			mXpIb_register_showpwd = (ImageButton) backViewByName("xp_ib_register_showpwd");
			mXpEt_register_password = (EditText) backViewByName("xp_et_register_password");
			mXpCb_register_account_agree_protocol = (CheckBox) backViewByName("xp_cb_register_account_agree_protocol");
			mXpTv_register_account_agree_protocol1 = (TextView) backViewByName("xp_tv_register_account_agree_protocol1");
			mXpTv_register_account_agree_protocol2 = (TextView) backViewByName("xp_tv_register_account_agree_protocol2");

			mXpTv_register_account_register = (TextView) backViewByName("xp_tv_register_account_register");
			mXpTv_register_account_have_account = (TextView) backViewByName("xp_tv_register_account_have_account");
			mXpTv_register_account_phone_register = (TextView) backViewByName("xp_tv_register_account_phone_register");

		}

		private void initRegisterPhoneView() {
			mXpEt_register_phone = (EditText) backViewByName("xp_et_register_phone");
			mXpTv_register_sendcode = (TextView) backViewByName("xp_tv_register_sendcode");
			mXpEt_register_code = (EditText) backViewByName("xp_et_register_code");
			mXpCb_register_phone_agree_protocol = (CheckBox) backViewByName("xp_cb_register_phone_agree_protocol");
			mXpTv_register_phone_agree_protocol1 = (TextView) backViewByName("xp_tv_register_phone_agree_protocol1");
			mXpTv_register_phone_agree_protocol2 = (TextView) backViewByName("xp_tv_register_phone_agree_protocol2");
			mXpTv_register_phone_register = (TextView) backViewByName("xp_tv_register_phone_register");
			mXpTv_register_phone_have_account = (TextView) backViewByName("xp_tv_register_phone_have_account");
			mXpTv_register_phone_account_register = (TextView) backViewByName("xp_tv_register_phone_account_register");
		}
		
		private void initBindPhoneView() {
			mXpEt_bind_phone = (EditText) backViewByName("xp_et_bind_phone");

			mXpTv_bind_sendcode = (TextView) backViewByName("xp_tv_bind_sendcode");
			mXpEt_bind_code = (EditText) backViewByName("xp_et_bind_code");

			
			mXpCb_bind_phone_remind = (CheckBox) backViewByName("xp_cb_bind_phone_remind");
			mXpTv_bind_phone_remind = (TextView) backViewByName("xp_tv_bind_phone_remind");
			mXpTv_bind_phone_confirm = (TextView) backViewByName("xp_tv_bind_phone_confirm");
			mXpTv_bind_phone_jump = (TextView) backViewByName("xp_tv_bind_phone_jump");
		}
		
		private void initBindIdentityView() {
			mXpEt_bind_identity_name = (EditText) backViewByName("xp_et_bind_identity_name");
			mXpEt_bind_identity_card = (EditText) backViewByName("xp_et_bind_identity_card");
			mXpTv_bind_identity_confirm = (TextView) backViewByName("xp_tv_bind_identity_confirm");
			mXpTv_bind_identity_cancel = (TextView) backViewByName("xp_tv_bind_identity_cancel");
		}

		/**
		 * Resolves the drawable ids once, so the click handlers can change icons without looking
		 * them up again.
		 */
		private void initRes() {

			mXpRes_arrow_up = SOCommonUtil.getRes4Dra(this, "xp_login_user_arrow_up");
			mXpRes_arrow_down = SOCommonUtil.getRes4Dra(this, "xp_login_user_arrow_down");
			mXpRes_eye_close = SOCommonUtil.getRes4Dra(this, "xp_login_user_eye_close");
			mXpRes_eye_open = SOCommonUtil.getRes4Dra(this, "xp_login_user_eye_open");

			mXpRes_checkbox_empty = SOCommonUtil.getRes4Dra(this, "xp_checkbox_empty");
			mXpRes_checkbox_select = SOCommonUtil.getRes4Dra(this, "xp_checkbox_select");
		}

}
