package com.norsaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android's launcher would, with Robolectric as the host: the API stand-in, the
 * real LJFApplication from the manifest, the launcher activity; the main looper runs until the app
 * stops moving on by itself, and each screen reached is printed with its texts. Then the app is
 * started a second time, as a user reopening it. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppTestSupport.freshProcess();
        System.out.println("API stand-in at " + System.getProperty("apihost"));
        System.out.println("== first start");
        run();
        System.out.println("== second start");
        // Nothing is reset between the two runs, so the second one sees whatever the first one
        // stored, as a reopened app would.
        run();
    }

    private void run() throws Exception {
        // The launch intent is the one Android itself would use, so whichever activity the
        // manifest marks as launcher is started.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        while (activity != null) {
            // 40 rounds of a 50ms real sleep plus 100ms of looper time give about 2s for network
            // threads and move the looper clock 4s, enough for delayed posts to fire.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            print(activity);
            // Only the first activity this screen started is followed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity.finish();
            // The old screen is finished and torn down before the next one is built.
            shadowOf(Looper.getMainLooper()).idle();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("  " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are flattened so each screen prints on a single line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
