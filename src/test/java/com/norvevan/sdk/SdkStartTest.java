/*
 * Robolectric tests that start the example host activity and check what the SDK's start-up leaves
 * behind: values read into ParamUtil, the welcome screen, upgrade-check dialogs, reports in the
 * TeaAgent stub, worker threads and the two saved-account files. Each test begins with
 * SdkTestBase.freshSdk, which resets StubServer.settings and ParamUtil's statics. A test changes
 * the server's answers through StubServer.settings before building the host, then polls with
 * await, because replies arrive on other threads. Private SDK state is read through field and
 * worker. startAgain recreates the host after OnDestroy, and awaitNewDialog waits for a dialog
 * other than the one already seen.
 */
package com.norvevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvevan.crazystudio.ExampleHostActivity;
import com.ss.android.common.applog.TeaAgent;
import com.startobj.util.file.SOFileUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.valtavo.msdk.XiPuSDKApplication;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

public class SdkStartTest extends SdkTestBase {

    @Test
    @LazyApplication(LazyLoad.ON)
    public void appStartSetsUpX5AndCrashReporting() throws Exception {
        // QbSdk keeps getIsInitX5Environment() in its static k, which outlives earlier tests: clear it
        // before the app is created.
        field(QbSdk.class, "k").set(null, false);
        // With lazy loading on, the Application is only created here, so the reset of k above
        // happens before the app's start-up code runs; the next assertion then shows that start-up
        // set it back to true.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XiPuSDKApplication);
        assertTrue(QbSdk.getIsInitX5Environment());
        assertSame(app, CrashReport.getContext());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    public void sdkStartReadsTheManifestActivatesTheDeviceAndFetchesTheConfig() {
        startGame();
        Context app = RuntimeEnvironment.getApplication();
        // nextStarted hands out started intents oldest first, so the first activity the SDK
        // started must be the welcome screen.
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        assertEquals(6, host.getRequestedOrientation());
        assertEquals("app_demo", ParamUtil.getAppID());
        assertEquals("secret_demo", ParamUtil.getAppsecret());
        assertEquals("wx_demo", ParamUtil.getWxAppID());
        // freshSdk cleared events, so index 0 is the first report; the TeaAgent stub writes that
        // entry for init, with the app name, channel and aid.
        assertTrue(TeaAgent.events.get(0).contains("demo_game"));
        assertEquals("https://api.sdkservice.example/v1/pay/start", ParamUtil.getConfigModel().getPay_url());
        // This goes through await, which idles the main looper for up to 400 rounds, so the
        // channel only has to appear eventually.
        await(() -> "demo_channel".equals(ParamUtil.getChannel(host)));
        assertTrue(SPUtil.isActivate(app));
    }

    @Test
    public void upgradeDialogOpensTheDownloadUrlAndInitStops() {
        // The setting is changed before the host is built, so the check made during the host's
        // start-up already gets this answer.
        StubServer.settings.getJSONObject("upgrade").put("latest_version_code", 2);
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Dialog dialog = awaitNewDialog(null);
        assertEquals("发现新版本", ((TextView) view(dialog, "xp_tv_dialog_title")).getText().toString());
        view(dialog, "xp_btn_dialog_confirm").performClick();
        // Other activities, such as the welcome screen, may have been started before the download
        // intent, so the intents are drained until an ACTION_VIEW one turns up or none are left.
        Intent open;
        do {
            open = nextStarted();
        } while (open != null && !Intent.ACTION_VIEW.equals(open.getAction()));
        assertNotNull(open);
        assertEquals("https://api.sdkhost.example/v1/download/game.apk", open.getDataString());
        // No request worker and no config means init did not go on past the upgrade dialog.
        assertNull(worker("mRunRequestThread"));
        assertNull(ParamUtil.getConfigModel());
    }

    @Test
    public void failedUpgradeCheckRetriesUntilTheServerAnswersOrSkipsOn() {
        // The server is given an app id that differs from the app's own, and the test expects the
        // check to fail.
        StubServer.settings.put("app_id", "other_app");
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Dialog check = awaitNewDialog(null);
        assertEquals("检查更新失败", ((TextView) view(check, "xp_tv_dialog_content")).getText().toString());
        view(check, "xp_btn_dialog_confirm").performClick();
        // Passing the dialog just seen makes the wait ignore it, so this is the retry's own
        // failure dialog.
        Dialog again = awaitNewDialog(check);
        assertNull(worker("mRunRequestThread"));
        // The server is set to accept the app again before the retry, so this retry reaches the
        // config.
        StubServer.settings.put("app_id", "app_demo");
        view(again, "xp_btn_dialog_confirm").performClick();
        await(() -> ParamUtil.getConfigModel() != null);

        // the game's activity starts again while the server still refuses: skip goes on anyway
        PPHelper.OnDestroy();
        StubServer.settings.put("app_id", "other_app");
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Dialog skip = awaitNewDialog(again);
        view(skip, "xp_btn_dialog_cancel").performClick();
        // The skip runs on the main looper, so it is idled before the worker is checked; a latest
        // dialog that is still the skip dialog shows that no further dialog opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(worker("mRunRequestThread"));
        assertSame(skip, ShadowDialog.getLatestDialog());

        // an empty reply is a failed check too
        PPHelper.OnDestroy();
        StubServer.settings.put("app_id", "app_demo");
        StubServer.settings.remove("upgrade");
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // The wait passes skip, which is still the latest dialog, so only a dialog from this new
        // start counts.
        assertEquals("检查更新失败", ((TextView) view(awaitNewDialog(skip), "xp_tv_dialog_content")).getText().toString());
    }

    @Test
    public void lifecycleSwitchesHeartbeatsAndReachesJrttAndDestroyStopsTheWorkers() throws Exception {
        startGame();
        String game = ExampleHostActivity.class.getName();
        assertTrue(ParamUtil.isActivate());
        PPHelper.OnPause();
        // Idling runs the posted main-looper work that leads to the TeaAgent report; the stub
        // names the context's class, hence the host's class name in the expected event.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ParamUtil.isActivate());
        assertEquals("onPause " + game, TeaAgent.events.get(TeaAgent.events.size() - 1));
        PPHelper.OnResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ParamUtil.isActivate());
        assertEquals("onResume " + game, TeaAgent.events.get(TeaAgent.events.size() - 1));

        // The threads are taken before OnDestroy, so the same ones can be joined afterwards
        // whatever the fields then hold.
        Thread requests = worker("mRunRequestThread");
        Thread heartbeat = worker("mSendHeartbeatThread");
        assertTrue(requests.isAlive() && heartbeat.isAlive());
        PPHelper.OnDestroy();
        // The 5-second bound makes a thread that never stops fail the next assertion instead of
        // hanging the test.
        requests.join(5000);
        heartbeat.join(5000);
        assertFalse(requests.isAlive());
        assertFalse(heartbeat.isAlive());
    }

