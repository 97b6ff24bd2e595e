/*
 * Implements the core of the game SDK: initialization, login, payment, role reporting, a floating
 * menu ball and anti-addiction prompts. init() stores the activity and callback, fixes the
 * orientation and asks NetworkUtil for an upgrade check. Only when upgradeHandler receives 4003
 * does nextInit() fetch config, queue device activation and start two background threads. Role and
 * activation reports go into a static request queue that one thread drains with growing retry
 * delays. The other thread posts heartbeats whose replies feed the anti-addiction handler, while
 * lifecycle callbacks toggle the active flag that gates those heartbeats.
 */
package com.valtavo.msdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.custom.view.HintRadioButton;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UpgradeModel;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.AsyncImageLoader;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Abstract base holding SDK state; most login, role and config data lives in ParamUtil, and the
 * fields here mirror or extend it. Its Handlers use the no-argument constructor, which binds each
 * to the Looper of the constructing thread, so instances must be created on a thread that has a
 * Looper, such as the main thread.
 */
abstract class BXiPuSDK implements IXiPuSDK {
    /**
     * Public int position codes from 100 to 105; showBallMenu() takes an int position and forwards
     * it unchanged to MenuBallImageView.
     */
    public static final int LEFT_TOP = 100;
    public static final int LEFT_CENTER = 101;
    public static final int LEFT_BOTTOM = 102;
    public static final int RIGHT_TOP = 103;
    public static final int RIGHT_CENTER = 104;
    public static final int RIGHT_BOTTOM = 105;

    public static final int WX_PAY = 90094001;
    /**
     * Preference file name and key prefix for the per-openid flag that records whether the Jrtt
     * purchase event has already been sent.
     */
    private static final String SP_JRTT = "sp_jrtt";
    private static final String SP_PAYINFO = "payinfo_openid";

    private Activity mActivity;
    private XiPuSDKCallback mCallback;
    private String mUpgradeTitle;
    private String mUpgradeDescription;
    private String mUpgradeDownloadUrl;
    /**
     * Mirrors the role stored in ParamUtil; the getter below reads ParamUtil, so the ParamUtil
     * copy is what the heartbeat thread sees.
     */
    private RoleModel mLoginRoleEntity;
    /**
     * Mirrors ParamUtil's active flag, which heartbeatHandler sets to true on 4006 and to false on
     * 4007.
     */
    private boolean mIsActivate;
    /**
     * Tags stored in each RequestModel; the queue worker compares the tag with "activate" to
     * decide whether to parse the reply body.
     */
    private String TAG_ACTIVATE = "activate";
    private String TAG_CREATEROLE = "createrole";
    private String TAG_LOGINROLE = "loginrole";
    private String TAG_UPGRADEROLE = "upgraderole";
    /**
     * Static thread references kept so onDestroy() can stop the threads; each nextInit() run
     * replaces them with new threads.
     */
    private static volatile Thread mSendHeartbeatThread;
    private static volatile Thread mRunRequestThread;
    /**
     * Shared FIFO of pending report requests. SDK methods append to it, and the worker thread
     * always sends index 0, removing it on HTTP 200 or moving it to the tail on other status
     * codes. It is synchronized, since the game's thread appends while the worker removes.
     */
    private static List<RequestModel> mRequestEntityList = Collections.synchronizedList(new ArrayList<RequestModel>());
    /**
     * At most one floating ball exists across the app; showBallMenu() removes any existing one
     * before building another, and hideBallMenu() nulls it once the ball is removed.
     */
    private static MenuBallImageView mBallIV;
    /**
     * Number of menu items still showing a badge; it starts from 0 for each new menu, rises while
     * items with badge 1 are built and drops when such an item is first clicked, and every new value
     * is pushed to the ball.
     */
    private int badgeCount = 0;

    /**
     * Reads ParamUtil rather than mLoginRoleEntity, so a role set elsewhere through ParamUtil is
     * visible here too.
     */
    public RoleModel getLoginRoleEntity() {
        return ParamUtil.getLoginRoleEntity();
    }

    public void setLoginRoleEntity(RoleModel loginRoleEntity) {
        this.mLoginRoleEntity = loginRoleEntity;
        ParamUtil.setLoginRoleEntity(loginRoleEntity);
    }

    /**
     * The heartbeat thread sends only while this flag is true and a login role exists.
     */
    public boolean isIsActivate() {
        return ParamUtil.isActivate();
    }

    public void setIsActivate(boolean isActivate) {
        this.mIsActivate = isActivate;
        ParamUtil.setIsActivate(isActivate);
    }

