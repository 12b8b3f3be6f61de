/*
 * Gives every Robolectric test the same start and end. Before each test, static state is reset as
 * a new process would have it, then a MojieServer is started and the system property mojie.host is
 * pointed at it. After each test, open screens are closed, running network calls are drained, the
 * property is cleared and the server is stopped, in that order. Subclasses use server to read or
 * seed its data and waitFor to let answers arrive.
 */
package com.welritec.mojie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonObject;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.AppShortCutUtil;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.function.BooleanSupplier;

import mojie.server.MojieServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against a fresh server replacement on this machine, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MojieServer server;

    @Before
    public void startServer() throws Exception {
        freshProcess();
        // The URL takes the port back from the server rather than a fixed number, so it matches
        // whatever port the server opened.
        server = MojieServer.start(0);
        System.setProperty("mojie.host", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        // Screens are closed first so their timers stop starting new calls while the wait below
        // drains the calls still running.
        closeOpenScreens();
        // Answers still on the way land now, not in the next test's start.
        waitFor(() -> RetrofitRequest.client.dispatcher().runningCallsCount() == 0);
        System.clearProperty("mojie.host");
        server.stop();
    }

    /**
     * Closes the screens the test left open as leaving them would, so that their own onPause and
     * onDestroy end their timers and threads before the next test starts.
     */
    private static void closeOpenScreens() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The list is copied because pausing an activity moves it to another stage while the loop
        // runs.
        for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
            instrumentation.callActivityOnPause(a);
        }
        // Activities paused by the loop above are now in PAUSED, so this loop destroys them as
        // well.
        for (Stage stage : new Stage[]{Stage.CREATED, Stage.STARTED, Stage.PAUSED, Stage.STOPPED, Stage.RESTARTED}) {
            for (Activity a : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                instrumentation.callActivityOnDestroy(a);
                View decor = a.getWindow().peekDecorView();
                // Removing the attached decor view leaves no window of this test on screen for the
                // next one.
                if (decor != null && decor.isAttachedToWindow()) {
                    a.getWindowManager().removeViewImmediate(decor);
                }
            }
        }
    }

    /** Statics live as long as the app's process; each test starts as a new process would. */
    private static void freshProcess() throws Exception {
        // A new process starts with an empty bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so the target object is null; setting it to null makes
        // EventBus.getDefault build a new bus.
        bus.set(null, null);
        Configs.languageObject = new JsonObject();
        Configs.englishObject = new JsonObject();
        Configs.chineseObject = new JsonObject();
        Configs.languageList = new ArrayList<>();
        Configs.ALIYUN_DOMAIN = "";
        SplashActivity.hasMessage = false;
        ToastUtils.lastShowTime = 0;
        AppShortCutUtil.count = 0;
        Utils.fastClick(null, Integer.MIN_VALUE); // forgets the last tap
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Waits for at most 10 s. Each pass runs the tasks posted to the main looper, so callbacks
        // sent from network threads run here, then checks the condition and sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Reaching here means the condition never held in time, which fails the test.
        throw new AssertionError("timed out");
    }
}
