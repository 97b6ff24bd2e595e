/*
 * Bridges a Unity game to a mobile SDK: the host activity forwards its lifecycle events here, and
 * Unity calls Login, LoginOut and Pay with integer callback IDs. Each ID waits in a static field
 * until the matching SDK callback arrives. It is then passed to UnityHelper with a comma-separated
 * result string and released. OnCreate must run first, because it stores the activity every other
 * method uses and registers the one listener that answers all requests.
 */
package com.norvevan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.norvevan.crazystudio.UnityHelper;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;

import java.util.HashMap;

public class PPHelper {
    /**
     * Set only in OnCreate and null until then, so every other method depends on OnCreate having
     * run.
     */
    private static Activity _activity;
    /**
     * A value above zero marks a pending Unity request, and zero means none is waiting.
     */
    private static int _loginCallbackId = 0;
    private static int _changeAccountCallbackId = 0;
    private static int _logoutCallbackId = 0;
    private static int _payCallbackId = 0;

    private static String mOpenid;
    private static RoleModel mRoleEntity;

    public static void OnCreate(Activity act, Intent intent) {
        _activity = act;

        //初始化SDK
        XiPuSDK.getInstance().welcome(_activity, XiPuSDK.SENSOR_LANDSCAPE);//SDK横屏
        // This single listener serves every later login, account switch, exit and payment, and
        // answers whichever callback ID is pending at that moment.
        XiPuSDK.getInstance().init(_activity, new XiPuSDKCallback() {
            // 登录回调
            @Override
            public void loginSuccess(HashMap<String, Object> userInfo) {
                String sign = (String)userInfo.get("sign");
                mOpenid = (String) userInfo.get("openid");
                String timeStamp = (String) userInfo.get("timestamp");

                // Unity receives "1," followed by the openid, timestamp and sign fields, all
                // joined by commas.
                String data = "1," + mOpenid + "," + timeStamp + "," + sign;
                if (_loginCallbackId > 0) {
                    UnityHelper.CallbackFunction(_loginCallbackId, data);
                    // Releasing and zeroing the ID means each request is answered once. A later
                    // login event with no new request only shows the floating menu.
                    UnityHelper.ReleaseFunction(_loginCallbackId);
                    _loginCallbackId = 0;
                }
                XiPuSDK.getInstance().showBallMenu(_activity, XiPuSDK.LEFT_CENTER);
            }

            // 切换账号回调
            @Override
            public void changeAccount() {
                // An account switch reaches Unity only if Login was given a nonzero change ID, but
                // the menu is hidden either way.
                if (_changeAccountCallbackId > 0) {
                    UnityHelper.CallbackFunction(_changeAccountCallbackId, "1,");
                    UnityHelper.ReleaseFunction(_changeAccountCallbackId);
                    _changeAccountCallbackId = 0;
                }
                XiPuSDK.getInstance().hideBallMenu();
            }

            // 实名验证回调
            @Override
            public void identityStatus(int status) {
                // Status values other than 0, 1 or 2 show no message.
                if (status == 0){
                    Toast.makeText(_activity, "未认证", Toast.LENGTH_SHORT).show();
                }else if (1 == status){
                    Toast.makeText(_activity, "未成年", Toast.LENGTH_SHORT).show();
                }else if (2 == status){
                    Toast.makeText(_activity, "已成年", Toast.LENGTH_SHORT).show();
                }
            }

            // 防沉迷回调
            @Override
            public void antiAddiction(String hours) {
                Toast.makeText(_activity, "该玩家已持续玩了" + hours + "小时", Toast.LENGTH_SHORT).show();
            }

            //退出回调
            @Override

            public void exit() {
                // The exit event answers the ID stored by LoginOut and sends no data beyond "1,".
                if (_logoutCallbackId > 0) {
                    UnityHelper.CallbackFunction(_logoutCallbackId, "1,");
                    UnityHelper.ReleaseFunction(_logoutCallbackId);
                    _logoutCallbackId = 0;
                }
            }

            @Override
            public void payFinished() {
                // The event carries no order details, so Unity learns only that the pending Pay
                // request finished.
                if (_payCallbackId > 0) {
                    UnityHelper.CallbackFunction(_payCallbackId, "1,");
                    UnityHelper.ReleaseFunction(_payCallbackId);
                    _payCallbackId = 0;
                }
                Log.d("XIPUSDK", "支付完成");
            }
        });

        // Forwards the launch intent after init has registered the listener.
        XiPuSDK.getInstance().onCreate(_activity, intent);
    }

