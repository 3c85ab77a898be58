/*
 * Checks the menu's five labelled buttons and the screens they open, the introduction's texts,
 * link and onward buttons, and the start of the about screen's text.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Year;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuButtonsAreLabelledAndOpenTheirScreens() throws Exception {
        Activity menu = App.menu("en");
        assertTrue(menu instanceof MenuActivity);
        // The labels are compared as one list in button order, so a failure shows every label at
        // once.
        assertEquals(Arrays.asList("Introduction", "Questions", "Progress", "Contents", "Study"),
                Arrays.asList(App.text(menu, R.id.introBtnTxt), App.text(menu, R.id.questionsBtnTxt),
                        App.text(menu, R.id.progressBtnTxt), App.text(menu, R.id.contentBtnTxt),
                        App.text(menu, R.id.studyQuestionsBtnTxt)));
        // Each call taps on the same menu activity; App.open launches whatever intent that tap
        // started.
        assertTrue(App.open(menu, R.id.introBtnTxt) instanceof IntroActivity);
        assertTrue(App.open(menu, R.id.questionsBtnTxt) instanceof QuestionsActivity);
        assertTrue(App.open(menu, R.id.progressBtnTxt) instanceof ProgressActivity);
        assertTrue(App.open(menu, R.id.contentBtnTxt) instanceof ContentActivity);
        assertTrue(App.open(menu, R.id.studyQuestionsBtnTxt) instanceof StudyActivity);
    }

    @Test
    public void introductionShowsItsParagraphsWithLiveLinksAndLeadsOn() throws Exception {
        Activity intro = App.open(App.menu("en"), R.id.introBtnTxt);
        assertEquals("Introduction", App.text(intro, R.id.headerTxt));
        assertEquals("This catechism explains the Christian faith in short questions and answers.",
                App.text(intro, R.id.introTxt1));
        assertEquals("Take your time and read one question each day.", App.text(intro, R.id.introTxt3));
        TextView linked = intro.findViewById(R.id.introTxt2);
        // The second paragraph must hold a URLSpan; reading links[0] throws and fails the test if
        // the text has no span.
        URLSpan[] links = ((Spanned) linked.getText()).getSpans(0, linked.length(), URLSpan.class);
        assertEquals("https://example.org/catechism", links[0].getURL());
        // A movement method must be set, or the link would show but not respond to taps.
        assertTrue(linked.getMovementMethod() != null);

        assertEquals("Go to the questions", App.text(intro, R.id.questionBtnIntroTxt));
        // Both intro buttons are tapped on the same intro activity.
        assertTrue(App.open(intro, R.id.questionBtnIntroTxt) instanceof QuestionsActivity);
        assertTrue(App.open(intro, R.id.studyBtnIntroTxt) instanceof StudyActivity);
    }

    @Test
    public void aboutShowsVersionAndYear() throws Exception {
        Activity about = App.open(App.menu("en"), R.id.infoBtn);
        assertTrue(about instanceof AboutActivity);
        assertEquals("About", App.text(about, R.id.headerTxt));
        // Only the start is compared, since the text goes on after the team line; the expected
        // year comes from Year.now(), so the app must put in the current year rather than a fixed
        // one.
        assertTrue(App.text(about, R.id.aboutTxt).startsWith(
                "Catechism app, version 1.1.\n© " + Year.now().getValue() + " The catechism app team."));
    }
}
