/*
 * Drives the app's start-up under Robolectric against the stub server held in the inherited server
 * field. It covers the consent dialog's links, a duplicate launcher start, the permission requests
 * that gate set-up, the version update, translation loading and fallback, a database upgrade, and
 * the message list, notice, push and polling. reset stores APP_AGREE as "1" before every test, so
 * only a test that clears it sees the consent dialog. home() starts the main screen and, when
 * permissions are granted, blocks until set-up has downloaded the Chinese translation file. Tests
 * edit the store's tables before calling home() so that set-up reads the changed rows, and they
 * read results back from SPUtil, from Configs statics and from the store.
 */
package com.welritec.mojie.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Process;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.RealSplashActivity;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.model.db.ProductDatabase;
import com.welritec.mojie.service.PollingService;
import com.welritec.mojie.utils.AppShortCutUtil;
import com.welritec.mojie.utils.MyClickSpan;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.mine.MessageActivity;
import com.welritec.mojie.vm.mine.MessageDetailActivity;
import com.welritec.mojie.vm.mine.PrivacyPolicyActivity;
import com.welritec.mojie.vm.mine.UserAgreementActivity;

import com.alibaba.sdk.android.push.MessageReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.dialog.NoticeDialog;
import app.dialog.PrivacyDialog;
import app.dialog.UpdateDialog;
import app.dialog.UpdateProgressDialog;
import mojie.server.Store;

/** Issue 4: consent links, permissions and set-up, update, languages, messages, polling, push. */
public class StartupTest extends AppTestBase {
    /**
     * Every permission the start-up asks for; home(true) grants them all so no request dialog
     * stops set-up.
     */
    static final String[] ALL = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        // Marks consent as given so RealSplashActivity skips the privacy dialog; consentLinks…
        // clears it again to see the dialog.
        SPUtil.put("APP_AGREE", "1");
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Runs the full lifecycle through visible(), so views are attached and clicks on them
        // reach their listeners.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** The home screen; with every permission granted, waits until the set-up has downloaded the languages. */
    SplashActivity home(boolean granted) {
        // Permissions must be granted before the activity is built, because its start-up checks
        // them at once.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        SplashActivity home = open(SplashActivity.class, null);
        // The Chinese strings file is the last sign that set-up finished; without this wait, tests
        // would read Configs before the dictionary and languages arrive.
        if (granted) waitFor(() -> new File(Configs.LANGUAGE_URL, "zh_CN_strings.xml").length() > 0);
        return home;
    }

    String login(String uid) {
        // The token comes from the stub store, so the server accepts it; the uid and token are
        // then saved where the app reads its login.
        String token = server.store().issueToken(uid);
        SPUtil.put("APP_UID", uid);
        SPUtil.put("APP_TOKEN", token);
        return token;
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null rather than throwing when nothing was started, so asserting null checks
        // that no screen opened.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void consentLinksOpenTheAgreementThePolicyAndTheWebPage() {
        // An empty APP_AGREE makes RealSplashActivity show the PrivacyDialog instead of going on.
        SPUtil.put("APP_AGREE", "");
        RealSplashActivity real = open(RealSplashActivity.class, null);
        PrivacyDialog consent = (PrivacyDialog) ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) consent.contentView.getText();
        MyClickSpan[] links = text.getSpans(0, text.length(), MyClickSpan.class);
        assertEquals("User Agreement", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The span's last-click time is cleared before each click so the second link's click is
        // not dropped as a quick repeat.
        MyClickSpan.sLastClickTime = 0;
        links[0].onClick(consent.contentView);
        assertEquals(UserAgreementActivity.class.getName(), next(real));
        MyClickSpan.sLastClickTime = 0;
        links[1].onClick(consent.contentView);
        assertEquals(PrivacyPolicyActivity.class.getName(), next(real));
        consent.policyLink.performClick();
        Intent web = shadowOf(real).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The policy link opens WebActivity with the page address passed in the "url" extra.
        assertEquals("https://www.umeng.com/page/policy", web.getStringExtra("url"));

        // A translation holding only its own phrases still shows the dialog with both links.
        Configs.languageObject.addProperty("dialog_privacy_content2", "Read the User Agreement and the Privacy Policy.");
        open(RealSplashActivity.class, null);
        text = (Spanned) ((PrivacyDialog) ShadowDialog.getLatestDialog()).contentView.getText();
        assertEquals(2, text.getSpans(0, text.length(), MyClickSpan.class).length);
    }

