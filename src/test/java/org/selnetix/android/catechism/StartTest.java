/*
 * Checks where the splash leads: with no stored flag it opens the language choice listing the four
 * language names, and once "tour_finished" is true in the shared preferences a restart opens the
 * menu.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.selnetix.android.managers.ContentManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLanguageChoiceOnFirstRunAndMenuOnceTourIsFinished() throws Exception {
        Activity first = App.start();
        assertTrue(first instanceof TourStartActivity);
        assertEquals(Arrays.asList("བོད་ཡིག", "中文", "English", "नेपाली"), App.texts(first));

        // commit writes synchronously, so the flag is stored before the restart reads it.
        ContentManager.sharedPreferences.edit().putBoolean("tour_finished", true).commit();
        assertTrue(App.restart() instanceof MenuActivity);
    }
}
