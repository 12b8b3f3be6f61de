/*
 * Robolectric tests for the Mine tab and the screens it opens, each run against the test server's
 * in-memory store. Each test calls openMine from MineTestBase, which logs a seeded uid in and
 * waits until the tab has loaded. The test then edits store rows or tokens, drives views, dialogs
 * and activity results through Robolectric shadows, and polls with waitFor until the app's network
 * callbacks reach the expected state. Helpers at the end write JPEG files that stand in for what
 * the gallery, camera and crop screens would write.
 */
package com.welritec.mojie.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import app.dialog.UpdateDialog;
import app.home.fragment.MineFragment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.google.gson.JsonObject;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.account.LoginActivity;
import com.welritec.mojie.vm.mine.AboutUsActivity;
import com.welritec.mojie.vm.mine.LanguageActivity;
import com.welritec.mojie.vm.mine.PrivacyPolicyActivity;
import com.welritec.mojie.vm.mine.UserAgreementActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MineTabTest extends MineTestBase {

    /**
     * Returns the store's row for the uid. Tests edit this object with addProperty and expect the
     * server's next answer to carry the change, as the nickname test does.
     */
    JsonObject user(String uid) {
        return server.store().find("users", "uid", uid);
    }

    @Test
    public void profileShowsNameIdAvatarAndTheAgentsRows() {
        MineFragment f = openMine("u1002").mineFragment;
        assertEquals("Eve", f.tvName.getText().toString());
        // The id shown is the localised label followed by the user's mojie_id, with no separator
        // between them.
        assertEquals(StrUtils.getLanguage("mojie_id") + "10000002", f.tvMojieId.getText().toString());
        assertEquals(View.VISIBLE, f.llUserInformation.getVisibility());
        assertEquals(View.GONE, f.llUnlogin.getVisibility());
        // For u1002, which is an agent account, all five agent-only rows and the badge must be
        // visible.
        for (View row : new View[]{f.svCustom, f.svMall, f.svPromotion, f.svChangePassword, f.ivAgent}) {
            assertEquals(View.VISIBLE, row.getVisibility());
        }
        assertEquals(StrUtils.getLanguage("my_promotion"), f.svPromotion.titleView.getText().toString());
    }

    @Test
    public void plainWechatUserSeesNoAgentRowsNorPasswordRow() {
        // Setting login_method to wechat before the tab opens is what hides the password row along
        // with the agent rows.
        user("u1003").addProperty("login_method", "wechat");
        MineFragment f = openMine("u1003").mineFragment;
        assertEquals("Alice", f.tvName.getText().toString());
        for (View row : new View[]{f.svCustom, f.svMall, f.svPromotion, f.svChangePassword, f.ivAgent}) {
            assertEquals(View.GONE, row.getVisibility());
        }
    }

    @Test
    public void adminGetsTheSellerBadge() {
        assertEquals(View.VISIBLE, openMine("u1001").mineFragment.ivAgent.getVisibility());
    }

    @Test
    public void aPullAnsweredWithAnErrorPageEnds() throws Exception {
        MineFragment f = openMine("u1003").mineFragment;
        // Port 0 lets the system choose a free local port. The handler reads the request body and
        // then answers 200 with HTML instead of the JSON the app parses.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // a proxy's error page
        proxy.createContext("/", ex -> {
            byte[] page = "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        proxy.start();
        // Pointing mojie.host at this server sends the following requests to it.
        System.setProperty("mojie.host", "http://127.0.0.1:" + proxy.getAddress().getPort());
        f.refreshLayout.autoRefresh();
        // waitFor only succeeds once autoRefresh accepts a new pull, so the test passes only if
        // the HTML answer ended the first pull.
        waitFor(() -> f.refreshLayout.autoRefresh()); // a new pull starts only once the last one has ended
        proxy.stop(0);
    }

    @Test
    public void pullToRefreshShowsServerChangesAnd412LogsOut() {
        MineFragment f = openMine("u1003").mineFragment;
        // The change is made after the tab has loaded, so only the refresh can bring it to the
        // screen.
        user("u1003").addProperty("nickname", "Alice B");
        f.refreshLayout.autoRefresh();
        waitFor(() -> f.tvName.getText().toString().equals("Alice B"));
        // With every token cleared, the token the app holds is unknown to the server, so the next
        // refresh is rejected and must log the user out.
        server.store().tokens.clear();
        f.refreshLayout.autoRefresh();
        waitFor(() -> f.llUnlogin.getVisibility() == View.VISIBLE);
        // Logging out must empty the stored token as well as switching the header to the
        // logged-out layout.
        assertEquals("", SPUtil.get("APP_TOKEN", ""));
        assertEquals(View.GONE, f.llUserInformation.getVisibility());
    }

    /** Picks from the album (13), the crop (12) writes the chosen file: upload, user/update, new avatar. */
    @Test
    public void avatarFromAlbumIsCroppedUploadedAndShown() throws Exception {
        SplashActivity a = openMine("u1003");
        MineFragment f = a.mineFragment;
        ShadowActivity sa = shadowOf(a);
        f.civAvatar.performClick();
        // In the photo-source dialog, item 0 is the album, and the next assertion checks that it
        // starts ACTION_PICK.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file is written into the app's cache, because the gallery is not really run.
        File picked = jpeg(new File(albumDir(), "picked.jpg"));
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop request names its output file in the "output" extra, and the test writes a JPEG
        // there as the crop screen would.
        Uri out = crop.getParcelableExtra("output");
        jpeg(new File(out.getPath()));
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload dialog is shown as soon as the crop returns, before the upload finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // uploadDialog is set back to null when the upload chain ends, so this waits for the
        // upload and the profile save.
        waitFor(() -> f.uploadDialog == null);
        // The object key is user/head/<uid>/<crop file name>. For example, a crop output named
        // a.jpg gives user/head/u1003/a.jpg, stored under bucket + "/" + key and saved as
        // Configs.ALIYUN_DOMAIN + "/" + key.
        String key = "user/head/u1003/" + new File(out.getPath()).getName();
        assertTrue(server.store().objects.containsKey(server.store().bucket + "/" + key));
        assertEquals(Configs.ALIYUN_DOMAIN + "/" + key, user("u1003").get("profile_photo").getAsString());
        waitFor(() -> SPUtil.get("APP_USERINFO", "").toString().contains(key));
        // The avatar counts as shown only once the image view holds a Glide-loaded bitmap
        // drawable.
        waitFor(() -> f.civAvatar.getDrawable() != null && f.civAvatar.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
    }

    /** The store refuses the upload, then the server refuses the save: each time the upload dialog closes. */
    @Test
    public void failedAvatarUploadOrSaveClosesTheDialog() throws Exception {
        SplashActivity a = openMine("u1003");
        // With no STS tokens, the store rejects the first upload.
        server.store().stsTokens.clear();
        takeAvatar(a);
        waitFor(() -> a.mineFragment.uploadDialog == null);
        // getStsToken fetches a new STS token. The wait ensures that Configs.securityToken holds a
        // token the store knows before the second try.
        a.getStsToken();
        waitFor(() -> server.store().stsTokens.containsKey(Configs.securityToken));
        // The upload can now succeed, but the profile save that follows is refused because the
        // login token is gone.
        server.store().tokens.clear();
        takeAvatar(a);
        waitFor(() -> a.mineFragment.uploadDialog == null);
        // Neither failure may change the stored photo, which stays empty.
        assertEquals("", user("u1003").get("profile_photo").getAsString());
    }

    /**
     * Runs the camera path up to the start of the upload. Item 1 of the source dialog is the
     * camera, the app's photoUri receives the picture, and the second receiveResult answers the
     * crop request. The caller must then wait for uploadDialog to become null.
     */
    static void takeAvatar(SplashActivity a) throws Exception {
        ShadowActivity sa = shadowOf(a);
        a.mineFragment.civAvatar.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = sa.getNextStartedActivityForResult().intent;
        // The camera writes to the file the app chose, so the JPEG goes to photoUri's path.
        jpeg(new File(a.mineFragment.photoUri.getPath()));
        sa.receiveResult(camera, Activity.RESULT_OK, new Intent());
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.mineFragment.uploadDialog.isShowing());
    }

    @Test
    public void cameraPhotoWithCancelledCropUploadsNothing() throws Exception {
        SplashActivity a = openMine("u1003");
        ShadowActivity sa = shadowOf(a);
        a.mineFragment.civAvatar.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = sa.getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        jpeg(new File(a.mineFragment.photoUri.getPath()));
        sa.receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = sa.getNextStartedActivityForResult().intent;
        // The camera picture is passed to the crop screen as its input.
        assertEquals(a.mineFragment.photoUri, crop.getData());
        // A cancelled crop returns no data intent. The app must not create the upload dialog and
        // must not touch the photo.
        sa.receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertNull(a.mineFragment.uploadDialog);
        assertEquals("", user("u1003").get("profile_photo").getAsString());
    }

    @Test
    public void logOutAsksThenClearsTheUserAndTheBadge() {
        SplashActivity a = openMine("u1003");
        MineFragment f = a.mineFragment;
        // The badge is made visible first, so its hiding proves that logout reached the activity.
        a.messageBadge.setVisibility(View.VISIBLE);
        f.llExit.performClick();
        // Cancelling must close the dialog and leave the login token in place.
        f.exitDialog.cancelButton.performClick();
        assertFalse(f.exitDialog.isShowing());
        assertNotEquals("", SPUtil.get("APP_TOKEN", ""));
        f.llExit.performClick();
        f.exitDialog.confirmButton.performClick();
        waitFor(() -> a.messageBadge.getVisibility() == View.GONE);
        assertFalse(f.exitDialog.isShowing());
        // Confirming clears both the token and the cached user info.
        assertEquals("", SPUtil.get("APP_TOKEN", ""));
        assertEquals("", SPUtil.get("APP_USERINFO", ""));
        assertEquals(View.VISIBLE, f.llUnlogin.getVisibility());
        assertEquals(View.GONE, f.llExit.getVisibility());
    }

    @Test
    public void rowsOpenTheirPagesWithTheToken() {
        SplashActivity a = openMine("u1002");
        MineFragment f = a.mineFragment;
        String token = (String) SPUtil.get("APP_TOKEN", "");
        // The suffix that report and feedback URLs share: the encoded Configs.ALIYUN_DOMAIN and
        // the language, which is en because openMine sets it.
        String path = "&path=" + StrUtils.encodeUrl(Configs.ALIYUN_DOMAIN) + "&language=en";
        f.svMall.performClick();
        // The mall URL takes no token, unlike report and feedback.
        assertEquals(StrUtils.getMallUrl() + "mine", next(a).getStringExtra("url"));
        f.svReport.performClick();
        assertEquals(StrUtils.getMyFeedBackUrl() + token + path, next(a).getStringExtra("url"));
        f.svFeedback.performClick();
        Intent feedback = next(a);
        assertEquals(WebActivity.class.getName(), feedback.getComponent().getClassName());
        // Feedback opens the publish list with type=2 added after the shared suffix.
        assertEquals(StrUtils.getPublishListUrl() + token + path + "&type=2", feedback.getStringExtra("url"));
        f.svPromotion.performClick();
        assertEquals(StrUtils.getMyCashUrl(), next(a).getStringExtra("url"));
        f.svLanguage.performClick();
        assertEquals(LanguageActivity.class.getName(), next(a).getComponent().getClassName());
        f.svAboutUs.performClick();
        assertEquals(AboutUsActivity.class.getName(), next(a).getComponent().getClassName());
        // The device row starts no activity; it switches the main pager to page 3.
        f.svDevice.performClick();
        assertEquals(3, a.viewPager.getCurrentItem());
    }

    @Test
    public void rowsNeedingALoginOpenTheLoginScreenFirst() {
        // With no user logged in, rows that need a login start LoginActivity for a result.
        SplashActivity a = openMine(null);
        a.mineFragment.svMall.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The page that was asked for is kept in webUrl so that it can be opened after login.
        assertEquals(StrUtils.getMallUrl() + "mine", a.webUrl);
    }

    @Test
    public void languagePickSavesItAndRestartsTheApp() {
        SplashActivity a = openMine("u1003");
        a.mineFragment.svLanguage.performClick();
        LanguageActivity l = start(LanguageActivity.class, next(a));
        shadowOf(l.languageListView).populateItems();
        assertEquals("English", ((android.widget.TextView) l.languageListView.getChildAt(0).findViewById(R.id.tv_language_name)).getText().toString());
        // Row 0 is the current language, so picking it starts nothing.
        l.languageListView.performItemClick(null, 0, 0);
        assertNull(next(l));
        // With write permission denied, picking another language only requests permission with
        // code 1002, and the saved language stays en.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        l.languageListView.performItemClick(null, 1, 1);
        assertEquals(1002, shadowOf(l).getLastRequestedPermission().requestCode);
        assertEquals("en", SPUtil.get(Configs.CURRENT_LANGUAGE, ""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        l.languageListView.performItemClick(null, 1, 1);
        assertEquals("zh_CN", SPUtil.get(Configs.CURRENT_LANGUAGE, ""));
        // Once permission is granted, the new language is saved and the app restarts at
        // SplashActivity with FLAG_ACTIVITY_CLEAR_TASK, and the language screen finishes.
        Intent restart = next(l);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(l.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionItsPagesAndAnUpdate() {
        // The strings must be in the translation file before openMine, because the app downloads
        // it at start. The XML holds a backslash followed by n, which the app must turn into a
        // line break.
        translate("u1", "Terms, first paragraph", "p31", "Privacy, last\\nparagraph");
        SplashActivity a = openMine(null);
        // This waits until the downloaded strings include the added key.
        waitFor(() -> Configs.languageObject.has("p31"));
        a.mineFragment.svAboutUs.performClick();
        AboutUsActivity about = start(AboutUsActivity.class, next(a));
        assertEquals("mojie1.0.0", about.versionView.getText().toString());
        about.userAgreementLayout.performClick();
        UserAgreementActivity terms = start(UserAgreementActivity.class, next(about));
        assertEquals("Terms, first paragraph", terms.paragraphViews.get(0).getText().toString());
        about.privacyPolicyLayout.performClick();
        PrivacyPolicyActivity privacy = start(PrivacyPolicyActivity.class, next(about));
        // Paragraph keys count from 1 here, so p31 is the view at index 30.
        assertEquals("Privacy, last\nparagraph", privacy.paragraphViews.get(30).getText().toString());
        JsonObject v = new JsonObject();
        v.addProperty("type", "2");
        v.addProperty("version", "1.1.0");
        v.addProperty("file", "app/mojie-1.0.0.apk");
        v.addProperty("remark", "Faster cuts.");
        // Inserting at index 0 puts the new version ahead of the seeded rows.
        server.store().table("app_versions").add(0, v);
        about.updateLayout.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // The update dialog's remark must end with the new version number.
        assertTrue(((UpdateDialog) ShadowDialog.getLatestDialog()).remarkText.getText().toString().endsWith("1.1.0"));
    }

    /**
     * Returns an album folder in the app's cache. mkdirs does nothing if the folder already
     * exists.
     */
    static File albumDir() {
        File d = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album");
        d.mkdirs();
        return d;
    }

    /**
     * Writes a 64×64 single-colour bitmap as a JPEG at quality 90 and returns the same file, so a
     * call can be used inline.
     */
    static File jpeg(File file) throws Exception {
        Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
