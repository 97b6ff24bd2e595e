/*
 * Drives the SDK end to end from the game's side under Robolectric. Each test starts the host
 * activity through SdkTestBase helpers, calls PPHelper entry points as the game would, and checks
 * the results: the answers in UnityHelper.received, toasts, dialogs, started intents and the state
 * recorded by StubServer. The floating ball and the request queue are static fields on the
 * superclass of XiPuSDK, and the tests read them by reflection, so they see the live objects.
 * Several tests stop the background work with PPHelper.OnDestroy and then change the queue or the
 * server settings. They then build a new ExampleHostActivity so that sending starts again against
 * the prepared state.
 */
package com.norvevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.norvevan.crazystudio.ExampleHostActivity;
import com.norvevan.crazystudio.UnityHelper;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.sdk.WebView;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.custom.view.MarqueeView;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.custom.view.XiPuDialog;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.server.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends SdkTestBase {
    @Test
    public void floatingBallHalfHidesSnapsToTheNearerEdgeOpensTheMenuAndSaysGoodbyeInTheCentre() throws Exception {
        // Logging in is what puts the floating ball on screen, so ball() is only non-null after
        // this.
        login();
        MenuBallImageView ball = ball();
        // The ball sits in a wrapper whose parent is the full-size root, so the root's width and
        // height bound every margin checked below.
        View root = (View) ball.getParent().getParent();
        int w = root.getWidth(), h = root.getHeight(), size = ball.getLayoutParams().width;
        // After five idle seconds the ball half-hides. With a ball size s its left margin becomes
        // -s/2, so half of it lies past the left edge.
        idle(5000);
        assertEquals(-size / 2, margins(ball).leftMargin);
        // The release at x = w - 30 is nearer the right edge, so the ball snaps flush right. For
        // example, with w = 480 and size = 63 the left margin is 417.
        drag(ball, 5, h / 2, w - 30, 10);
        assertEquals(w - size, margins(ball).leftMargin);
        idle(5000);
        // Half-hiding on the right side moves the left margin to w - size/2 and sets the right
        // margin to -size/2, pushing half the ball off screen.
        assertEquals(w - size / 2, margins(ball).leftMargin);
        assertEquals(-size / 2, margins(ball).rightMargin);
        // A release at x = 20 is nearer the left edge, so the ball snaps back to a left margin of
        // 0.
        drag(ball, w - 10, 20, 20, 20);
        assertEquals(0, margins(ball).leftMargin);
        // Down, move and up all at the same point count as a tap, which opens the popup menu
        // instead of moving the ball.
        drag(ball, w - 20, 20, w - 20, 20);
        ViewGroup menu = (ViewGroup) ball.popupWindow.getContentView();
        assertEquals(3, menu.getChildCount());
        // The badge count is private, so it is read by reflection. The gift entry clicked next is
        // expected to clear it from 1 to 0.
        assertEquals(1, field(MenuBallImageView.class, "mBadgeCount").get(ball));
        menu.getChildAt(1).performClick();
        assertEquals(0, field(MenuBallImageView.class, "mBadgeCount").get(ball));
        assertEquals("https://api.sdkhost.example/v1/page/gift", nextStarted().getStringExtra("url"));
        ball.popupWindow.dismiss();
        // A release in the middle of the screen hides the ball's wrapper and shows the goodbye
        // toast instead of snapping to an edge.
        drag(ball, w - 20, 20, w / 2, h / 2);
        assertEquals("下次再见，奴家会想你的！~", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
    }

    @Test
    public void ballStartsAtTheCornerOrSideCentreItsPositionNames() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        // s repeats the ball's size of 42 dp rounded to pixels. At density 1.5 that is (int) 63.5
        // = 63.
        int w = dm.widthPixels, h = dm.heightPixels, s = (int) (42 * dm.density + 0.5f);
        // The expected left and top margins are listed in the order left top, left middle, left
        // bottom, right top, right middle, right bottom. The loop relies on the six position
        // constants running consecutively from LEFT_TOP.
        int[][] at = {{0, 0}, {0, h / 2 - s / 2}, {0, h - s}, {w - s, 0}, {w - s, h / 2 - s / 2}, {w - s, h - s}};
        for (int i = 0; i < 6; i++) {
            MenuBallImageView b = new MenuBallImageView(a, XiPuSDK.LEFT_TOP + i, null);
            assertEquals(at[i][0], margins(b).leftMargin);
            assertEquals(at[i][1], margins(b).topMargin);
        }
    }

    @Test
    public void roleReportsAreCheckedDeduplicatedQueuedAndRecordedByTheServer() throws Exception {
        startGame();
        submitData(1, "r1", "Hero", "10", 7);
        // Before login the report only toasts and nothing is queued.
        assertEquals("用户未登录，请先登录", ShadowToast.getTextOfLatestToast());
        login();
        List<RequestModel> queue = queue();
        // The login's own requests drain first, so the queue sizes checked below count only this
        // test's reports.
        await(queue::isEmpty);
        PPHelper.OnDestroy(); // the worker stops, so the queue keeps what was accepted
        // Each of the five roles leaves exactly one field blank, with i choosing which one. The
        // queue stays empty, which shows every field is required.
        for (int i = 0; i < 5; i++) {
            RoleModel r = new RoleModel();
            r.setServerid(i == 0 ? "" : "7");
            r.setServername(i == 1 ? "" : "S7");
            r.setRoleid(i == 2 ? "" : "r1");
            r.setRolename(i == 3 ? "" : "Hero");
            r.setRolelevel(i == 4 ? "" : "10");
            XiPuSDK.getInstance().createRole(host, r);
        }
        assertTrue(queue.isEmpty());
        // Reports are deduplicated: two identical creates give one entry and two identical level
        // 10 upgrades give one. The level 11 upgrade is new, and the type 2 login adds another.
        submitData(1, "r1", "Hero", "10", 7);
        submitData(1, "r1", "Hero", "10", 7);
        submitData(3, "r1", "Hero", "10", 7);
        submitData(3, "r1", "Hero", "10", 7);
        submitData(3, "r1", "Hero", "11", 7);
        submitData(2, "r1", "Hero", "11", 7);
        assertEquals(4, queue.size()); // create, upgrade 10, upgrade 11, login
        // A fresh host activity starts the sending again, and the queue is awaited until the
        // server has taken every entry.
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        await(queue::isEmpty);
        Map<?, ?> roles = (Map<?, ?>) field(StubServer.class, "roles").get(null);
        // The server keys roles by openid, server id and role id. The int server id 7 is recorded
        // as "7.0".
        Map<?, ?> role = (Map<?, ?>) roles.get(ParamUtil.getUserModel().getOpenid() + "|7.0|r1");
        assertEquals("11", role.get("role_level"));
        assertTrue(role.containsKey("login_at"));
    }

    @Test
    public void requestQueueMovesAFailingHeadToTheTailAndHoldsAnEntryUntilItsBackoffStep() throws Exception {
        startGame();
        List<RequestModel> queue = queue();
        // Activation finishing and the queue draining are awaited together, so no startup request
        // is left mixed into the entries added below.
        await(() -> SPUtil.isActivate(host) && queue.isEmpty());
        PPHelper.OnDestroy();
        // Clearing the kwd_info preferences drops the activation flag. Only the queued activate
        // request can set it again, which the check below relies on.
        host.getSharedPreferences("kwd_info", 0).edit().clear().commit();
        HashMap<String, String> p = ParamUtil.getCommonParams(host);
        p.put("app_id", "app_demo");
        String activate = "https://api.sdkhost.example/v1/device/activate";
        // Every entry was created 16 s ago. The test expects an entry with count 1 to be due by
        // then and one with count 2 not yet, so the backoff step grows with the count.
        long old = System.currentTimeMillis() - 16000;
        RequestModel failing = new RequestModel("https://api.sdkhost.example/v1/none", p, "none", old, 0);
        RequestModel due = new RequestModel(activate, p, "activate", old, 1);
        RequestModel waiting = new RequestModel(activate, p, "activate", old, 2);
        queue.addAll(List.of(failing, due, waiting));
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // The wait ends once the due activate request has been sent and removed and the failing
        // head has been tried once and moved.
        await(() -> !queue.contains(due) && queue.contains(failing) && failing.getCount() == 1);
        Thread.sleep(500); // time to send the head, were it due
        assertTrue(SPUtil.isActivate(host));
        assertEquals("demo_channel", ParamUtil.getChannel(host));
        // The waiting entry is now the head with its count still 2, and the failing entry sits at
        // the tail. A failure therefore rotates the queue instead of blocking it.
        assertEquals(waiting, queue.get(0));
        assertEquals(2, waiting.getCount());
        assertEquals(failing, queue.get(queue.size() - 1));

        // an entry that failed seven times is dropped, so it holds up nothing behind it
        PPHelper.OnDestroy();
        queue.clear();
        // A creation time of 0 makes every backoff step long past, so the entry is retried until
        // its count reaches 7 and it leaves the queue.
        RequestModel spent = new RequestModel("https://api.sdkhost.example/v1/none", p, "none", 0L, 0);
        queue.add(spent);
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        await(queue::isEmpty);
        assertEquals(7, spent.getCount());
    }

    @Test
    public void heartbeatReplyShowsTheForcedAntiAddictionDialogAndPassesTheHoursToTheGame() throws Exception {
        // Alert and quit thresholds of 0 hours make the first heartbeat reply trigger the forced
        // anti-addiction dialog.
        StubServer.settings.getJSONObject("heartbeat").put("alert_hours", 0);
        StubServer.settings.getJSONObject("heartbeat").put("quit_hours", 0);
        login();
        // The role login report gives the heartbeat a role to send, and the wait makes sure it
        // reached the server.
        submitData(2, "r1", "Hero", "10", 7);
        List<RequestModel> queue = queue();
        await(queue::isEmpty);
        // The second argument is the id the game later sees at the start of its answer, here
        // "6:1,".
        PPHelper.LoginOut(1, 6);
        PPHelper.OnDestroy(); // a new game activity starts a heartbeat thread that sends at once
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        await(() -> "该玩家已持续玩了0小时".equals(ShadowToast.getTextOfLatestToast()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) view(d, "xp_tv_dialog_content")).getText().toString().contains("游戏时间已用完"));
        // The dialog is not cancelable, so the back key cannot dismiss it and only the confirm
        // button continues.
        assertFalse(shadowOf(d).isCancelable());
        view(d, "xp_btn_dialog_confirm").performClick();
        idle(10);
        assertEquals("6:1,", last());

        // a config that names no heartbeat address: the thread sends nothing and lives on
        ParamUtil.getConfigModel().setHeartbeat_url("");
        PPHelper.OnDestroy();
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // its first pass ends in its sleep rather than in an uncaught exception
        await(() -> worker("mSendHeartbeatThread") != null
                && worker("mSendHeartbeatThread").getState() == Thread.State.TIMED_WAITING);
    }

    @Test
    public void payOpensTheSignedPayPageWhoseEndOrBackKeyAnswersTheGameAndSendsOnePurchaseEvent() throws Exception {
        startGame();
        // Intents started earlier are drained, so each nextStarted below sees only what pay
        // started.
        while (nextStarted() != null) {
        }
        // Before login, pay opens nothing. After login, an amount of 0 is also refused without
        // opening a page.
        pay(12.5, "Hero", 8);
        assertNull(nextStarted());
        login();
        pay(0, "Hero", 8);
        assertNull(nextStarted());
        pay(12.5, "", 8);
        assertEquals("pay() RoleEntity parameter is not complete", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        pay(12.5, "Hero", 8);
        BrowserActivity b = open(BrowserActivity.class);
        String url = loaded(b);
        assertTrue(url.startsWith("https://api.sdkservice.example/v1/pay/start?"));
        // The amount 12.5 is sent in cents as 1250. The callback joins the two ids k1 and p9 with
        // a comma, URL-encoded as %2C.
        assertTrue(url.contains("amount=1250") && url.contains("callback=k1%2Cp9"));
        // The page is fetched from the stub server to check that it contains the success link
        // followed next.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("kwsdk://close_window_pay_success"));
        }
        // Following the success link answers the game under pay id 8.
        follow(b, "kwsdk://close_window_pay_success");
        assertEquals("8:1,", last());
        pay(12.5, "Hero", 9);
        // The back key on the pay page also answers the game, here under id 9.
        open(BrowserActivity.class).onBackPressed();
        assertEquals("9:1,", last());
        // Only the success link sends a purchase event, so the back-key path adds none and the
        // count stays at 1.
        assertEquals(1, EventUtils.events.stream().filter(e -> e.startsWith("purchase ")).count());
    }

    @Test
    public void kwsdkLinksEndThePayReportIdentityAndOpenWhatTheyName() throws Exception {
        login();
        // Each of the three endings closes the browser and answers the game under its own id, 20,
        // 21 and 22.
        String[] ends = {"close_window_pay_failed", "close_window_pay_confirm", "close_window_pay_cancel"};
        for (int i = 0; i < 3; i++) {
            pay(1, "Hero", 20 + i);
            BrowserActivity b = open(BrowserActivity.class);
            follow(b, "kwsdk://" + ends[i]);
            assertEquals((20 + i) + ":1,", last());
            assertTrue(b.isFinishing());
        }
        // Each identity link shows its status label as a toast and closes the browser.
        String[][] identity = {{"unverified", "未认证"}, {"kids", "未成年"}, {"adult", "已成年"}};
        for (String[] id : identity) {
            XiPuSDK.getInstance().identity(host);
            BrowserActivity b = open(BrowserActivity.class);
            assertTrue(loaded(b).startsWith("https://api.sdkhost.example/v1/usercenter/identity?"));
            follow(b, "kwsdk://identity_" + id[0]);
            assertEquals(id[1], ShadowToast.getTextOfLatestToast());
            assertTrue(b.isFinishing());
        }
        pay(1, "Hero", 30);
        BrowserActivity b = open(BrowserActivity.class);
        String page = loaded(b);
        // jump_url decodes its url parameter and opens it with a view intent outside the SDK
        // browser.
        follow(b, "kwsdk://jump_url?url=https%3A%2F%2Fexample.org%2Fnews");
        assertEquals("https://example.org/news", viewed(nextStarted()));
        // A link to an .apk file is also handed to a view intent instead of being loaded in the
        // page.
        follow(b, "https://api.sdkhost.example/v1/download/game.apk");
        assertEquals("https://api.sdkhost.example/v1/download/game.apk", viewed(nextStarted()));
        // about:blank is loaded first, so the reload by refresh_window shows up as the pay page's
        // url returning.
        system(b).loadUrl("about:blank");
        follow(b, "kwsdk://refresh_window");
        assertEquals(page, loaded(b));
        // unpay passes the text after "?" to the payment helper as tn, as its UPPayAssistEx log
        // line shows, and leaves the browser open.
        follow(b, "kwsdk://unpay?tn42");
        idle(10);
        assertTrue(ShadowLog.getLogsForTag("UPPayAssistEx").get(0).msg.contains("tn=tn42"));
        assertFalse(b.isFinishing());
        follow(b, "kwsdk://close_window");
        assertTrue(b.isFinishing());
        assertEquals("22:1,", last()); // pay 30 never finished
    }

    @Test
    public void exitDialogShowsTheQuitImageAndItsConfirmAnswersTheGame() throws Exception {
        startGame();
        // LoginOut shows the exit dialog, and its second argument is the id in the game's answer.
        PPHelper.LoginOut(1, 5);
        Dialog d = ShadowDialog.getLatestDialog();
        view(d, "xp_dialog_image").performClick();
        Intent quit;
        // The image click may start several intents. The loop skips those without data until the
        // view intent for the quit page.
        while ((quit = nextStarted()).getData() == null) {
        }
        assertEquals("https://api.sdkhost.example/v1/page/more_games", viewed(quit));
        view(d, "xp_btn_dialog_confirm").performClick();
        idle(10);
        assertEquals("5:1,", last());
    }

    @Test
    public void userCentreOpensInTheSdkBrowserAndItsSwitchAccountLinkAnswersTheChangeCallback() throws Exception {
        login();
        XiPuSDK.getInstance().showUserCenter(host);
        BrowserActivity b = open(BrowserActivity.class);
        assertTrue(loaded(b).startsWith("https://api.sdkhost.example/v1/usercenter/start_page?"));
        String page = loaded(b);
        // A failed image inside the page is not the main frame, so the page stays loaded.
        failed(b, page + "/logo.png", false); // one of the page's images: the page stays
        assertEquals(page, loaded(b));
        // A main-frame failure replaces the page with the bundled error page.
        failed(b, page, true);
        assertEquals("file:///android_asset/xp_error.html", loaded(b));
        follow(b, "kwsdk://switch_account");
        // The switch-account answer uses the second id given to PPHelper.Login. It also removes
        // the ball, clears the user and resets the activation flag.
        assertEquals("2:1,", last());
        assertNull(ball());
        assertNull(ParamUtil.getUserModel());
        assertFalse(ParamUtil.isActivate());
    }

    @Test
    public void loginScreenMarqueeSplitsALongBroadcastByTheViewWidth() throws Exception {
        StringBuilder notice = new StringBuilder();
        // Sixty consecutive characters from the same block, so each line's slice can be compared
        // exactly.
        for (int i = 0; i < 60; i++) {
            notice.append((char) ('一' + i));
        }
        StubServer.settings.getJSONObject("config").put("broadcast", List.of(Map.of("title", notice.toString())));
        startGame();
        PPHelper.Login(1, 2);
        LoginActivity a = open(LoginActivity.class);
        ViewGroup box = (ViewGroup) view(a, "xp_layout_login_notice");
        MarqueeView m = (MarqueeView) box.getChildAt(box.getChildCount() - 1);
        await(() -> m.getChildCount() > 0);
        // Characters per line are the view's width in dp divided by 13, truncated. For example,
        // 300 px at density 1.5 is 200 dp, and 200 / 13 gives 15 characters per line.
        int line = (int) ((int) (m.getWidth() / a.getResources().getDisplayMetrics().density + 0.5f) / 13f);
        // The number of lines is the rounded-up division, so 60 characters at 15 per line give 4
        // lines.
        assertEquals((60 + line - 1) / line, m.getChildCount());
        for (int i = 0; i < m.getChildCount(); i++) {
            // Each line holds its slice of the notice, and the last slice is cut at the sixtieth
            // character.
            assertEquals(notice.substring(i * line, Math.min(60, i * line + line)), ((TextView) m.getChildAt(i)).getText().toString());
        }
    }

    /** Starts the game and registers a new account on the login screen; the game gets its login result. */
    private void login() throws Exception {
        // The game is only started when no host exists yet, so tests may start it themselves
        // first.
        if (host == null) {
            startGame();
        }
        // Turning off the identity, phone-binding and announcement steps lets registration go
        // straight to the success dialog.
        StubServer.settings.put("need_identity", "0");
        StubServer.settings.put("ask_bind_phone", "0");
        StubServer.settings.put("notification", null);
        PPHelper.Login(1, 2);
        LoginActivity a = open(LoginActivity.class);
        registerNewAccount(a);
        await(() -> ShadowDialog.getLatestDialog() instanceof XiPuDialog);
        // Cancelling the success dialog continues the flow, and the game then gets its login
        // answer.
        view(ShadowDialog.getLatestDialog(), "xp_btn_dialog_cancel").performClick();
        await(() -> !UnityHelper.received.isEmpty());
        // The answer begins with callback id 1 and status 1, followed by the stub's openid.
        assertTrue(last().startsWith("1:1,oid"));
    }

    private static void pay(double amount, String roleName, int id) {
        // The id passed last is the one the game sees at the start of the pay answer, such as
        // "8:1,".
        PPHelper.Pay(100, "k1", amount, "p9", "gem", "60 gems", "r1", 10, roleName, "7", "S7", "1", "cs", id);
    }

    /** Hands a link to the SDK's WebViewClient the way the page's web view would. */
    private static void follow(BrowserActivity b, String url) {
        android.webkit.WebView w = system(b);
        // The client must return true, which means it handled the link instead of letting the web
        // view load it.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
    }

    /** The page's web view reports that loading the url failed. */
    private static void failed(BrowserActivity b, String url, boolean mainFrame) {
        // A failed request is built with only the url and main-frame flag varying. The error code
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(system(b)).getWebViewClient().onReceivedError(system(b), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    private static android.webkit.WebView system(BrowserActivity b) {
        // The SDK's WebView wraps a platform android.webkit.WebView, and Robolectric's shadowOf
        // works only on the platform one.
        return (android.webkit.WebView) ((WebView) view(b, "xp_wv_browser")).getView();
    }

    private static String loaded(BrowserActivity b) {
        return shadowOf(system(b)).getLastLoadedUrl();
    }

    private static String viewed(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    private static MenuBallImageView ball() throws Exception {
        // The field is static on XiPuSDK's superclass, so it is read with a null receiver.
        return (MenuBallImageView) field(XiPuSDK.class.getSuperclass(), "mBallIV").get(null);
    }

    @SuppressWarnings("unchecked")
    private static List<RequestModel> queue() throws Exception {
        return (List<RequestModel>) field(XiPuSDK.class.getSuperclass(), "mRequestEntityList").get(null);
    }

    private static ViewGroup.MarginLayoutParams margins(View v) {
        return (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    }

    private static void drag(View ball, int x, int y, int toX, int toY) {
        // Down, move and up are stamped 0, 10 and 20 ms apart. Idling afterwards runs the snap the
        // ball posts after the release.
        ball.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ball.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        ball.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(10);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task posted to run within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String last() {
        // Returns the game's latest answer. It requires at least one answer to have been received.
        return UnityHelper.received.get(UnityHelper.received.size() - 1);
    }
}
