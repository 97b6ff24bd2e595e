/*
 * Declares every entry point a game calls on the SDK. These cover setup, the welcome screen,
 * login, payment and role reports. The game also forwards each host activity lifecycle event and
 * activity result through it.
 */
package com.valtavo.msdk;

import android.app.Activity;
import android.content.Intent;

import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;

/**
 * SDK对外接口
 */
public interface IXiPuSDK {

    void init(Activity activity, XiPuSDKCallback callback);

    void welcome(Activity activity, int orientation);

    void login(Activity activity);

    void pay(Activity activity, RoleModel roleEntity, int price, String cpPrivate);

    void thirdInit();

    /**
     * SDK screens reach the game's callback through this method, by way of
     * XiPuBaseActivity.getCallback.
     */
    XiPuSDKCallback getCallback();

    void activate(Activity activity);

    void createRole(Activity activity, RoleModel roleEntity);

    void loginRole(Activity activity, RoleModel roleEntity);

    void upgradeRole(Activity activity, RoleModel roleEntity);

    void onCreate(Activity activity, Intent savedInstanceState);

    void onStart();

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
