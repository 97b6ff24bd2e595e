/*
 * Events the SDK reports back to the game: login data, account switch, identity status,
 * anti-addiction time, exit and finished payment.
 */
package com.valtavo.msdk.callback;

import java.util.HashMap;

/**
 * SDK回调接口，由游戏实现
 */
public interface XiPuSDKCallback {

    void loginSuccess(HashMap<String, Object> userInfo);

    void changeAccount();

    void identityStatus(int status);

    void antiAddiction(String hours);

    void exit();

    void payFinished();
}
