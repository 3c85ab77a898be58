/*
 * Checks the bars the screens share: each screen marks its own button selected, the buttons move
 * between menu, contents, about and search, the globe toggles the language selector, and a picked
 * language relabels the current screen and survives a restart.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.selnetix.android.common.api.model.Language;
import org.selnetix.android.managers.ContentManager;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    private static boolean selected(Activity activity, int id) {
        return activity.findViewById(id).isSelected();
    }

    @Test
    public void eachScreenHighlightsItsOwnButtonWhichThenDoesNothing() throws Exception {
        Activity menu = App.menu("en");
        assertTrue(selected(menu, R.id.homeBtn));
        assertFalse(selected(menu, R.id.tocBtn));
        menu.findViewById(R.id.homeBtn).performClick();
        // Tapping the already selected home button on the menu starts no activity, so nothing
        // waits to be launched.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity contents = App.open(menu, R.id.tocBtn);
        assertTrue(contents instanceof ContentActivity);
        assertTrue(selected(contents, R.id.tocBtn));
        assertFalse(selected(contents, R.id.homeBtn));
        Activity about = App.open(contents, R.id.infoBtn);
        assertTrue(selected(about, R.id.infoBtn));
        Activity search = App.open(about, R.id.lookingGlassBtn);
        assertTrue(search instanceof SearchActivity);
        assertTrue(selected(search, R.id.lookingGlassBtn));
        assertFalse(selected(search, R.id.infoBtn));
        // Both calls tap on the same search screen: the home button and the top bar's back arrow
        // each lead to the menu.
        assertTrue(App.open(search, R.id.homeBtn) instanceof MenuActivity);
        assertTrue(App.open(search, R.id.arrowLeft) instanceof MenuActivity);
    }

    @Test
    public void globeShowsAndHidesTheLanguageSelectorAndPlayToggles() throws Exception {
        Activity menu = App.menu("en");
        View selector = menu.findViewById(R.id.languageSelector);
        // The selector starts INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, selector.getVisibility());
        menu.findViewById(R.id.globeBtn).performClick();
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertTrue(selected(menu, R.id.globeBtn));
        // The English button is selected because App.menu stored en as current_language.
        assertTrue(selected(menu, R.id.enBtn));
        assertFalse(selected(menu, R.id.boBtn));
        menu.findViewById(R.id.globeBtn).performClick();
        assertEquals(View.INVISIBLE, selector.getVisibility());

        // The play button toggles only its own selected state; a second tap clears it.
        menu.findViewById(R.id.playBtn).performClick();
        assertTrue(selected(menu, R.id.playBtn));
        menu.findViewById(R.id.playBtn).performClick();
        assertFalse(selected(menu, R.id.playBtn));
    }

    @Test
    public void pickedLanguageRedrawsTheScreenAndIsKeptForTheNextStart() throws Exception {
        Activity menu = App.menu("en");
        // Keeps the view from before the switch, so its typeface can be compared with the one
        // found afterwards.
        TextView before = menu.findViewById(R.id.introBtnTxt);
        menu.findViewById(R.id.globeBtn).performClick();
        menu.findViewById(R.id.zhBtn).performClick();

        TextView intro = menu.findViewById(R.id.introBtnTxt);
        assertEquals("简介", intro.getText().toString());
        assertNotSame(before.getTypeface(), intro.getTypeface());
        assertSame(ContentManager.typeface, intro.getTypeface());
        // Picking a language also closes the selector and clears the globe's selection.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.languageSelector).getVisibility());
        assertFalse(selected(menu, R.id.globeBtn));
        // The choice is written to preferences as the code zh.
        assertEquals("zh", ContentManager.sharedPreferences.getString("current_language", null));

        // Overwrites the in-memory language first, so the restart can only show Chinese by reading
        // current_language back from preferences; App.restart does not reset ContentManager.
        ContentManager.current_language = Language.ENGLISH;
        Activity restarted = App.restart();
        assertSame(Language.CHINESE, ContentManager.current_language);
        assertEquals("简介", App.text(restarted, R.id.introBtnTxt));
        assertTrue(selected(restarted, R.id.zhBtn));
    }

    @Test
    public void languageSwitchWorksOnTheQuestionsScreenToo() throws Exception {
        Activity questions = App.open(App.menu("en"), R.id.questionsBtnTxt);
        assertEquals("Question 1", App.text(questions, R.id.questionHeaderTxt));
        // The Nepali button is tapped without opening the globe first, and both the header and the
        // question text switch to Nepali.
        questions.findViewById(R.id.neBtn).performClick();
        assertEquals("प्रश्न 1", App.text(questions, R.id.questionHeaderTxt));
        assertEquals("परमेश्वरबारे बाइबल के भन्छ?", App.text(questions, R.id.questionTxt));
    }
}