    /**
     * These lifecycle forwards use the activity stored by OnCreate and add no logic of their own.
     */
    public static void OnRestart() {
        XiPuSDK.getInstance().onRestart(_activity);
    }
    public static void OnResume() {
        XiPuSDK.getInstance().onResume(_activity);
    }
    public static void OnNewIntent(Intent intent) {
        XiPuSDK.getInstance().onNewIntent(intent);
    }
    public static void OnPause() {
        XiPuSDK.getInstance().onPause(_activity);
    }
    public static void OnStop() {
        XiPuSDK.getInstance().onStop(_activity);
    }
    public static void OnDestroy() {
        XiPuSDK.getInstance().onDestroy(_activity);
    }
    public static void OnActivityResult(int requestCode, int resultCode, Intent intent) {
        XiPuSDK.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    public static void OnStart() {
        XiPuSDK.getInstance().onStart();
    }

    public static void Login(int callbackId, int changeCallbackId) {
        // The IDs are stored on the calling thread before the login UI is posted to the UI thread,
        // so they are in place before any login callback can fire.
        _loginCallbackId = callbackId;
        _changeAccountCallbackId = changeCallbackId;
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                XiPuSDK.getInstance().login(_activity);
            }
        });
    }

    public static void ExitSDK() {
    }

    public static void LoginOut(double loginFlag, int callbackId) {
        // loginFlag is not read here, and the ID waits for the SDK's exit callback.
        _logoutCallbackId = callbackId;
        XiPuSDK.getInstance().exitShow();//退出
    }

    public static void OnConfigurationChanged(Configuration newConfig) {
    }

    public static void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    /**
    1 创建角色上报
    2 登录角色
    3 升级角色上报
    */
    private static void SubmitData(double loginFlag, String userId, String userName, String userLevel, double gameId, String gameName, double balance, double vip) {

        // A fresh RoleModel replaces the shared one on every report. Double arguments become
        // strings by concatenation, so a gameId of 5 is sent as "5.0".
        mRoleEntity = new RoleModel();
        mRoleEntity.setServerid(gameId + "");
        mRoleEntity.setServername(gameName);
        mRoleEntity.setRoleid(userId);
        mRoleEntity.setRolename(userName);
        mRoleEntity.setRolelevel(userLevel);// 角色等级
        mRoleEntity.setViplevel(vip + "");// VIP等级
        mRoleEntity.setRemainder(balance + "");// 用户游戏币总余额

        // The flag is truncated to an int. Values other than 1, 2 or 3 report nothing, but the log
        // line still runs.
        switch ((int) loginFlag) {
            case 1:
                //创建角色上报
                XiPuSDK.getInstance().createRole(_activity, mRoleEntity);
                break;
            case 2:
                //登录角色
                XiPuSDK.getInstance().loginRole(_activity, mRoleEntity);
                break;
            case 3:
                //升级角色上报
                XiPuSDK.getInstance().upgradeRole(_activity, mRoleEntity);
                break;
        }
        Log.d("XIPUSDK", "SubmitData Success" + gameId + gameName + userId + userName);
    }

    public static void Pay(double loginFlag, String extKey, double totalAmount,
                           String productId, String productName, String productDesc,
                           String userId, double userLevel, String userName,
                           String gameId, String gameName, String serverName, String cSName, int callbackId) {
        _payCallbackId = callbackId;
        // The role is filled from different arguments than in SubmitData: the VIP level takes
        // serverName and the remainder takes loginFlag.
        mRoleEntity = new RoleModel();
        mRoleEntity.setServerid(gameId);
        mRoleEntity.setServername(gameName);
        mRoleEntity.setRoleid(userId);
        mRoleEntity.setRolename(userName);
        mRoleEntity.setRolelevel(userLevel + "");// 角色等级
        mRoleEntity.setViplevel(serverName);// VIP等级
        mRoleEntity.setRemainder(loginFlag + "");// 用户游戏币总余额

        // The amount in fen, rounded: 12.5 becomes 1250.
        int amount = (int) Math.round(totalAmount * 100);
        // extKey and productId are joined with a comma, so "k1" and "p9" give "k1,p9".
        String cpOrderId = extKey + "," + productId;
        XiPuSDK.getInstance().pay(_activity, mRoleEntity, amount, cpOrderId);
        Log.d("XIPUSDK", "pay callback:" + cpOrderId + "," + gameId);
    }
}