    @Test
    public void aLauncherStartWhileTheTaskRunsClosesTheDuplicateAndStartsNothing() {
        org.robolectric.android.controller.ActivityController<RealSplashActivity> c = Robolectric.buildActivity(
                RealSplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Marked as not the task root before setup(), so onCreate sees a launcher intent arriving
        // while the task already runs.
        shadowOf(c.get()).setIsTaskRoot(false);
        RealSplashActivity duplicate = c.setup().get();
        assertTrue(duplicate.isFinishing());
        assertNull(next(duplicate));
    }

    @Test
    public void permissionsAreAskedInTurnThenTheAppSetsUp() {
        SplashActivity home = home(false);
        // The expected request codes, in order, paired with the first permission of each request:
        // phone state, then storage, then location.
        int[] codes = {1003, 1002, 1041};
        String[] first = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        for (int i = 0; i < 3; i++) {
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            assertEquals(codes[i], asked.requestCode);
            assertEquals(first[i], asked.requestedPermissions[0]);
            // The object-store domain stays empty until all three requests are answered, which
            // shows set-up waits for the permissions.
            assertTrue(Configs.ALIYUN_DOMAIN.isEmpty());
            shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
            // new int[n] is all zeros, which is PERMISSION_GRANTED, so each answer grants every
            // permission in the request.
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // Set up: the dictionary names the object store and the languages, whose translation files are downloaded.
        waitFor(() -> new File(Configs.LANGUAGE_URL, "zh_CN_strings.xml").length() > 0);
        assertEquals(server.baseUrl() + server.store().bucket, Configs.ALIYUN_DOMAIN);
        assertEquals(2, Configs.languageList.size());
        assertTrue(new File(Configs.LANGUAGE_URL, "en_strings.xml").length() > 0);
        assertFalse(Configs.englishObject.entrySet().isEmpty());
    }

    @Test
    public void aDenialShowsTheToastAndIsNotAskedAgainForTwoDays() {
        SplashActivity home = home(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED; the denial is stored so canApplyPermission refuses for a while.
        home.onRequestPermissionsResult(1003, asked.requestedPermissions, new int[]{-1});
        assertEquals("Please allow the phone state permission in the settings", ShadowToast.getTextOfLatestToast());
        assertFalse(StrUtils.canApplyPermission(Manifest.permission.READ_PHONE_STATE));

        home.initAfterPermissions();
        // assertSame shows initAfterPermissions made no new request while the denial is fresh.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());

        // Stores the denial time in seconds as 172801 s ago, one second past 2 × 24 × 3600, so the
        // two-day wait has ended and the request is allowed again.
        SPUtil.put(Manifest.permission.READ_PHONE_STATE, System.currentTimeMillis() / 1000 - 2 * 24 * 3600 - 1);
        assertTrue(StrUtils.canApplyPermission(Manifest.permission.READ_PHONE_STATE));
        home.initAfterPermissions();
        assertEquals(1003, shadowOf(home).getLastRequestedPermission().requestCode);

        // A storage denial still loads the version and the dictionary.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        home.initAfterPermissions();
        assertEquals(1002, shadowOf(home).getLastRequestedPermission().requestCode);
        // Denying both storage permissions must not stop set-up: the domain still arrives from the
        // dictionary.
        home.onRequestPermissionsResult(1002, shadowOf(home).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        waitFor(() -> !Configs.ALIYUN_DOMAIN.isEmpty());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogThenDownloadsAndInstalls() throws Exception {
        // The first app_versions row is raised to 1.0.1 before start-up, so the version check
        // finds a newer build.
        JsonObject row = server.store().table("app_versions").get(0);
        row.addProperty("version", "1.0.1");
        row.addProperty("remark", "Faster cutting.");
        SplashActivity home = home(true);
        // The version check runs in the background, so the dialog is awaited rather than expected
        // at once.
        waitFor(() -> home.updateApkDialog != null && home.updateApkDialog.isShowing());
        UpdateDialog update = home.updateApkDialog;
        assertEquals("New version 1.0.1", update.remarkText.getText().toString());
        assertEquals("Faster cutting.", update.versionText.getText().toString());

        update.updateButton.performClick();
        assertFalse(update.isShowing());
        UpdateProgressDialog progress = (UpdateProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Updating...", progress.messageText.getText().toString());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the downloaded file through the app's FileProvider
        // authority, not at a file path.
        assertEquals("content://com.welritec.mojie.fileprovider/download/mojie-1.0.0.apk", install.getData().toString());
        File apk = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "mojie-1.0.0.apk");
        // Equal sizes show the whole file from the stub server's files directory was written to
        // the downloads folder.
        assertEquals(Files.size(new File("stubs/server/files/app/mojie-1.0.0.apk").toPath()), apk.length());
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        // After starting the installer the app kills its process and leaves NEED_CLEAR_DOWNLOAD
        // set to "1".
        assertEquals("1", SPUtil.get("NEED_CLEAR_DOWNLOAD", "0"));
    }

    @Test
    public void theSameVersionShowsNoDialogAndTheAskedCheckSaysSo() {
        SplashActivity home = home(true);
        // Passing true makes a check with no newer version say so in a toast; no update dialog is
        // created.
        home.getAppVersion(true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
        assertNull(home.updateApkDialog);
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(Utils.isUpdateApp("1.0.0", "1.0.1"));
        // Parts compare as numbers: 10 > 9, where a string comparison would put "1.0.10" before
        // "1.0.9".
        assertTrue(Utils.isUpdateApp("1.0.9", "1.0.10"));
        // A missing third part counts as lower, so 1.0 to 1.0.1 is an update.
        assertTrue(Utils.isUpdateApp("1.0", "1.0.1"));
        assertFalse(Utils.isUpdateApp("1.0.0", "1.0.0"));
        // The first differing part decides: 2 > 1, so the later 0 < 9 does not make it an update.
        assertFalse(Utils.isUpdateApp("1.2.0", "1.1.9"));
        assertFalse(Utils.isUpdateApp("1.0.0", ""));
    }

    @Test
    public void theDictionaryRefreshesTheTabsInTheChosenLanguage() {
        // The chosen language is stored before start-up, so the title and the tabs are built from
        // the Chinese translation.
        SPUtil.put("CURRENT_LANGUAGE_2", "zh_CN");
        SplashActivity home = home(true);
        assertEquals("扫一扫", home.titleText.getText().toString());
        assertEquals("社区", home.bottomNavigation.getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void translationsFallBackFromTheDownloadToTheAssetsToRString() {
        home(true);
        assertEquals("Record not found", StrUtils.getLanguage("code_404"));
        assertEquals("Scan", StrUtils.getLanguage("go_scan"));
        assertEquals("Mojie", StrUtils.getLanguage("app_name"));
        SPUtil.put("CURRENT_LANGUAGE_2", "zh_CN");
        // Reloads the translation map for the newly chosen language; getLanguage reads
        // Configs.languageObject, not the stored choice.
        Configs.languageObject = StrUtils.xmlToJson(app);
        assertEquals("记录不存在", StrUtils.getLanguage("code_404"));
        assertEquals("扫一扫", StrUtils.getLanguage("go_scan"));
        // app_name is the same in both languages, as it is expected to come from the last
        // fallback, R.string.
        assertEquals("Mojie", StrUtils.getLanguage("app_name"));
    }

    @Test
    public void setUpAddsAColumnWhoseNameIsPartOfAnother() {
        // Creates MojieDB with a message table that has richContent but no content column, as an
        // older schema would.
        SQLiteDatabase older = app.openOrCreateDatabase("MojieDB", 0, null); // an older version's table
        older.execSQL("create table message (id integer primary key, richContent varchar)");
        older.close();
        // Clearing both statics makes ProductDatabase open the file again during set-up, so its
        // column check runs over the older table.
        ProductDatabase.productDatabase = null; // as in a new process, the database is opened anew
        ProductDatabase.dbhelper = null;
        home(true);
        // rawQuery throws if the content column was not added, for example if its name were taken
        // as present because it is part of richContent.
        app.openOrCreateDatabase("MojieDB", 0, null).rawQuery("select content from message", null).close();
    }

    @Test
    public void messagesShowTheBadgesAndTheListOpensDetailsDeletesAndClearsThem() {
        SplashActivity home = home(true);
        // The uid is set, but no token is issued as login() would, so tapping messages asks for
        // login first.
        SPUtil.put("APP_UID", "u1004");
        home.getMessage(true);
        waitFor(() -> home.messageBadge.getVisibility() == View.VISIBLE);
        // Child 4 of the menu view is the mine tab's item; a third child there is the badge view.
        ViewGroup mine = (ViewGroup) ((ViewGroup) home.bottomNavigation.getChildAt(0)).getChildAt(4);
        assertEquals(3, mine.getChildCount());

        home.bottomNavigation.setSelectedItemId(R.id.menu_mine);
        assertEquals(View.VISIBLE, home.messageLayout.getVisibility());
        home.messageLayout.performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // The login screen is started for a result with request code 1020.
        assertEquals(1020, toLogin.requestCode);

        login("u1004");
        // Twenty older copies of message 3, dated in April, make the list longer than one page of
        // 20.
        for (int i = 1; i <= 20; i++) {
            JsonObject older = server.store().find("messages", "id", "3").deepCopy();
            older.addProperty("id", "o" + i);
            older.addProperty("create_time", String.format("2024-04-%02d 10:00:00", i));
            server.store().table("messages").add(older);
        }
        home.messageLayout.performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), list.getComponent().getClassName());
        MessageActivity messages = open(MessageActivity.class, list);
        // Opening the list hides the badge on the home screen.
        assertEquals(View.GONE, home.messageBadge.getVisibility());
        ListView rows = messages.messageListView;
        waitFor(() -> rows.getAdapter().getCount() == 20);
        assertEquals("Your report was received", ((MessageBean.Message) rows.getAdapter().getItem(0)).getTitle());
        messages.refreshLayout.autoLoadMore();
        // Loading more adds the remaining rows to reach 23 in all.
        waitFor(() -> rows.getAdapter().getCount() == 23);
        assertEquals("o1", ((MessageBean.Message) rows.getAdapter().getItem(21)).getId());
        assertEquals("-1", ((MessageBean.Message) rows.getAdapter().getItem(22)).getId());

        rows.getAdapter().getView(1, null, rows).performClick();
        MessageDetailActivity shown = open(MessageDetailActivity.class, shadowOf(messages).getNextStartedActivity());
        assertEquals("Welcome", shown.titleText.getText().toString());
        assertEquals("2024-05-01 10:00:00", shown.timeText.getText().toString());

        // Deleting row 0 removes it from the list and records the uid in deleted_by of message 3
        // on the server.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_message_delete).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 22);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("u1004", server.store().find("messages", "id", "3").getAsJsonArray("deleted_by").get(0).getAsString());
    }

    @Test
    public void aNewMessageEventShowsTheNoticeThatOpensTheList() {
        SplashActivity home = home(true);
        MessageBean.Message message = new MessageBean.Message();
        // The leading space is kept; the notice title is built from a prefix and this title.
        message.setTitle(" Welcome");
        EventBus.getDefault().post(message);
        NoticeDialog notice = home.toastDialog;
        assertTrue(notice.isShowing());
        assertEquals("New message Welcome", notice.titleView.getText().toString());
        notice.titleView.performClick();
        assertFalse(notice.isShowing());
        // Tapping the notice closes it and clears home.toastDialog before opening the list.
        assertNull(home.toastDialog);
        assertEquals(MessageActivity.class.getName(), next(home));
    }

    @Test
    public void aPushForThisUserShowsTheBadgeAndANotificationThatOpensTheDetail() throws Exception {
        login("u1004");
        SplashActivity home = home(true);
        // Start-up loads the user's messages and shows the badge; it is hidden again so the push's
        // effect can be seen.
        waitFor(() -> home.messageBadge.getVisibility() == View.VISIBLE);
        home.messageBadge.setVisibility(View.GONE);

        Intent push = new Intent(MessageReceiver.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, "new_message").putExtra(MessageReceiver.EXTRA_CONTENT, "{\"uid\":\"u1003\"}");
        app.sendBroadcast(push);
        waitFor(() -> true);
        // A push that names another uid leaves the badge hidden and posts no notification.
        assertEquals(View.GONE, home.messageBadge.getVisibility());

        // The same intent, now naming the logged-in uid, shows the badge and posts one
        // notification.
        app.sendBroadcast(push.putExtra(MessageReceiver.EXTRA_CONTENT, "{\"uid\":\"u1004\"}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals(View.VISIBLE, home.messageBadge.getVisibility());
        ViewGroup mine = (ViewGroup) ((ViewGroup) home.bottomNavigation.getChildAt(0)).getChildAt(4);
        assertEquals(3, mine.getChildCount());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your report was received", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification channel plays the app's raw message sound.
        assertEquals("android.resource://com.welritec.mojie/" + R.raw.message, nm.getNotificationChannel("welritec_mojie").getSound().toString());
        assertEquals(1, AppShortCutUtil.count);

        // Sending the notification's intent opens MessageDetailActivity with the message in the
        // MESSAGE_INFO extra.
        n.contentIntent.send();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Your report was received", ((MessageBean.Message) detail.getSerializableExtra("MESSAGE_INFO")).getTitle());
        assertFalse("0".equals(SPUtil.get("MESSAGE_UPDATE_TIME", "0")));
        // Opening the detail sets MESSAGE_UPDATE_TIME and removes the badge view from the mine
        // tab, leaving two children.
        assertEquals(2, mine.getChildCount());
    }

    @Test
    public void pollingFetchesATokenAndNewMessagesForTheListOnTop() {
        login("u1004");
        SplashActivity home = home(true);
        assertEquals(PollingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        MessageActivity messages = open(MessageActivity.class, null);
        waitFor(() -> messages.messageListView.getAdapter().getCount() == 3);
        JsonObject fresh = server.store().find("messages", "id", "3").deepCopy();
        fresh.addProperty("id", "4");
        fresh.addProperty("title", "Cut finished");
        // Dated 60 s in the future, so it is newer than anything the list has already shown.
        fresh.addProperty("create_time", Store.time(Store.nowSec() + 60));
        server.store().table("messages").add(fresh);
        // Cleared so that the assert below shows the poll found a new message.
        SplashActivity.hasMessage = false;
        // Waits for the start-up's own STS token, so the one fetched by the poll can be told apart
        // from it.
        waitFor(() -> server.store().stsTokens.containsKey(Configs.securityToken));
        String before = Configs.securityToken;

        PollingService service = Robolectric.buildService(PollingService.class).create().get();
        // The service acts on the activity held in this static, so it is set before the calls.
        PollingService.currentActivity = home;
        service.fetchStsToken();
        service.loadMessages();
        // Both the refreshed list and a different security token must arrive; each is fetched in
        // the background.
        waitFor(() -> messages.messageListView.getAdapter().getCount() == 2 && !before.equals(Configs.securityToken));
        assertEquals("Cut finished", ((MessageBean.Message) messages.messageListView.getAdapter().getItem(0)).getTitle());
        assertTrue(SplashActivity.hasMessage);
        assertTrue(server.store().stsTokens.containsKey(Configs.securityToken));
    }
}