    @Test
    public void registeredAccountIsSavedInBothCopiesAndEitherRestoresTheOther() throws Exception {
        startGame();
        PPHelper.Login(1, 2);
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity login = open(LoginActivity.class);
        String name = registerNewAccount(login);
        File internal = new File(host.getFilesDir(), "qq_acc.info");
        File external = new File(Environment.getExternalStorageDirectory(), "sysgem/qq_acc.info");
        // The file need not exist yet when registerNewAccount returns, so this waits for the
        // external copy.
        await(() -> external.exists());

        String saved = read(internal);
        assertEquals(saved, read(external));
        assertTrue(saved.startsWith("log_msg:[v1]"));
        // "log_msg:[v1]" is 8 + 4 = 12 characters, so substring(12) is the encrypted JSON list of
        // accounts.
        List<UserModel> users = JSON.parseArray(SOFileUtil.decrypt(saved.substring(12)), UserModel.class);
        assertEquals(1, users.size());
        assertEquals(name, users.get(0).getUsername());
        assertEquals(ParamUtil.getUserModel().getOpenid(), users.get(0).getOpenid());

        // With only the internal copy left, the restart must load the account from it and write
        // the external copy again, byte for byte.
        external.delete();
        startAgain();
        assertEquals(name, ParamUtil.getUserModelList().get(0).getUsername());
        assertEquals(saved, read(external));
    }

    @Test
    public void savedAccountsOfVersionOneOrUnversionedLoadAndOtherVersionsAreDropped() throws Exception {
        startGame();
        File internal = new File(host.getFilesDir(), "qq_acc.info");
        File external = new File(Environment.getExternalStorageDirectory(), "sysgem/qq_acc.info");
        UserModel user = new UserModel();
        user.setUsername("saved_user");
        user.setOpenid("oid_saved");
        String list = SOFileUtil.encrypt(JSON.toJSONString(Collections.singletonList(user)));

        // Only the external copy exists here; after the restart the internal one must hold the
        // same text.
        write(external, "log_msg:[v1]" + list);
        startAgain();
        assertEquals("oid_saved", ParamUtil.getUserModelList().get(0).getOpenid());
        assertEquals("log_msg:[v1]" + list, read(internal));

        internal.delete();
        // The internal copy is deleted so that this unversioned external text is the only source.
        write(external, "log_msg:" + list);
        startAgain();
        assertEquals("saved_user", ParamUtil.getUserModelList().get(0).getUsername());

        // With a version other than v1 in both copies, nothing loads and the external copy is
        // deleted.
        write(internal, "log_msg:[v2]" + list);
        write(external, "log_msg:[v2]" + list);
        startAgain();
        assertTrue(ParamUtil.getUserModelList().isEmpty());
        assertFalse(external.exists());
    }

    /** The game's activity is destroyed and created again; the SDK reloads its saved accounts. */
    private void startAgain() throws Exception {
        PPHelper.OnDestroy();
        // Emptying the in-memory list means any account seen after the restart was read from the
        // files.
        field(ParamUtil.class, "mUserModelList").set(null, new ArrayList<UserModel>());
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // The wait covers both the config and the request worker, so init has finished before the
        // test goes on.
        await(() -> ParamUtil.getConfigModel() != null && worker("mRunRequestThread") != null);
    }

    private static Dialog awaitNewDialog(Dialog old) {
        // getLatestDialog compares by identity: passing the previous dialog makes this wait for a
        // newer one, and passing null accepts any dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old);
        return ShadowDialog.getLatestDialog();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void write(File file, String text) throws Exception {
        // The parent folders are created first, because the sysgem folder in external storage may
        // not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
