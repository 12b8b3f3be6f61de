/*
 * Walks through the app's first start and prints what the user sees. It builds RealSplashActivity,
 * waits for the consent dialog, opens the policy page from the dialog's link and goes back,
 * agrees, then builds the home screen from the intent that was sent. Every permission the home
 * screen asks for is granted until it asks for nothing new. After that, the test waits for the
 * last language file. show prints each screen's visible texts and saves a PNG of it.
 */
package com.welritec.mojie;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.MyClickSpan;
import com.welritec.mojie.vm.mine.PrivacyPolicyActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.PrivacyDialog;

/**
 * The program's start as its host runs it: launches RealSplashActivity against the server's replacement, prints
 * the texts on the screen and writes screenshots to target/ (run with {@code mvn -q test -Dtest=Start}).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        RealSplashActivity real = Robolectric.buildActivity(RealSplashActivity.class).setup().visible().get();
        // The dialog may be shown from a posted task, so the main looper is run until it appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        PrivacyDialog consent = (PrivacyDialog) ShadowDialog.getLatestDialog();
        show("RealSplashActivity", real.getWindow().getDecorView(), "start.png");
        show("Consent dialog", consent.getWindow().getDecorView(), "start-consent.png");

        Spanned text = (Spanned) consent.contentView.getText();
        // Index 1 takes the second clickable span in the text; the printed line shows which words
        // it covers.
        MyClickSpan policyLink = text.getSpans(0, text.length(), MyClickSpan.class)[1];
        System.out.println("== The user taps \"" + text.subSequence(text.getSpanStart(policyLink), text.getSpanEnd(policyLink)) + "\"");
        policyLink.onClick(consent.contentView);
        // getNextStartedActivity takes the intent the link sent from the splash screen, and the
        // policy screen is built from it.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(real).getNextStartedActivity())
                .setup().visible().get();
        show("PrivacyPolicyActivity", policy.getWindow().getDecorView(), "start-policy.png");
        System.out.println("== The user goes back");
        // Only the policy screen finishes; the consent dialog stays showing on the splash screen.
        policy.finish();

        System.out.println("== The user taps \"" + consent.agreeView.getText() + "\"");
        consent.agreeView.performClick();
        // Agreeing starts the home screen from a later task, so the test waits until an intent is
        // queued.
        waitFor(() -> shadowOf(real).peekNextStartedActivity() != null);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, shadowOf(real).getNextStartedActivity())
                .setup().visible().get();
        ShadowActivity.PermissionsRequest asked, answered = null;
        // Each answer may lead to the next request. The loop stops when the last request is the
        // same object as the one just answered, meaning no new request came.
        while ((asked = shadowOf(home).getLastRequestedPermission()) != null && asked != answered) {
            System.out.println("== The app asks for " + String.join(", ", asked.requestedPermissions)
                    + " (" + asked.requestCode + "); the user allows it");
            shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
            // A zero-filled int array reports every permission as granted, because
            // PackageManager.PERMISSION_GRANTED is 0.
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            answered = asked;
        }
        // The set-up ends with the last language's translation file.
        waitFor(() -> new File(Configs.LANGUAGE_URL, "zh_CN_strings.xml").length() > 0);
        show("SplashActivity (tab " + home.viewPager.getCurrentItem() + " selected)", home.getWindow().getDecorView(), "start-home.png");
    }

    static void show(String title, View root, String png) throws Exception {
        System.out.println("== " + title + ":");
        print(root);
        // A view that was never laid out has width or height 0, and createBitmap rejects 0, so the
        // size is at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File file = new File("target", png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (screenshot " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    static void print(View view) {
        // Skips an invisible view together with all its children. Children are visited depth-first
        // in order, so texts print in layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
