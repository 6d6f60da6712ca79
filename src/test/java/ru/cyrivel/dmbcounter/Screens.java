package ru.cyrivel.dmbcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Saved data as a user would have it, and the screen as a user reads and taps it. */
final class Screens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller;
    }

    static <T extends Activity> T open(Class<T> type) {
        return launch(type, null).get();
    }

    /** The intent of the next screen that the app started. */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Checks that the next screen the app started views the address, as a link does. */
    static void assertViews(String address) {
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    /** Opens the next screen that the app started, as the host would. */
    static Activity openNext() throws ClassNotFoundException {
        Intent intent = next();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** Destroys every screen still open, so no timer of one test reaches the static views of the next. */
    static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        OPEN.clear();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
    }

    static List<MySoldier> saved() {
        return new Gson().fromJson(prefs().getString("soldiers", "[]"), new TypeToken<List<MySoldier>>() {}.getType());
    }

    static void store(int index, MySoldier... soldiers) {
        prefs().edit().putString("soldiers", new Gson().toJson(Arrays.asList(soldiers))).putInt("index", index).commit();
    }

    /** A running counter: started 10 days ago, ending in a year. */
    static MySoldier soldier(String name, MyEvent... events) {
        DateTime now = DateTime.now();
        return new MySoldier(name, now.minusDays(10).getMillis(), now.plusYears(1).getMillis(), 0, "", 0,
                new ArrayList<>(Arrays.asList(events)), 6, "Осталось:", 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, where the timer thread posts its ticks, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Taps the view that shows the given text, as a user taps a button. */
    static void tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
        if (view == null) {
            fail("no view shows " + label);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view in the tree that matches. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
