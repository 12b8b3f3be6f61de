/*
 * Shared setup for the Mine tests: a helper that opens the tab as a given user and waits until its
 * start-up requests have answered. Further helpers start a requested activity, extend the server's
 * English strings, read the next started intent and manage the toast rate limit. Every helper
 * works on the server store and the SPUtil preferences that AppTestBase provides.
 */
package com.welritec.mojie.mine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.ToastUtils;

import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a returning user (consent given, permissions granted) and opens the Mine tab. */
abstract class MineTestBase extends AppTestBase {

    /** Logs uid in (null: nobody), starts SplashActivity and taps the Mine tab. */
    SplashActivity openMine(String uid) {
        // Granting every runtime permission up front keeps permission prompts from interrupting
        // start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        SPUtil.put("APP_AGREE", "1");
        SPUtil.put(Configs.CURRENT_LANGUAGE, "en");
        // The token is issued by the server store, so requests made with it are accepted until a
        // test clears the store's tokens.
        if (uid != null) SPUtil.saveUserInfo("", "", server.store().issueToken(uid), uid);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        a.findViewById(R.id.menu_mine).performClick();
        // This waits only for a logged-in user, since no profile is loaded without one.
        if (uid != null) waitFor(() -> a.mineFragment.userInfoLoaded && a.mineFragment.tvName.length() > 0);
        long settled = System.currentTimeMillis() + 500; // the tab asks for the profile twice: both answer first
        waitFor(() -> System.currentTimeMillis() > settled);
        // Configs.ALIYUN_DOMAIN and Configs.languageList are filled by start-up requests, and
        // tests build URLs and pick languages from them.
        waitFor(() -> !Configs.ALIYUN_DOMAIN.isEmpty() && !Configs.languageList.isEmpty());
        return a;
    }

    /** Starts the screen the intent names, as the system would for the activity that asked. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Builds the activity and runs it through setup, leaving it resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Adds strings to the server's English translation file, which the app downloads at start. */
    void translate(String... keysAndTexts) {
        // keysAndTexts alternates key and text, so it needs an even length; an odd count fails at
        // keysAndTexts[i + 1].
        String key = server.store().bucket + "/language/app/en_strings.xml";
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < keysAndTexts.length; i += 2) {
            lines.append("    <string name=\"").append(keysAndTexts[i]).append("\">").append(keysAndTexts[i + 1]).append("</string>\n");
        }
        String xml = new String(server.store().objects.get(key), StandardCharsets.UTF_8);
        // The new entries are put just before the closing resources tag of the stored file.
        server.store().objects.put(key, xml.replace("</resources>", lines + "</resources>").getBytes(StandardCharsets.UTF_8));
    }

    static Intent next(Activity from) {
        // Returns null when nothing has been started, and tests assert that with assertNull.
        return shadowOf(from).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app shows one toast per two seconds; a test expecting a new one clears that. */
    static void allowToast() {
        // Resetting lastShowTime to 0 lets the next toast through, and ShadowToast.reset makes
        // toast() return only a toast shown after this call.
        ToastUtils.lastShowTime = 0;
        ShadowToast.reset();
    }
}
