package com.norvevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ss.android.common.applog.TeaAgent;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkStartTest extends SdkTestBase {

    @Test
    public void sdkStartReadsTheManifestActivatesTheDeviceAndFetchesTheConfig() {
        startGame();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(6, host.getRequestedOrientation());
        assertEquals("app_demo", ParamUtil.getAppID());
        assertEquals("secret_demo", ParamUtil.getAppsecret());
        assertEquals("wx_demo", ParamUtil.getWxAppID());
        assertTrue(TeaAgent.events.get(0).contains("demo_game"));
        assertEquals("https://api.sdkservice.example/v1/pay/start", ParamUtil.getConfigModel().getPay_url());
        await(() -> SPUtil.isActivate(app));
        assertEquals("demo_channel", ParamUtil.getChannel(host));
    }
}
