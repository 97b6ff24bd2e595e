package com.norvevan.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvevan.crazystudio.ExampleHostActivity;
import com.norvevan.crazystudio.UnityHelper;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;
import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.server.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in, gives every test a fresh SDK (the SDK keeps its state in statics that
 * outlive a test in Robolectric's sandbox) and drives the example host as the game would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    private static String serverSettings;
    private static int names;
    protected ExampleHostActivity host;

    @Before
    public void freshSdk() throws Exception {
        StubServer.start();
        if (serverSettings == null) {
            serverSettings = StubServer.settings.toJSONString();
        }
        StubServer.settings = JSON.parseObject(serverSettings);
        for (Field f : ParamUtil.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == List.class ? new ArrayList<>() : t == boolean.class ? false : t == int.class ? 0 : null);
            }
        }
        field(XiPuSDK.class, "instance").set(null, null);
        ((List<?>) field(XiPuSDK.class.getSuperclass(), "mRequestEntityList").get(null)).clear();
        field(XiPuSDK.class.getSuperclass(), "mBallIV").set(null, null);
        UnityHelper.received.clear();
        UnityHelper.released.clear();
        TeaAgent.events.clear();
        EventUtils.events.clear();
    }

    @After
    public void stopSdk() {
        if (host != null) {
            PPHelper.OnDestroy();
        }
    }

    /** The game's activity starts: the SDK goes through welcome and init until the config is fetched. */
    protected void startGame() {
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        await(() -> ParamUtil.getConfigModel() != null);
    }

    /** Runs the main looper until the condition holds, while the SDK's requests go out on other threads. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Opens the next activity of this type that the SDK started, skipping the others. */
    protected static <T extends Activity> T open(Class<T> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The next activity the SDK started, whatever its type. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A name no earlier test used, so that the server stand-in's accounts never collide. */
    protected static String newName(String prefix) {
        return prefix + System.nanoTime() % 100000000L + (names++);
    }

    /** A view of the activity found by its id name, as the SDK finds them. */
    protected static View view(Activity a, String name) {
        return a.findViewById(SOCommonUtil.getRes4Id(a, name));
    }

    protected static View view(Dialog d, String name) {
        return d.findViewById(SOCommonUtil.getRes4Id(d.getContext(), name));
    }

    /** Registers a new account on the login screen's register view; returns its name. */
    protected static String registerNewAccount(LoginActivity a) {
        String name = newName("u");
        view(a, "xp_tv_login_onekey_register").performClick();
        ((TextView) view(a, "xp_et_register_account")).setText(name);
        ((TextView) view(a, "xp_et_register_password")).setText("pw123456");
        view(a, "xp_tv_register_account_register").performClick();
        return name;
    }

    /** The SDK's request worker or heartbeat thread, by its field's name. */
    protected static Thread worker(String name) {
        try {
            return (Thread) field(XiPuSDK.class.getSuperclass(), name).get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The game script's private SubmitData, reached by reflection as the engine does. */
    protected static void submitData(int flag, String roleId, String roleName, String level, int serverId) throws Exception {
        Method m = PPHelper.class.getDeclaredMethod("SubmitData", double.class, String.class, String.class, String.class,
                double.class, String.class, double.class, double.class);
        m.setAccessible(true);
        m.invoke(null, (double) flag, roleId, roleName, level, (double) serverId, "S" + serverId, 100d, 1d);
    }
}