    @Override
    public synchronized void init(Activity activity, XiPuSDKCallback callback) {
        Log.e("XiPuSDK_TAG", "init()");
        // Shows a long toast when the fixed API base string contains "test".
        if ("https://api.sdkhost.example/v1/".contains("test")) {
            Toast.makeText(activity, "测试环境", Toast.LENGTH_LONG).show();
        }
        if (mActivity == null && mCallback == null) {
            mActivity = activity;
            mCallback = callback;
            // Must come after the mActivity assignment, since setRequestedOrientation() calls
            // mActivity directly.
            setRequestedOrientation();
            XiPuUtil.init(mActivity);
            ParamUtil.loadUserList(mActivity);
            upgrade();
        } else {
            Log.e("XiPuSDK_TAG", "is already init");
        }
    }

    /**
     * Runs on upgradeHandler's thread once no upgrade is pending. Activation is queued before the
     * worker thread starts; the queue is static, so the worker picks up that entry on its first
     * pass.
     */
    private void nextInit() {
        Log.e("XiPuSDK_TAG", "nextInit()");
        ParamUtil.obtainConfig(mActivity, null);
        activate(mActivity);
        runRequestThread(mActivity);
        sendHeartbeat();
    }

    @Override
    public synchronized void welcome(Activity activity, int orientation) {
        Log.e("XiPuSDK_TAG", "welcome()");
        ParamUtil.setScreenType(orientation);
        SOLogUtil.d("XiPuSDK_TAG", "welcome() " + orientation, false);
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
    }

