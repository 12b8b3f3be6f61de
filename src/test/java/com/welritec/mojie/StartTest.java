/*
 * Checks the consent flow of the first start. Each test launches RealSplashActivity with a
 * launcher intent. Agreeing stores APP_AGREE as "1" and opens SplashActivity on tab 2 of its 5.
 * Refusing closes the app, opens nothing and stores nothing. A stored "1" skips the dialog.
 */
package com.welritec.mojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welritec.mojie.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.PrivacyDialog;

/** The start: consent on a first start, then the home screen on its scan tab. */
public class StartTest extends AppTestBase {

    static RealSplashActivity launch() {
        // setup runs create, start and resume, which is enough to show the consent dialog.
        return Robolectric.buildActivity(RealSplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void agreeingOpensTheHomeScreenOnTheScanTab() {
        RealSplashActivity real = launch();
        PrivacyDialog consent = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("Agree", consent.agreeView.getText().toString());

        consent.agreeView.performClick();
        waitFor(() -> shadowOf(real).peekNextStartedActivity() != null);
        assertFalse(consent.isShowing());
        // The agreement is kept in preferences; "" is the default for a key that was never stored.
        assertEquals("1", SPUtil.get("APP_AGREE", ""));
        Intent next = shadowOf(real).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, next).setup().visible().get();
        assertEquals(5, home.bottomNavigation.getMenu().size());
        assertEquals(2, home.viewPager.getCurrentItem());
        assertEquals(R.id.menu_scan, home.bottomNavigation.getSelectedItemId());
        assertEquals("Scan", home.titleText.getText().toString());
    }

    @Test
    public void refusingClosesTheApp() {
        RealSplashActivity real = launch();
        ((PrivacyDialog) ShadowDialog.getLatestDialog()).refuseView.performClick();
        // Finishing may happen in a posted task, so the looper is run until it does.
        waitFor(real::isFinishing);
        assertNull(shadowOf(real).getNextStartedActivity());
        // Refusing leaves the flag unstored, so the next start asks again.
        assertEquals("", SPUtil.get("APP_AGREE", ""));
    }

    @Test
    public void aLaterStartSkipsTheDialog() {
        // The flag must be stored before launch because the splash screen reads it during setup.
        SPUtil.put("APP_AGREE", "1");
        RealSplashActivity real = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SplashActivity.class.getName(), shadowOf(real).getNextStartedActivity().getComponent().getClassName());
    }
}
