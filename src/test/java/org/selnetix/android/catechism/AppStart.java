package org.selnetix.android.catechism;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (mvn -q test -Dtest=AppStart) and prints the screen the splash opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity screen = App.start();
        System.out.println("Opened " + screen.getClass().getSimpleName() + ":");
        for (String text : App.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
