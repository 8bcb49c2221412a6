package com.norsaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import apiserver.ApiServer;

import com.sz12308.R;

import java.lang.reflect.Field;
import java.util.List;

import sun.misc.Unsafe;

/**
 * Test support: Robolectric makes a new LJFApplication for every test but keeps the app's static
 * state, so the helpers' singletons, the Volley queue and EventBus are renewed here before each
 * test, as a new process would have them.
 */
public final class AppTestSupport {
    /**
     * Each class named here must have a no-arg constructor and a nested LazyHolder with a static
     * field called instance. A new object built from the constructor replaces that field's value.
     */
    private static final String[] HELPERS = {"CitysHelper", "EndCityHelper", "LineEndCityHelper",
            "MsgHelper", "QueryHistoryHelper", "ScheduleInfoHelper", "StartCityHelper"};

    private static ApiServer server;

    private AppTestSupport() {
    }

    /** The API stand-in, started once; the app finds it through the apihost setting. */
    public static synchronized ApiServer server() throws Exception {
        if (server == null) {
            server = new ApiServer();
            server.start();
            System.setProperty("apihost", server.getBaseUrl());
        }
        return server;
    }

    public static void freshProcess() throws Exception {
        server();
        // Robolectric's clock starts at 1970; the app's dates follow the wall clock, as on a phone.
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        // Unsafe is fetched through its field because its getter refuses callers outside the JDK.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe unsafe = (Unsafe) f.get(null);
        for (String name : HELPERS) {
            Class<?> helper = Class.forName("com.norsaro.dao." + name);
            Class<?> holder = Class.forName("com.norsaro.dao." + name + "$LazyHolder");
            Field instance = holder.getDeclaredField("instance");
            java.lang.reflect.Constructor<?> c = helper.getDeclaredConstructor();
            c.setAccessible(true);
            // The static field is written directly, which also works where Field.set would refuse
            // a final field.
            unsafe.putObjectVolatile(unsafe.staticFieldBase(instance), unsafe.staticFieldOffset(instance),
                    c.newInstance());
        }
        setStatic(Class.forName("com.norsaro.net.NetHelper"), "mQueue", null);
        // EventBus.getDefault() builds a new default bus when this field is null, so subscribers
        // left from earlier tests are dropped.
        setStatic(Class.forName("de.greenrobot.event.EventBus"), "defaultInstance", null);
        Field activities = Class.forName("com.norsaro.utils.ActivityUtils").getDeclaredField("activities");
        // Activities recorded by earlier tests are forgotten.
        activities.setAccessible(true);
        ((List<?>) activities.get(null)).clear();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The message of the dialog the screen shows (FragmentDialog's), or null while none is. A loading dialog,
     * shown while a request waits, has no message view of the app's, so it reads as null too.
     */
    public static String dialogMessage(FragmentActivity activity) {
        // The looper is idled first so a dialog shown by a posted task is already attached.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentDialog");
        Dialog d = f == null ? null : f.getDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    /** Runs the main looper until {@code done} holds: Volley answers on its own threads. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The wait is limited to 15 seconds of real time, after which an AssertionError is thrown.
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after every idle, so one that already holds returns without
            // a sleep.
            if (done.getAsBoolean()) {
                return;
            }
            // The real sleep gives Volley's threads time to deliver their answers.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting");
    }

    /** A step that may throw, for {@link #withSeed} and {@link #withWeChatAloneToPayWith}. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs {@code step} while the API stand-in's seed map holds {@code value} under {@code key}, then puts the old value back. */
    public static void withSeed(java.util.Map<String, Object> seed, String key, Object value, Step step) throws Exception {
        Object old;
        synchronized (server()) {
            // If the key was absent, the finally puts it back with a null value rather than
            // removing it.
            old = seed.put(key, value);
        }
        try {
            step.run();
        } finally {
            synchronized (server()) {
                seed.put(key, old);
            }
        }
    }

    /** Runs {@code step} while the API stand-in offers WeChat alone as payment type, then restores its seed. */
    @SuppressWarnings("unchecked")
    public static void withWeChatAloneToPayWith(Step step) throws Exception {
        List<Object> payments = (List<Object>) server().seed("payments");
        // The copy is taken before clearing, so the restore brings back the same entries in the
        // same order.
        List<Object> seeded = new java.util.ArrayList<>(payments);
        synchronized (server()) {
            payments.clear();
            payments.add(java.util.Map.of("payKey", "WXPay", "payName", "微信支付", "payDesc", "", "sort", 4));
        }
        try {
            step.run();
        } finally {
            synchronized (server()) {
                payments.clear();
                payments.addAll(seeded);
            }
        }
    }
}
