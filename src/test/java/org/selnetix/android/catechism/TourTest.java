/*
 * Tests the first-run tour: picking a language on the start screen stores its code as
 * "current_language" and opens a three-page tour in that language with images of its own. The top
 * button steps through the pages and on the last one sets "tour_finished" and opens the menu; Skip
 * does the same at once, while the back arrow just finishes, so the next start shows the language
 * choice again. openTourIn starts the app, clicks a language button and returns the activity
 * started next.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.selnetix.android.managers.ContentManager;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    private static Activity openTourIn(int languageButton) throws Exception {
        App.start().findViewById(languageButton).performClick();
        return App.next();
    }

    private static int image(Activity tour) {
        return App.image(tour.findViewById(R.id.tourImg));
    }

    @Test
    public void languagePickIsStoredAndTheTourRunsItsThreePagesInIt() throws Exception {
        Activity tour = openTourIn(R.id.englishBtn);
        assertTrue(tour instanceof TourActivity);
        assertEquals("en", ContentManager.sharedPreferences.getString("current_language", null));
        assertEquals("Introduction", App.text(tour, R.id.headerTxt));
        assertEquals("Next", App.text(tour, R.id.tourTopBtnTxt));
        assertEquals("Skip", App.text(tour, R.id.tourBottomBtnTxt));

        // Each page pairs an image with its text, and both change with every top-button click.
        assertEquals(R.drawable.screen_slide_dummy, image(tour));
        assertEquals("This app holds the questions and answers of the catechism.", App.text(tour, R.id.tourTxt));
        tour.findViewById(R.id.tourTopBtn).performClick();
        assertEquals(R.drawable.example_q_a_group, image(tour));
        assertEquals("For each question you can open a Bible verse, a comment and a prayer.", App.text(tour, R.id.tourTxt));
        tour.findViewById(R.id.tourTopBtn).performClick();
        assertEquals(R.drawable.example_did_you_know, image(tour));
        // On the last page Skip is hidden and "tour_finished" is still false until the top button
        // is pressed.
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.tourBottomBtn).getVisibility());
        assertFalse(ContentManager.sharedPreferences.getBoolean("tour_finished", false));

        tour.findViewById(R.id.tourTopBtn).performClick();
        assertTrue(ContentManager.sharedPreferences.getBoolean("tour_finished", false));
        assertTrue(App.next() instanceof MenuActivity);
    }

    @Test
    public void eachLanguageGetsItsOwnPictures() throws Exception {
        Activity tour = openTourIn(R.id.chineseBtn);
        assertEquals("zh", ContentManager.sharedPreferences.getString("current_language", null));
        assertEquals("下一步", App.text(tour, R.id.tourTopBtnTxt));
        tour.findViewById(R.id.tourTopBtn).performClick();
        // Chinese pages use drawables with a _zh suffix, while Tibetan ones carry a t_ prefix.
        assertEquals(R.drawable.example_q_a_group_zh, image(tour));
        tour.findViewById(R.id.tourTopBtn).performClick();
        assertEquals(R.drawable.example_did_you_know_zh, image(tour));

        // A second openTourIn in the same test starts again from the splash.
        tour = openTourIn(R.id.tibetanBtn);
        assertEquals("bo", ContentManager.sharedPreferences.getString("current_language", null));
        tour.findViewById(R.id.tourTopBtn).performClick();
        assertEquals(R.drawable.t_example_q_a_group, image(tour));
    }

    @Test
    public void skipFinishesTheTourButTheBackArrowLeavesItForTheNextStart() throws Exception {
        Activity tour = openTourIn(R.id.nepaliBtn);
        assertEquals("ne", ContentManager.sharedPreferences.getString("current_language", null));
        tour.findViewById(R.id.arrowLeft).performClick();
        assertTrue(tour.isFinishing());
        // The back arrow finishes the tour without starting any activity or storing
        // "tour_finished", so the restart lands on the language choice again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(App.restart() instanceof TourStartActivity);

        tour = openTourIn(R.id.nepaliBtn);
        // Skip, unlike the arrow, stores the flag and opens the menu.
        tour.findViewById(R.id.tourBottomBtn).performClick();
        assertTrue(ContentManager.sharedPreferences.getBoolean("tour_finished", false));
        assertTrue(App.next() instanceof MenuActivity);
    }
}
