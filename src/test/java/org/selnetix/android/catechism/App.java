package org.selnetix.android.catechism;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.selnetix.android.database.AppDatabase;
import org.selnetix.android.database.DBContentHandler;
import org.selnetix.android.managers.ContentManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric the way Android does: from the manifest's launcher activity,
 * then from screen to screen through the intents the app starts.
 */
final class App {

    private App() {
    }

    /**
     * A first start: see reset().
     */
    static Activity start() throws Exception {
        reset();
        return restart();
    }

    /**
     * No preferences, an empty database and the in-memory state of a new process.
     */
    private static void reset() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((AppDatabase) instance.get(null)).close();
        instance.set(null, null);
        Field repeat = DBContentHandler.class.getDeclaredField("repeat");
        repeat.setAccessible(true);
        repeat.set(null, true);
        preferences().edit().clear().commit();
        ContentManager.current_query = "";
        ContentManager.cur_mode = 0;
        ContentManager.cur_study_mode = 0;
    }

    /**
     * Starts the launcher activity over what the app has stored, waits out the splash and
     * returns the screen it opens.
     */
    static Activity restart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next();
    }

    /**
     * A fresh start past the language choice and the tour: the menu in the given language.
     */
    static Activity menu(String language) throws Exception {
        reset();
        preferences().edit().putBoolean("tour_finished", true).putString("current_language", language).commit();
        return restart();
    }

    /**
     * Clicks the view and returns the screen that opens.
     */
    static Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return next();
    }

    /**
     * Runs the main thread until the condition holds, while other threads do their part.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The drawable resource an image view shows.
     */
    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the screen the app asked for last.
     */
    static Activity next() throws Exception {
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Activity launch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Runs what is due on the main thread, waits for the database work handed in so far, then
     * runs what that posted to the main thread.
     */
    static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        AppDatabase.databaseWriteExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown text views, in layout order.
     */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