    @Override
    public synchronized void login(Activity activity) {
        Log.e("XiPuSDK_TAG", "login()");
        if (ParamUtil.getUserModel() != null) {
            ParamUtil.setUserModel(null);
            hideBallMenu();
        }
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    public synchronized void pay(Activity activity, RoleModel roleEntity, int price, String cpPrivate) {
        Log.e("XiPuSDK_TAG", "pay()");
        if (ParamUtil.isUseJrtt()) {
            sendJrttPayInfo(activity);
        }
        // A missing user, a missing role or a non-positive price returns silently, except in debug
        // builds, where a toast explains it.
        if (ParamUtil.getUserModel() == null || roleEntity == null || price <= 0) {
            if (ParamUtil.isDebug) {
                SOToastUtil.toastShowLong(activity, "pay() parameter is not complete");
                return;
            }
            return;
        } else {
            // verifyRole() returns true when a required field is empty, so true here means the
            // role is rejected, with a toast in every build.
            if (verifyRole(roleEntity)) {
                if (ParamUtil.isDebug) {
                    Log.e("XiPuSDK_TAG", "role data:" + roleEntity.toString());
                }
                SOToastUtil.toastShowLong(activity, "pay() RoleEntity parameter is not complete");
                return;
            }
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("role_model", roleEntity);
            intent.putExtra("amount", price + "");
            intent.putExtra("cp_callback", cpPrivate);
            intent.putExtra("url", ParamUtil.getConfigModel().getPay_url());
            activity.startActivity(intent);
        }
    }

    @Override
    public synchronized void thirdInit() {
    }

    @Override
    public synchronized XiPuSDKCallback getCallback() {
        return mCallback;
    }

    /*
    * 首次请求失败 时间间隔15秒
    * 第二次请求失败 时间间隔30秒
    * 第三次请求失败 时间间隔，1分钟
    * 第四次请求失败 时间间隔，5分钟
    * 第五次请求失败 时间间隔，30分钟
    * 第六次请求失败 时间间隔，2小时
    * 实现“退避算法”
    * */


    synchronized void runRequestThread(final Activity activity) {
        // Starts the worker that drains mRequestEntityList until onDestroy(). Each pass waits for
        // a network, then for a non-empty queue, then inspects the head entry. Count 0 is sent at
        // once. Counts 1 to 6 are resent only after at least 15 s, 30 s, 1 min, 5 min, 30 min or 2
        // h have passed since the entry's stored time. For example, an entry stored at time t that
        // failed once is retried when now − t ≥ 15000 ms. After its seventh attempt it is dropped.
        Log.e("XiPuSDK_TAG", "runRequestThread()");
        mRunRequestThread = new Thread(new Runnable() {
            // Kept as a field of the runnable so the finally block in sendRequest() can disconnect
            // the connection opened inside its try block.
            HttpsURLConnection conn = null;

            @Override
            public void run() {
                while (mRunRequestThread == Thread.currentThread()) {
                    judgeNetwork(activity);
                    judgeHasList();
                    if (mRunRequestThread != Thread.currentThread()) {
                        return;
                    }
                    // Only the head is examined; entries behind it wait until it is sent or moved
                    // to the tail.
                    RequestModel temp = mRequestEntityList.get(0);
                    long currentTime = System.currentTimeMillis();
                    // Delays are measured from the time given when the entry was created, since
                    // only its count changes after each attempt.
                    if (temp.getCount() == 0) {
                        SOLogUtil.i("XiPuSDK_TAG", "0", ParamUtil.isDebug);
                        sendRequest(activity, temp);
                    } else if (Math.abs(temp.getTimes() - currentTime) >= 15000L
                            && temp.getCount() == 1) {
                        SOLogUtil.i("XiPuSDK_TAG", "1", ParamUtil.isDebug);
                        sendRequest(activity, temp);
                    } else if (Math.abs(temp.getTimes() - currentTime) >= 30000L
                            && temp.getCount() == 2) {
                        SOLogUtil.i("XiPuSDK_TAG", "2", ParamUtil.isDebug);
                        sendRequest(activity, temp);
                    } else if (Math.abs(temp.getTimes() - currentTime) >= 60000L
                            && temp.getCount() == 3) {
                        SOLogUtil.i("XiPuSDK_TAG", "3", ParamUtil.isDebug);
                        sendRequest(activity, temp);
                    } else if (Math.abs(temp.getTimes() - currentTime) >= 300000L
                            && temp.getCount() == 4) {
                        SOLogUtil.i("XiPuSDK_TAG", "4", ParamUtil.isDebug);
                        sendRequest(activity, temp);
                    } else if (Math.abs(temp.getTimes() - currentTime) >= 1800000L
                            && temp.getCount() == 5) {
                        SOLogUtil.i("XiPuSDK_TAG", "5", ParamUtil.isDebug);
                        sendRequest(activity, temp);
                    } else if (Math.abs(temp.getTimes() - currentTime) >= 7200000L
                            && temp.getCount() == 6) {
                        SOLogUtil.i("XiPuSDK_TAG", "6", ParamUtil.isDebug);
                        sendRequest(activity, temp);
                    } else if (temp.getCount() > 6) {
                        mRequestEntityList.remove(0);
                    }
                }
            }

            // Polls once per second until something is queued or onDestroy() has let go of this
            // worker.
            private void judgeHasList() {
                while (mRequestEntityList.isEmpty() && mRunRequestThread == Thread.currentThread()) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Polls network availability once per second, so all sending stops while the device is
            // offline.
            private void judgeNetwork(Activity activity) {
                while (!SONetworkUtil.isNetworkAvailable(activity) && mRunRequestThread == Thread.currentThread()) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // POSTs the entry's params as the body, with 8 s connect and read timeouts. For the
            // activation tag, a 200 reply is read as UTF-8 and split by SOJsonMapper.fromJson. The
            // device is marked activated when strings[2] passes the "0" check, and the channel
            // from strings[1] is saved. Other status codes rotate the entry to the tail, and an
            // exception leaves it at the head.
            private void sendRequest(final Activity activity, RequestModel temp) {
                SORequestParams params = new SORequestParams(temp.getUrl(), temp.getParams());
                InputStream is = null;
                try {
                    URL url = new URL(params.getUrl());
                    conn = (HttpsURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    if (params.getParamsStr() != null) {
                        OutputStream out = conn.getOutputStream();
                        out.write(params.getParamsStr().getBytes());
                        out.flush();
                        out.close();
                    }
                    int responseCode = conn.getResponseCode();
                    if (200 == responseCode) {
                        Log.e("XiPuSDK_TAG", "" + temp.getTag() + "send success");
                        String response;
                        // Only the activation reply carries data used here; other tags are removed
                        // without their body being read.
                        if (TAG_ACTIVATE.equals(temp.getTag())) {
                            is = conn.getInputStream();
                            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                            StringBuffer sb = new StringBuffer();
                            String s = null;
                            while ((s = bufferReader.readLine()) != null) {
                                sb.append(s);
                            }
                            is.close();
                            response = sb.toString();
                            String[] strings = SOJsonMapper.fromJson(response);

                            if ("0".endsWith(strings[2])) {
                                SPUtil.setActivate(activity);
                            }
                            JSONObject object = new JSONObject(strings[1]);
                            ParamUtil.setChannel(activity, object.getString("channel"));
                        }
                        mRequestEntityList.remove(0);
                    } else {
                        // A non-200 reply moves the entry to the tail, so other queued requests
                        // get a turn before it is retried.
                        mRequestEntityList.remove(0);
                        mRequestEntityList.add(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Incremented in finally, so an exception also advances the entry to its next,
                    // longer backoff step.
                    temp.setCount(temp.getCount() + 1);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        mRunRequestThread.start();
    }

    @Override
    public synchronized void activate(Activity activity) {
        Log.e("XiPuSDK_TAG", "activate()");
        if (SPUtil.isActivate(activity)) {
            return;
        } else {
            if (!SONetworkUtil.isNetworkAvailable(activity)) {
                SOToastUtil.toastShow(activity, SOCommonUtil.S(activity, "xp_tip_network"));
            } else {
                HashMap<String, String> params = ParamUtil.getCommonParams(activity);
                params.put("app_id", ParamUtil.getAppID());
                RequestModel temp = new RequestModel(
                        "https://api.sdkhost.example/v1/device/activate", params, TAG_ACTIVATE,
                        System.currentTimeMillis(), 0);
                mRequestEntityList.add(temp);
            }
        }
    }

    @Override
    public synchronized void createRole(Activity activity, RoleModel roleEntity) {
        Log.e("XiPuSDK_TAG", "createRole()");
        if (ParamUtil.getUserModel() == null) {
            SOToastUtil.toastShow(activity, SOCommonUtil.S(activity, "xp_tip_user_not_login"));
            return;
        }
        if (verifyRole(roleEntity)) {
            if (ParamUtil.isDebug) {
                Log.e("XiPuSDK_TAG", "role data:" + roleEntity.toString());
            }
            SOToastUtil.toastShowLong(activity, "createRole() RoleEntity parameter is not complete");
            return;
        }
        // The signature is stored here, before queuing, so a repeat call is dropped even while the
        // first request is still pending.
        if (verificationOrSet(activity, "createRole", roleEntity)) {
            return;
        }
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        params.put("accesstoken", ParamUtil.getAccesstoken());
        params.put("server_id", roleEntity.getServerid());
        params.put("server_name", roleEntity.getServername());
        params.put("role_id", roleEntity.getRoleid());
        params.put("role_name", roleEntity.getRolename());
        params.put("role_level", roleEntity.getRolelevel());
        params.put("vip_level", roleEntity.getViplevel());
        params.put("remainder", roleEntity.getRemainder());
        RequestModel temp = new RequestModel(
                "https://api.sdkhost.example/v1/user/create_role", params, TAG_CREATEROLE,
                System.currentTimeMillis(), 0);
        mRequestEntityList.add(temp);
    }

    /**
     * Builds a signature of the form tag:serverid:roleid:level, e.g. "upgradeRole:s1:1001:20", and
     * returns true if SPUtil already holds it; otherwise it stores the signature and returns
     * false. Because the level is part of the key, each new level is reported once per tag.
     */
    private Boolean verificationOrSet(Activity activity, String tag, RoleModel roleEntity) {
        String roleSign = tag + ":" + roleEntity.getServerid() + ":" + roleEntity.getRoleid() + ":"
                + roleEntity.getRolelevel();
        if (SPUtil.isRoleExist(activity, roleSign)) {
            return true;
        }
        SPUtil.setRoleExist(activity, roleSign);
        return false;
    }

    /**
     * Returns true when any of server id, server name, role id, role name or role level is empty;
     * vip level and remainder are not checked.
     */
    private boolean verifyRole(RoleModel roleEntity) {
        if (TextUtils.isEmpty(roleEntity.getServerid()) || TextUtils.isEmpty(roleEntity.getServername())
                || TextUtils.isEmpty(roleEntity.getRoleid()) || TextUtils.isEmpty(roleEntity.getRolename())
                || TextUtils.isEmpty(roleEntity.getRolelevel())) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void loginRole(Activity activity, RoleModel roleEntity) {
        Log.e("XiPuSDK_TAG", "loginRole()");
        if (ParamUtil.getUserModel() == null) {
            SOToastUtil.toastShow(activity, SOCommonUtil.S(activity, "xp_tip_user_not_login"));
            return;
        }
        if (verifyRole(roleEntity)) {
            if (ParamUtil.isDebug) {
                Log.e("XiPuSDK_TAG", "role data:" + roleEntity.toString());
            }
            SOToastUtil.toastShowLong(activity, "loginRole() RoleEntity parameter is not complete");
            return;
        }
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        params.put("accesstoken", ParamUtil.getAccesstoken());
        params.put("server_id", roleEntity.getServerid());
        params.put("server_name", roleEntity.getServername());
        params.put("role_id", roleEntity.getRoleid());
        params.put("role_name", roleEntity.getRolename());
        params.put("role_level", roleEntity.getRolelevel());
        params.put("vip_level", roleEntity.getViplevel());
        params.put("remainder", roleEntity.getRemainder());
        RequestModel temp = new RequestModel(
                "https://api.sdkhost.example/v1/user/role_login", params, TAG_LOGINROLE,
                System.currentTimeMillis(), 0);
        mRequestEntityList.add(temp);
        setLoginRoleEntity(roleEntity);
        heartbeatHandler.sendEmptyMessage(4006);
    }

    /**
     * Runs a thread until onDestroy(). A heartbeat is sent only while the active flag is true
     * (set by onResume() or loginRole(), cleared by onPause()), a login role exists and the
     * config has been fetched. A 200 reply may mark activation, stores an anti-addiction model
     * built from the data object and posts 4009 to act on it.
     */
    private synchronized void sendHeartbeat() {
        mSendHeartbeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mSendHeartbeatThread == Thread.currentThread()) {
                    ConfigModel config = ParamUtil.getConfigModel();
                    if (isIsActivate() && getLoginRoleEntity() != null && config != null) {
                        Log.e("XiPuSDK_TAG", "sendHeartbeat() sending");
                        HashMap<String, String> params = ParamUtil.getCommonParams(mActivity);
                        params.put("app_id", ParamUtil.getAppID());
                        params.put("accesstoken", ParamUtil.getAccesstoken());
                        params.put("server_id", getLoginRoleEntity().getServerid());
                        params.put("server_name", getLoginRoleEntity().getServername());
                        params.put("role_id", getLoginRoleEntity().getRoleid());
                        params.put("role_name", getLoginRoleEntity().getRolename());
                        // Heartbeats bypass the queue and are never retried.
                        SORequestParams sorParams = new SORequestParams(config.getHeartbeat_url(), params);
                        InputStream is = null;
                        HttpsURLConnection conn = null;
                        try {
                            URL url = new URL(sorParams.getUrl());
                            conn = (HttpsURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setUseCaches(false);
                            conn.setDoOutput(true);
                            conn.setConnectTimeout(8000);
                            conn.setReadTimeout(8000);
                            if (sorParams.getParamsStr() != null) {
                                OutputStream out = conn.getOutputStream();
                                out.write(sorParams.getParamsStr().getBytes());
                                out.flush();
                                out.close();
                            }
                            int responseCode = conn.getResponseCode();
                            String response;
                            if (200 == responseCode) {
                                is = conn.getInputStream();
                                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                                StringBuffer sb = new StringBuffer();
                                String s = null;
                                while ((s = bufferReader.readLine()) != null) {
                                    sb.append(s);
                                }
                                is.close();
                                response = sb.toString();
                                String[] strings = SOJsonMapper.fromJson(response);

                                if ("0".endsWith(strings[2])) {
                                    SPUtil.setActivate(mActivity);
                                }
                                XPJSONObject object = new XPJSONObject(strings[1]);
                                // is_quit is read with getInt, while alert_text and hour use
                                // getStringDef; the model is stored in ParamUtil for
                                // antiAddictionHandler to read.
                                ParamUtil.setAntiAddictionModel(new AntiAddictionModel(object.getStringDef("alert_text"),
                                        object.getInt("is_quit"), object.getStringDef("hour")));
                                antiAddictionHandler.sendEmptyMessage(4009);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }

                    } else {
                        Log.e("XiPuSDK_TAG", "sendHeartbeat() not send");
                    }
                    // Without a config or a role, the thread sleeps 60 s; otherwise it sleeps the
                    // config status interval in seconds, e.g. 30 gives 30000 ms. If that block
                    // throws, the thread sleeps 600000 ms (10 min) instead.
                    try {
                        if (config == null || getLoginRoleEntity() == null) {
                            Thread.sleep(60000L);
                        } else {
                            Thread.sleep(config.getStatusInterval() * 1000);
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(600000L);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
        mSendHeartbeatThread.start();
    }

    @Override
    public synchronized void upgradeRole(Activity activity, RoleModel roleEntity) {
        Log.e("XiPuSDK_TAG", "upgradeRole()");
        if (ParamUtil.getUserModel() == null) {
            SOToastUtil.toastShow(activity, SOCommonUtil.S(activity, "xp_tip_user_not_login"));
            return;
        }
        if (verifyRole(roleEntity)) {
            if (ParamUtil.isDebug) {
                Log.e("XiPuSDK_TAG", "role data:" + roleEntity.toString());
            }
            SOToastUtil.toastShowLong(activity, "upgradeRole() RoleEntity parameter is not complete");
            return;
        }
        if (verificationOrSet(activity, "upgradeRole", roleEntity)) {
            return;
        }
        HashMap<String, String> params = ParamUtil.getCommonParams(activity);
        params.put("app_id", ParamUtil.getAppID());
        params.put("accesstoken", ParamUtil.getAccesstoken());
        params.put("server_id", roleEntity.getServerid());
        params.put("server_name", roleEntity.getServername());
        params.put("role_id", roleEntity.getRoleid());
        params.put("role_name", roleEntity.getRolename());
        params.put("role_level", roleEntity.getRolelevel());
        params.put("vip_level", roleEntity.getViplevel());
        params.put("remainder", roleEntity.getRemainder());
        RequestModel temp = new RequestModel(
                "https://api.sdkhost.example/v1/user/role_upgrade", params, TAG_UPGRADEROLE,
                System.currentTimeMillis(), 0);
        mRequestEntityList.add(temp);
    }

    /**
     * Opens the identity page taken from the loaded config, so ParamUtil's config must already be
     * present.
     */
    public void identity(Activity activity) {
        XiPuUtil.openUrl(activity, ParamUtil.getConfigModel().getIdentity_url());
    }

    /**
     * Dismisses the ball's popup and removes the wrapper RelativeLayout that showBallMenu()
     * attached to the content view. If the wrapper is already detached, it returns early, and
     * mBallIV keeps its reference.
     */
    public void hideBallMenu() {
        if (mBallIV != null) {
            if (mBallIV.popupWindow != null) {
                mBallIV.popupWindow.dismiss();
            }
            RelativeLayout rl = (RelativeLayout) mBallIV.getParent();
            if (rl == null) {
                return;
            }
            ViewGroup vg = (ViewGroup) rl.getParent();
            if (vg == null) {
                return;
            }
            vg.removeView(rl);
            mBallIV = null;
        }
    }

    @SuppressLint({"InflateParams", "UseSparseArrays", "NewApi"})
    public synchronized void showBallMenu(final Activity activity, final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ParamUtil.getUserModel() == null) {
                    return;
                }
                if (mBallIV != null) {
                    hideBallMenu();
                }
                ViewGroup decorView = activity.findViewById(android.R.id.content);
                final RelativeLayout rl = new RelativeLayout(activity);

                final RelativeLayout tipRl = new RelativeLayout(activity);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, SODensityUtil.dip2px(activity, 56));
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tipRl.setBackground(activity.getResources().getDrawable(
                        SOCommonUtil.getRes4Dra(activity, "xp_shadow_tip_ball")));
                tipRl.setLayoutParams(params1);
                TextView tv = new TextView(activity);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                tv.setText(SOCommonUtil.S(activity, "xp_tip_move_ball"));
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(12);
                tv.setLayoutParams(params2);
                tipRl.addView(tv);


                // mBallIV must be assigned before setupMenuItem() below, because that method
                // pushes badge counts to it.
                mBallIV = new MenuBallImageView(activity, position, new MenuBallImageView.OnBallMoveListener() {
                    @Override
                    public void showTips() {
                        tipRl.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideTips() {
                        tipRl.setVisibility(View.GONE);
                    }
                });
                tipRl.setVisibility(View.GONE);

                mBallIV.setClickable(true);

                List<BallMenuModel> menuModelList = ParamUtil.getMenuModelList();
                RadioGroup radioGroup = setupMenuItem(activity, menuModelList);
                // The popup height is 38 dp per visible item plus 69 dp; for example, 3 visible
                // items give 183 dp, which is then converted to pixels.
                int popupWindowHeight = SODensityUtil.dip2px(activity, obtainShowCount(menuModelList) * 38 + 69);
                mBallIV.setMenuLayout(radioGroup, popupWindowHeight);

                rl.addView(tipRl);
                rl.addView(mBallIV);
                decorView.addView(rl);
            }
        });

    }

    /**
     * Counts entries whose is_show is 1; any other value counts as hidden.
     */
    private int obtainShowCount(List<BallMenuModel> ballMenuList) {
        int count = 0;
        for (int i = 0; i < ballMenuList.size(); i++) {
            count += (ballMenuList.get(i).getIs_show() == 1) ? 1 : 0;
        }
        return count;
    }

    /**
     * Finds a HintRadioButton in the given layout by its resource id name, attaches the shared
     * click listener and shows the button only when is_show is 1.
     */
    private void setupMenuItem(final Activity activity, LinearLayout layout, final BallMenuModel model,
                               String resStr) {
        HintRadioButton item = layout.findViewById(SOCommonUtil.getRes4Id(activity, resStr));
        item.setOnClickListener(menuItemOnClickListener(activity, model, item));
        item.setVisibility(model.getIs_show() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds one inflated HintRadioButton per visible entry to a horizontal RadioGroup 40 dp high.
     * The default icon index is the entry's position in the full list, hidden entries included,
     * mod 5; entry 7, for example, uses xp_icon_bubble_2. A non-empty icon URL replaces that icon
     * asynchronously once the image loads.
     */
    private RadioGroup setupMenuItem(final Activity activity, List<BallMenuModel> ballMenuList) {
        badgeCount = 0;
        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                SODensityUtil.dip2px(activity, 40));
        lp.gravity = Gravity.CENTER_VERTICAL;
        radioGroup.setLayoutParams(lp);
        for (int i = 0; i < ballMenuList.size(); i++) {
            final BallMenuModel model = ballMenuList.get(i);
            if (model.getIs_show() != 1) {
                continue;
            }
            final HintRadioButton rdbtn = (HintRadioButton) LayoutInflater.from(activity).inflate(
                    SOCommonUtil.getRes4Lay(activity, "xp_bubble_item"), null);
            // Each badged item raises the shared badgeCount and pushes the new total to the ball.
            if (model.getBadge() == 1) {
                rdbtn.isShowBadge(true);
                badgeCount++;
                mBallIV.isShowBadge(badgeCount);
            }
            Drawable drawable = activity.getResources().getDrawable(
                    SOCommonUtil.getRes4Dra(activity, "xp_icon_bubble_" + i % 5));
            // Both the default icon and any loaded one are bounded to 60 by 60 pixels.
            drawable.setBounds(0, 0, 60, 60);
            rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            if (!TextUtils.isEmpty(model.getIcon())) {
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                asyncImageLoader.loadDrawable(model.getIcon(),
                        new AsyncImageLoader.ImageCallback() {
                            @SuppressLint("NewApi")
                            @Override
                            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                if (imageDrawable != null) {
                                    imageDrawable.setBounds(0, 0, 60, 60);
                                    rdbtn.setCompoundDrawables(null, imageDrawable, null, null);
                                }
                            }
                        });
            }
            rdbtn.setText(model.getMenu_name());
            rdbtn.setOnClickListener(menuItemOnClickListener(activity, model, rdbtn));
            rdbtn.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT));
            radioGroup.addView(rdbtn);
        }
        return radioGroup;
    }

    /**
     * Each click clears that item's badge, decrements badgeCount if the item still had one, updates
     * the ball and opens the item's base_url.
     */
    private View.OnClickListener menuItemOnClickListener(final Activity activity, final BallMenuModel model,
                                                       final HintRadioButton item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.isShowBadge(false);
                if (model.getBadge() == 1) {
                    model.setBadge(0);
                    badgeCount--;
                }
                mBallIV.isShowBadge(badgeCount);
                XiPuUtil.openUrl(activity, model.getBase_url());
            }
        };
    }

    /**
     * Opens the user center start page in BrowserActivity.
     */
    public void showUserCenter(Activity activity) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", "https://api.sdkhost.example/v1/usercenter/start_page");
        activity.startActivity(intent);
    }

    public String getWxAppId() {
        return ParamUtil.getWxAppID();
    }

    /**
     * Dismisses only the popup and leaves the ball attached; onPause() calls this method.
     */
    public void whenDismiss() {
        if (mBallIV != null && mBallIV.popupWindow != null) {
            mBallIV.popupWindow.dismiss();
        }
    }

    /**
     * Reads the screen type stored by welcome(). Sensor portrait is applied as given; any other
     * value applies sensor landscape. It uses mActivity, so it must run after init() stores it.
     */
    public void setRequestedOrientation() {
        Log.e("XiPuSDK_TAG", "setRequestedOrientation() in");
        int orientation = ParamUtil.getScreenType();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            mActivity.setRequestedOrientation(orientation);
            Log.e("XiPuSDK_TAG", "setRequestedOrientation() SCREEN_ORIENTATION_SENSOR_PORTRAIT");
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            Log.e("XiPuSDK_TAG", "setRequestedOrientation() SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
        }
    }

    @Override
    public void onCreate(Activity activity, Intent savedInstanceState) {
        Log.e("XiPuSDK_TAG", "onCreate()");
        XiPuUtil.hideBottomUIMenu(activity);
        //初始化今日头条统计
        if (ParamUtil.isUseJrtt()) {
            TeaAgent.init(TeaConfigBuilder.create(activity)
                    .setAppName(ParamUtil.getJrttAppname())
                    .setChannel(ParamUtil.getJrttChannel())
                    .setAid(ParamUtil.getJrttAid())
                    .createTeaConfig());
        }
    }

    @Override
    public void onStart() {
        Log.e("XiPuSDK_TAG", "onStart()");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.e("XiPuSDK_TAG", "onRestart()");
    }

    @Override
    public void onResume(Activity activity) {
        Log.e("XiPuSDK_TAG", "onResume()");
        heartbeatHandler.sendEmptyMessage(4006);
        //今日头条统计
        if (ParamUtil.isUseJrtt()) {
            TeaAgent.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.e("XiPuSDK_TAG", "onPause()");
        whenDismiss();
        heartbeatHandler.sendEmptyMessage(4007);
        //今日头条统计
        if (ParamUtil.isUseJrtt()) {
            TeaAgent.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        Log.e("XiPuSDK_TAG", "onStop()");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.e("XiPuSDK_TAG", "onDestroy()");
        try {
            mActivity = null;
            mCallback = null;
            mRunRequestThread.interrupt();
            mSendHeartbeatThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mRunRequestThread = null;
            mSendHeartbeatThread = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.e("XiPuSDK_TAG", "onNewIntent()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("XiPuSDK_TAG", "onActivityResult()");
    }

    /**
     * 4006 sets the active flag and 4007 clears it, both through ParamUtil; the messages run on
     * the Looper captured at construction.
     */
    private Handler heartbeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4006) {
                setIsActivate(true);
            } else if (msg.what == 4007) {
                setIsActivate(false);
            }
        }
    };

    /**
     * 4008 calls the game's exit callback. 4009 reads the stored anti-addiction model, shows a
     * dialog when its alert text is non-empty, and always passes the hour value to the callback.
     * The dialog receives this handler, so messages it posts come back here.
     */
    private Handler antiAddictionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4008) {
                mCallback.exit();
            } else if (msg.what == 4009) {
                AntiAddictionModel model = ParamUtil.getAntiAddictionModel();
                if (!TextUtils.isEmpty(model.getAlert_text())) {
                    DialogUtil.createAntiAddictionDialog(mActivity, model.getAlert_text(), model.getIs_quit(), antiAddictionHandler).show();
                }
                mCallback.antiAddiction(model.getHour());
            }
        }
    };

    /**
     * NetworkUtil reports the result to upgradeHandler; further initialization happens only after
     * 4003 arrives.
     */
    private void upgrade() {
        NetworkUtil.upgrade(mActivity, upgradeHandler);
    }

    /**
     * 4001 shows the upgrade dialog for the UpgradeModel in msg.obj. 4002 shows a check dialog
     * that receives this handler, so its outcome is posted back here. 4003 continues with
     * nextInit().
     */
    private Handler upgradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4001) {
                DialogUtil.createUpgradeDialog(mActivity, (UpgradeModel) msg.obj).show();
            } else if (msg.what == 4002) {
                DialogUtil.createCheckUpgradeDialog(mActivity, upgradeHandler).show();
            } else if (msg.what == 4003) {//不升级时，再进行其他初始化
                nextInit();
            }
        }
    };

    /*
     * 退出游戏前可以调用改方法，弹出退出框
     */
    public void exitShow() {
        // Shows the exit dialog; exitHandler calls the game's exit callback when the dialog posts
        // 4004.
        DialogUtil.createExitDialog(mActivity, exitHandler).show();
    }

    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4004) {
                mCallback.exit();
            }
        }
    };

    /**
     * 发送今日头条订单付款信息
     */
    public void sendJrttPayInfo(Context context) {
        // Fires the fixed purchase event through EventUtils at most once per openid. Nothing is
        // sent without a logged-in user, and after sending, that openid's flag is stored as false.
        if (ParamUtil.getUserModel() == null) {
            return;
        } else {
            String openid = ParamUtil.getUserModel().getOpenid();
            if (isSendJrttPayInfo(context, openid)) {
                EventUtils.setPurchase("type", "钻石", "1", 1, "weixin", "人民币", true, 1);
                setSendJrttPayInfo(context, openid);
            }
        }
    }

    /**
     * 是否可以发送今日头条订单付款信息
     */
    public static boolean isSendJrttPayInfo(Context context, String openid) {
        // Returns false for a missing context or an empty openid. Otherwise it reads the key
        // SP_PAYINFO + openid, which defaults to true when never written, so a new openid is
        // allowed exactly once.
        if (!SOCommonUtil.hasContext(context) || TextUtils.isEmpty(openid)) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_JRTT, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_PAYINFO + openid, true);
    }

    /**
     * 设置已发送今日头条订单付款信息
     */
    public static void setSendJrttPayInfo(Context context, String openid) {
        // Writes false under SP_PAYINFO + openid (e.g. "payinfo_openid" + "u1" gives
        // "payinfo_openidu1") using commit(), which writes synchronously.
        if (!SOCommonUtil.hasContext(context) || TextUtils.isEmpty(openid)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_JRTT, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(SP_PAYINFO + openid, false);
        edit.commit();
    }

}
