/*
 * Drives the language picker and the About screen through Robolectric, starting each from the
 * SplashActivity that openMine(null) returns. It checks what each screen writes to SPUtil
 * preferences and which screen it starts next. The About test seeds translations and a newer
 * app_versions row in the test server store. It then answers the screen's two permission requests
 * by hand, in the order the screen makes them, before the update dialog can appear.
 */
package com.welritec.mojie.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.UpdateDialog;
import app.ui.adapter.LanguageListAdapter;

import com.google.gson.JsonObject;
import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.AboutUsActivity;
import com.welritec.mojie.vm.LanguageActivity;
import com.welritec.mojie.vm.PrivacyPolicyActivity;
import com.welritec.mojie.vm.UserAgreementActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The other version's About, Language, Privacy and Agreement screens, started as their code expects. */
public class OtherVersionMineScreensTest extends MineTestBase {

    @Test
    public void languageScreenSavesUnderTheKeyTheAppReadsAndBackPicksEnglishFirstTime() {
        SplashActivity a = openMine(null);
        // An empty stored language is the first-run state. The screen then hides its back arrow,
        // and the back key has to pick a language rather than just close; the next three asserts
        // check both.
        SPUtil.put(Configs.CURRENT_LANGUAGE, "");
        LanguageActivity l = start(LanguageActivity.class, new Intent(a, LanguageActivity.class));
        assertEquals(View.GONE, l.findViewById(R.id.iv_title_back).getVisibility());
        // onKeyDown is called directly with a down event, so only the activity's own key handling
        // runs, not the full key dispatch.
        l.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("en", SPUtil.get(Configs.CURRENT_LANGUAGE, ""));
        assertEquals(SplashActivity.class.getName(), next(l).getComponent().getClassName());

        // Started again, the screen now finds "en" stored. The click at position 1 (id 1) is the
        // list's second row, which must become zh_CN both in preferences and in the adapter's
        // selectedLanguage.
        LanguageActivity again = start(LanguageActivity.class, new Intent(a, LanguageActivity.class));
        ListView list = again.findViewById(R.id.lv_language);
        list.performItemClick(null, 1, 1);
        assertEquals("zh_CN", SPUtil.get(Configs.CURRENT_LANGUAGE, ""));
        assertEquals("zh_CN", ((LanguageListAdapter) list.getAdapter()).selectedLanguage);
        Intent restart = next(again);
        // Masking the flags keeps only the FLAG_ACTIVITY_CLEAR_TASK bit, so a non-zero result
        // means the restart clears the existing task rather than stacking on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aboutAsksThePhonePermissionItselfThenFindsTheUpdateAndOpensItsPages() {
        // Seeds two translation keys. They come back at the end as the text of tv_u1 on the
        // agreement screen and tv_p21 on the privacy screen.
        translate("u1", "Terms, first paragraph", "p21", "Privacy, paragraph 21");
        SplashActivity a = openMine(null);
        // Translations arrive asynchronously, so the screens are started only once p21 is present
        // in Configs.languageObject.
        waitFor(() -> Configs.languageObject.has("p21"));
        // Both permissions start out denied, so the About screen has to request them itself when
        // the version check is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AboutUsActivity about = start(AboutUsActivity.class, new Intent(a, AboutUsActivity.class));
        // The label and the version are joined with no separator: the label text immediately
        // followed by "1.0.0".
        assertEquals(StrUtils.getLanguage("current_version") + "1.0.0", about.versionText.getText().toString());
        assertEquals(StrUtils.getLanguage("app_name_local"), about.appNameText.getText().toString());

        // The row is newer than the installed 1.0.0 and is inserted at the head of app_versions.
        JsonObject v = new JsonObject();
        v.addProperty("type", "2");
        v.addProperty("version", "1.1.0");
        v.addProperty("file", "app/mojie-1.0.0.apk");
        server.store().table("app_versions").add(0, v);
        about.checkVersionLayout.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertEquals(1004, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Activity keeps this flag set while a request is pending. A direct call to
        // onRequestPermissionsResult leaves it set, so it is cleared here before the screen asks
        // for its next permission.
        ReflectionHelpers.setField(about, "mHasCurrentPermissionsRequest", false); // as the system's answer does
        // Answering request 1004 with a grant is what moves the screen on to its second request,
        // which is read back next.
        about.onRequestPermissionsResult(1004, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        asked = shadowOf(about).getLastRequestedPermission(); // then the storage it downloads to
        assertEquals(1002, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        about.onRequestPermissionsResult(1002, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // With both grants in, the check runs asynchronously; the test waits until an UpdateDialog
        // for the 1.1.0 row is the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // Each click starts a page whose intent next(about) returns. The seeded translations must
        // then be the text of that page's views.
        about.userAgreementLayout.performClick();
        UserAgreementActivity terms = start(UserAgreementActivity.class, next(about));
        assertEquals("Terms, first paragraph", ((TextView) terms.findViewById(R.id.tv_u1)).getText().toString());
        about.privacyLayout.performClick();
        PrivacyPolicyActivity privacy = start(PrivacyPolicyActivity.class, next(about));
        assertEquals("Privacy, paragraph 21", ((TextView) privacy.findViewById(R.id.tv_p21)).getText().toString());
    }
}
