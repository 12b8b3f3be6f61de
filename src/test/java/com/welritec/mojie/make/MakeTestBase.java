/*
 * Base for the make screen tests. Each test starts with English texts and the app's toast throttle
 * and tap guard reset; start() builds screens through Robolectric and records them so closeScreens
 * can tear down any still alive. modelExtJson builds model 2001 with the outline picture the test
 * server holds, and pause and settle move the wall clock and the main looper together so both the
 * app's timers and its posted work advance.
 */
package com.welritec.mojie.make;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * English texts, and the app's static toast throttle and double-tap guard cleared (they outlive a test's clock);
 * screens started with start() are closed after the test, so they take no events of later tests.
 */
public abstract class MakeTestBase extends AppTestBase {
    /**
     * Every controller from start(), in start order.
     */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c;
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : screens) {
            // Screens a test already destroyed are skipped, so none is driven through its
            // lifecycle a second time.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    @Before
    public void english() throws Exception {
        SPUtil.put("CURRENT_LANGUAGE_2", "en");
        // A last-shown time far in the past, so the first toast of the test is not throttled.
        ToastUtils.lastShowTime = -100;
        // The field is private, hence reflection; -1 is View.NO_ID, which no real view has, so the
        // first tap on any view passes.
        Field last = Utils.class.getDeclaredField("lastClickId");
        last.setAccessible(true);
        last.setInt(null, -1);
    }

    /** Model 2001 as model_ext_query gives it. */
    String modelExtJson() {
        JsonObject m = new JsonObject();
        m.addProperty("model_name", "Phone X1");
        m.addProperty("ext_type", 3);
        m.addProperty("plt_x", 75.0);
        m.addProperty("plt_y", 160.0);
        // The outline PNG stored in the server's bucket, embedded as a data URI the way the model
        // query gives it.
        byte[] png = server.store().object(server.store().bucket, "model/plt_2001.png");
        m.addProperty("plt_img", "data:image/png;base64," + Base64.getEncoder().encodeToString(png));
        return m.toString();
    }

    /** Time passes, on the wall clock (the app's tap guard and toast throttle read it) and the looper's. */
    static void pause(long millis) {
        try {
            // Sleeping first moves the wall clock for real; on interruption the helper returns
            // without idling.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            return;
        }
        // Then every looper message due within the same span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets answers that change nothing visible arrive. */
    static void settle() {
        // Ten rounds of 50 ms, about half a second, during which network answers can post to the
        // main looper and are run.
        for (int n = 0; n < 10; n++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
