/*
 * Exercises the SDK's login screen through its views under Robolectric. Tests switch StubServer's
 * post-login steps on or off, open LoginActivity through PPHelper.Login, then click and fill views
 * found by their xp_-prefixed resource names. They check toasts, dialogs, the saved account list
 * and the game's answers in UnityHelper.received. The screen field holds the last login screen
 * opened, so announcement results can be handed back to it. The dialog helpers read only the
 * latest dialog, so each step waits for its own dialog before the next one can appear.
 */
package com.norvevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevan.crazystudio.UnityHelper;
import com.ss.android.common.lib.EventUtils;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.string.SOStringUtil;
import com.valtavo.msdk.custom.view.MarqueeView;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.ImageNotifyActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WebNotifyActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.server.StubServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {
    /**
     * Milliseconds in a day: 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Set by loginScreen and used by closeAnnouncement as the activity that receives an
     * announcement's result.
     */
    private LoginActivity screen;

    @Test
    public void oneKeyRegisterProposesANameSavesThePictureAndReportsTheNewUser() {
        LoginActivity a = start(false, false, false);
        click(a, "tv_login_onekey_register");
        String name = text(a, "et_register_account");
        // The proposed name is "xp" followed by eight word characters, and the proposed password
        // is eight characters long.
        assertTrue(name, name.matches("xp\\w{8}") && text(a, "et_register_password").length() == 8);
        // The agreement box starts ticked. The first click unticks it, so register only toasts,
        // and the second click ticks it again.
        click(a, "tv_register_account_agree_protocol1");
        toast(a, "tv_register_account_register", tip("tip_agree_protocol"));
        click(a, "tv_register_account_agree_protocol1");
        click(a, "tv_register_account_register");
        await(() -> "注册成功".equals(dialogText("tv_dialog_title")));
        // Registration inserts a row through the content resolver whose _display_name is the new
        // account name.
        assertEquals(name, shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_display_name"));
        assertEquals(name, ParamUtil.getUserModelList().get(0).getUsername());
        // The game gets no answer until the success dialog is closed. Closing it sends exactly one
        // answer and one register event.
        assertTrue(UnityHelper.received.isEmpty());
        press("btn_dialog_cancel");
        assertEquals(1, UnityHelper.received.size());
        assertEquals(Arrays.asList("register mobile,true"), EventUtils.events);
    }

    @Test
    public void loginWithTheSavedAccountGivesTheGameOpenidTimesAndSignOnceAndShowsTheBall() {
        String name = register(start(false, false, false));
        LoginActivity a = loginScreen();
        assertEquals(name, text(a, "et_login_username"));
        login(a);
        // Two answers are expected: one from the registration and one from this login.
        await(() -> UnityHelper.received.size() == 2);
        UserModel u = ParamUtil.getUserModel();
        // The sign is the MD5 of openid, times and the app secret concatenated in that order.
        String sign = SOStringUtil.Md5(u.getOpenid() + u.getTimes() + "secret_demo");
        assertEquals("1:1," + u.getOpenid() + "," + u.getTimes() + "," + sign, UnityHelper.received.get(1));
        assertEquals(Arrays.asList(1, 1), UnityHelper.released);
        // After login the screen finishes and the floating ball is found somewhere under the
        // host's content view.
        assertTrue(a.isFinishing() && contains(host.findViewById(android.R.id.content), MenuBallImageView.class));
        assertEquals(1, EventUtils.events.size());
    }

    @Test
    public void phoneRegisterChecksThePhoneCountsDownAndRegistersWithTheCode() {
        LoginActivity a = start(false, false, false);
        click(a, "tv_login_onekey_register");
        click(a, "tv_register_account_phone_register");
        set(a, "et_register_phone", "12345678901");
        toast(a, "tv_register_sendcode", tip("tip_phone_invalid"));
        String phone = sendCode(a, "register");
        click(a, "tv_register_phone_register");
        await(() -> "注册成功".equals(dialogText("tv_dialog_title")));
        press("btn_dialog_cancel");
        assertEquals(1, UnityHelper.received.size());
        // A phone registration uses the phone number as the username.
        assertEquals(phone, ParamUtil.getUserModel().getUsername());
    }

    @Test
    public void postLoginStepsGoIdentityThenPhoneThenAnnouncementThenTheGame() {
        LoginActivity a = start(true, true, true);
        register(a);
        // The identity step comes first and can be skipped while force_identity is off.
        assertTrue(shown(a, "layout_login_bind_identity") && shown(a, "tv_bind_identity_cancel"));
        click(a, "tv_bind_identity_cancel");
        assertTrue(shown(a, "layout_login_bind_phone") && !shown(a, "layout_login_bind_identity"));
        String phone = sendCode(a, "bind");
        click(a, "tv_bind_phone_confirm");
        await(() -> "公告".equals(dialogText("tv_dialog_title")));
        assertEquals(phone, ParamUtil.getUserModelList().get(0).getPhone());
        // The phone is saved on the account, but the game is not answered until the announcement
        // is confirmed.
        assertTrue(UnityHelper.received.isEmpty());
        press("btn_dialog_confirm");
        assertEquals(1, UnityHelper.received.size());
    }

    @Test
    public void forcedIdentityHasNoSkipAndTheDontRemindOfPhoneBindingLastsSevenDays() {
        StubServer.settings.put("force_identity", "1");
        LoginActivity a = start(true, true, false);
        String name = register(a);
        // With force_identity on, the identity step has no skip button.
        assertFalse(shown(a, "tv_bind_identity_cancel"));
        set(a, "et_bind_identity_name", "张三");
        set(a, "et_bind_identity_card", "110101199001011234");
        click(a, "tv_bind_identity_confirm");
        await(() -> shown(a, "layout_login_bind_phone"));
        // Ticking "don't remind" and then skipping stores the current time under the account and
        // answers the game.
        click(a, "tv_bind_phone_remind");
        click(a, "tv_bind_phone_jump");
        assertEquals(1, UnityHelper.received.size());
        assertTrue(System.currentTimeMillis() - SPUtil.getNotRemindBindPhone(a, name) < 60000);
        // Six days and 23 hours ago still hides the phone step. Seven days and one hour ago shows
        // it again.
        for (long ago : new long[]{7 * DAY - 3600000, 7 * DAY + 3600000}) {
            // The reminder time is written straight into kwd_info under the account's key, moving
            // it into the past.
            a.getSharedPreferences("kwd_info", Context.MODE_PRIVATE).edit()
                    .putLong("xp_not_remind_bind_phone_" + name, System.currentTimeMillis() - ago).commit();
            LoginActivity b = loginScreen();
            login(b);
            // The wait ends on either outcome: the screen finishing or the phone step appearing.
            await(() -> b.isFinishing() || shown(b, "layout_login_bind_phone"));
            assertEquals(ago > 7 * DAY, shown(b, "layout_login_bind_phone"));
        }
    }

    @Test
    public void imageAndHtmlAnnouncementsOpenForResultAndTheFlowGoesOn() {
        // The img type opens ImageNotifyActivity and the html type opens WebNotifyActivity, each
        // for a result.
        StubServer.settings.getJSONObject("notification").put("type", "img");
        register(start(false, false, true));
        closeAnnouncement(open(ImageNotifyActivity.class));
        await(() -> UnityHelper.received.size() == 1);
        StubServer.settings.getJSONObject("notification").put("type", "html");
        LoginActivity b = loginScreen();
        login(b);
        // The announcement opens only after the login layout is hidden.
        await(() -> !shown(b, "layout_login_root"));
        closeAnnouncement(open(WebNotifyActivity.class));
        await(() -> UnityHelper.received.size() == 2);
    }

    @Test
    public void emptyFieldsAndNoNetworkGiveTheirToasts() {
        LoginActivity a = start(false, false, false);
        // Each empty field is caught with its own tip before any request is made.
        toast(a, "tv_login_now_login", tip("tip_username_empty"));
        set(a, "et_login_username", "someone");
        toast(a, "tv_login_now_login", tip("tip_password_empty"));
        click(a, "tv_login_onekey_register");
        click(a, "tv_register_account_phone_register");
        toast(a, "tv_register_sendcode", tip("tip_phone_empty"));
        set(a, "et_register_phone", "13912345678");
        toast(a, "tv_register_phone_register", tip("tip_code_empty"));
        // With no active network, sending a code or logging in toasts the network tip instead of
        // calling the server.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toast(a, "tv_register_sendcode", tip("tip_network"));
        click(a, "tv_register_phone_have_account");
        set(a, "et_login_password", "secret");
        toast(a, "tv_login_now_login", tip("tip_network"));
    }

    @Test
    public void serverErrorsShowTheServersMessageAndTheScreenStays() {
        LoginActivity a = start(true, false, false);
        String name = register(a);
        set(a, "et_bind_identity_name", "张三");
        set(a, "et_bind_identity_card", "123");
        // An invalid ID card number shows the server's own message and keeps the identity step on
        // screen.
        toast(a, "tv_bind_identity_confirm", "身份证号码格式错误");
        assertTrue(shown(a, "layout_login_bind_identity") && UnityHelper.received.isEmpty());
        click(a, "tv_bind_identity_cancel");
        LoginActivity b = loginScreen();
        ParamUtil.setUserModel(ParamUtil.getUserModelList().get(0)); // the earlier login's user is still held
        set(b, "et_login_password", "wrong");
        // Ticking remember avoids the remember prompt, so the login goes straight to the server.
        click(b, "tv_login_remember_password");
        toast(b, "tv_login_now_login", "用户名或密码错误");
        // The wrong password leaves the main layout up, and the count stays at the single answer
        // from the earlier registration.
        assertTrue(shown(b, "layout_login_main") && !b.isFinishing() && UnityHelper.received.size() == 1);
        click(b, "tv_login_onekey_register");
        set(b, "et_register_account", name);
        set(b, "et_register_password", "secret");
        toast(b, "tv_register_account_register", "用户名已存在");
        click(b, "tv_register_account_phone_register");
        set(b, "et_register_phone", "13900000000");
        set(b, "et_register_code", "000000");
        toast(b, "tv_register_phone_register", "验证码错误");
    }

    @Test
    public void rememberPromptEitherTicksTheBoxOrLogsInWithoutKeepingThePassword() {
        register(start(false, false, false));
        LoginActivity a = loginScreen();
        click(a, "tv_login_now_login");
        // Logging in with the remember box unticked asks first.
        assertEquals(tip("tip_remember_password"), dialogText("tv_dialog_content"));
        // Confirming ticks the box and closes the dialog without logging in.
        press("btn_dialog_confirm");
        assertTrue(((CheckBox) view(a, "xp_cb_login_remember_password")).isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(a, "tv_login_remember_password");
        click(a, "tv_login_now_login");
        // Cancelling the prompt logs in without keeping the password, so the saved password is
        // empty.
        press("btn_dialog_cancel");
        await(() -> UnityHelper.received.size() == 2);
        assertEquals("", ParamUtil.getUserModelList().get(0).getPassword());
    }

    @Test
    public void savedAccountListPicksAndDeletesAccounts() {
        String first = register(start(false, false, false));
        String firstPassword = ParamUtil.getUserModel().getPassword();
        LoginActivity a = loginScreen();
        click(a, "tv_login_onekey_register");
        // Once an account is saved, the register form opens with no proposed name.
        assertEquals("", text(a, "et_register_account"));
        String second = newName("u");
        set(a, "et_register_account", second);
        set(a, "et_register_password", "secret2");
        click(a, "tv_register_account_register");
        await(() -> "注册成功".equals(dialogText("tv_dialog_title")));
        press("btn_dialog_cancel");
        LoginActivity b = loginScreen();
        // The login screen fills in the most recently registered account.
        assertEquals(second, text(b, "et_login_username"));
        ListView list = (ListView) view(b, "xp_lv_login_userlist");
        click(b, "ib_login_userlist");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 0 holds the first account. Picking it fills that account's name and password and
        // closes the list.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList(first, firstPassword, View.GONE),
                Arrays.asList(text(b, "et_login_username"), text(b, "et_login_password"), list.getVisibility()));
        click(b, "ib_login_userlist");
        // Deleting row 0 removes the first account and clears both fields.
        deleteItem(list);
        assertEquals(Arrays.asList(second, "", ""), Arrays.asList(ParamUtil.getUserModelList().get(0).getUsername(),
                text(b, "et_login_username"), text(b, "et_login_password")));
        // Deleting the last remaining account empties the list and hides it.
        deleteItem(list);
        assertTrue(ParamUtil.getUserModelList().isEmpty() && list.getVisibility() == View.GONE);
    }

    @Test
    public void linksOpenTheConfigsPagesPasswordShowsAndTheMarqueeRunsTheBroadcast() {
        LoginActivity a = start(false, false, false);
        // Each entry pairs a page name with the view that opens it.
        for (String link : new String[]{"help:ib_login_title_help", "suggest:ib_login_title_newgame",
                "password:tv_login_find_password"}) {
            click(a, link.split(":")[1]);
            Intent next = nextStarted();
            assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
            // Each page url is the config's page address followed by the page name.
            assertEquals("https://api.sdkservice.example/v1/page/" + link.split(":")[0], next.getStringExtra("url"));
        }
        EditText password = (EditText) view(a, "xp_et_login_password");
        // The toggle switches the password field between visible and hidden text.
        click(a, "ib_login_showpwd");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(a, "ib_login_showpwd");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertTrue(shown(a, "iv_login_horn"));
        ViewGroup notice = (ViewGroup) view(a, "xp_layout_login_notice");
        MarqueeView marquee = (MarqueeView) notice.getChildAt(notice.getChildCount() - 1);
        // The wait ends once the marquee has one child per notice and more than one notice.
        await(() -> marquee.getChildCount() > 1 && marquee.getChildCount() == marquee.getNotices().size());
        // The notices' keys, joined in order, give the whole broadcast text.
        assertEquals("新服开启，欢迎进入游戏请勿相信非官方充值渠道", String.join("", marquee.getNotices().keySet()));
    }

    /** Starts the game with the server's post-login steps on or off and opens the login screen. */
    private LoginActivity start(boolean identity, boolean phone, boolean notification) {
        StubServer.settings.put("need_identity", identity ? "1" : "0");
        StubServer.settings.put("ask_bind_phone", phone ? "1" : "0");
        // Removing the notification key turns the announcement off. Otherwise the server's default
        // announcement stays.
        if (!notification) {
            StubServer.settings.remove("notification");
        }
        startGame();
        return loginScreen();
    }

    private LoginActivity loginScreen() {
        PPHelper.Login(1, 2);
        screen = open(LoginActivity.class);
        return screen;
    }

    /** One-key registration with the proposed name, confirmed on the success dialog. */
    private String register(LoginActivity a) {
        click(a, "tv_login_onekey_register");
        String name = text(a, "et_register_account");
        click(a, "tv_register_account_register");
        await(() -> "注册成功".equals(dialogText("tv_dialog_title")));
        // Cancelling the success dialog finishes registration and answers the game.
        press("btn_dialog_cancel");
        return name;
    }

    private static void login(LoginActivity a) {
        // Ticking remember first keeps the remember prompt from interrupting the login.
        click(a, "tv_login_remember_password");
        click(a, "tv_login_now_login");
    }

    /** Sends a code on the register or bind view: the button counts down; the code is filled in. */
    private static String sendCode(LoginActivity a, String view) {
        // The number is 139 followed by eight digits taken from nanoTime mod 10^8, zero-padded, so
        // each call is likely to get a new phone.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        set(a, "et_" + view + "_phone", phone);
        click(a, "tv_" + view + "_sendcode");
        TextView send = (TextView) view(a, "xp_tv_" + view + "_sendcode");
        // The button reads 60 or 59 depending on whether the first tick has already run.
        await(() -> send.getText().toString().matches("(59|60)秒后重发"));
        assertFalse(send.isEnabled());
        set(a, "et_" + view + "_code", StubServer.codes.get(phone));
        return phone;
    }

    /** Closes the announcement and hands its result back to the login screen that opened it. */
    private void closeAnnouncement(Activity notify) {
        view(notify, "xp_notify_ib_close").performClick();
        assertTrue(notify.isFinishing());
        // Robolectric does not deliver activity results by itself, so the announcement's result
        // code is passed to the login screen.
        shadowOf(screen).receiveResult(notify.getIntent(), shadowOf(notify).getResultCode(), null);
    }

    private static void toast(Activity a, String button, String message) {
        // The reset keeps an earlier identical toast from satisfying the wait.
        ShadowToast.reset();
        click(a, button);
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void deleteItem(ListView list) {
        // The row's view is built through the adapter, and its delete button is clicked.
        list.getAdapter().getView(0, null, list).findViewById(id("ib_item_delete")).performClick();
    }

    private static boolean contains(View v, Class<?> type) {
        boolean found = type.isInstance(v);
        // The search is depth-first and stops at the first matching view.
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = contains(((ViewGroup) v).getChildAt(i), type);
        }
        return found;
    }

    private static String dialogText(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        // When no dialog is showing the result is "", so callers' awaits keep polling instead of
        // throwing.
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id(name));
        return t == null ? "" : t.getText().toString();
    }

    private static void press(String button) {
        ShadowDialog.getLatestDialog().findViewById(id(button)).performClick();
    }

    private static int id(String name) {
        // Every name gets the xp_ prefix before its resource id is looked up.
        return SOCommonUtil.getRes4Id(RuntimeEnvironment.getApplication(), "xp_" + name);
    }

    private static String tip(String name) {
        return SOCommonUtil.S(RuntimeEnvironment.getApplication(), "xp_" + name);
    }

    private static boolean shown(Activity a, String name) {
        return view(a, "xp_" + name).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity a, String name) {
        view(a, "xp_" + name).performClick();
    }

    private static void set(Activity a, String name, String text) {
        ((EditText) view(a, "xp_" + name)).setText(text);
    }

    private static String text(Activity a, String name) {
        return ((TextView) view(a, "xp_" + name)).getText().toString();
    }
}
