/*
 * Checks the questions screen in English: showing an answer reveals the share button, arrows and
 * horizontal swipes step through the 58 questions and stop at both ends, the verse, comment and
 * prayer buttons swap in an extra panel, and share sends the whole entry as plain text. The
 * position is kept in preferences as currentCard across restarts.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.selnetix.android.managers.ContentManager;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    private static String header(Activity questions) {
        return App.text(questions, R.id.questionHeaderTxt);
    }

    /**
     * A quick horizontal fling across the screen; positive dx goes right.
     */
    private static void swipe(Activity activity, float dx) {
        // Down at 160 - dx/2, a move through the middle at 160, up at 160 + dx/2, all at y 300
        // within 40 ms: dx -200 runs from x 260 to 60, a leftward fling that shows the next
        // question.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160 - dx / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160 + dx / 2, 300, 0));
    }

    @Test
    public void questionShowsItsAnswerAndArrowsAndSwipesMoveBetweenQuestions() throws Exception {
        Activity questions = App.open(App.menu("en"), R.id.questionsBtnTxt);
        assertEquals("Catechism", App.text(questions, R.id.headerTxt));
        assertEquals("Question 1", header(questions));
        assertEquals("What does the Bible say about God?", App.text(questions, R.id.questionTxt));
        assertEquals("Show answer", App.text(questions, R.id.aBtnTxt));
        // The answer text stays empty until Show answer is tapped, and share stays GONE until
        // then.
        assertEquals("", App.text(questions, R.id.answerTxt));
        assertEquals(View.GONE, questions.findViewById(R.id.shareBtn).getVisibility());

        questions.findViewById(R.id.aBtn).performClick();
        assertEquals("God's word explains God.", App.text(questions, R.id.answerTxt));
        // Once the answer shows, the answer button turns INVISIBLE and the share button appears.
        assertEquals(View.INVISIBLE, questions.findViewById(R.id.aBtn).getVisibility());
        assertEquals(View.VISIBLE, questions.findViewById(R.id.shareBtn).getVisibility());

        questions.findViewById(R.id.arrowRight).performClick();
        assertEquals("Question 2", header(questions));
        // Moving on clears the answer again.
        assertEquals("", App.text(questions, R.id.answerTxt));
        swipe(questions, -200);
        assertEquals("Question 3", header(questions));
        // currentCard is zero-based: Question 3 is stored as 2.
        assertEquals(2, ContentManager.sharedPreferences.getInt("currentCard", -1));
        // A rightward swipe goes back to question 2, then the left arrow to question 1.
        swipe(questions, 200);
        questions.findViewById(R.id.arrowLeft).performClick();
        assertEquals("Question 1", header(questions));
        // At question 1 the left arrow is marked selected; further taps and right swipes leave the
        // screen on question 1.
        assertTrue(questions.findViewById(R.id.arrowLeft).isSelected());
        questions.findViewById(R.id.arrowLeft).performClick();
        swipe(questions, 200);
        assertEquals("Question 1", header(questions));
    }

    @Test
    public void lastQuestionStopsTheArrowAndThePositionIsKeptForTheNextStart() throws Exception {
        Activity questions = App.open(App.menu("en"), R.id.questionsBtnTxt);
        // 57 taps from question 1 reach question 58, the last; the extra tap and the left swipe
        // after it change nothing.
        for (int i = 0; i < 57; i++) {
            questions.findViewById(R.id.arrowRight).performClick();
        }
        assertEquals("Question 58", header(questions));
        assertTrue(questions.findViewById(R.id.arrowRight).isSelected());
        questions.findViewById(R.id.arrowRight).performClick();
        swipe(questions, -200);
        assertEquals("Question 58", header(questions));
        assertEquals(57, ContentManager.sharedPreferences.getInt("currentCard", -1));

        // Restart keeps preferences, so the reopened screen starts at question 58 with only the
        // right arrow marked.
        Activity reopened = App.open(App.restart(), R.id.questionsBtnTxt);
        assertEquals("Question 58", header(reopened));
        assertTrue(reopened.findViewById(R.id.arrowRight).isSelected());
        assertFalse(reopened.findViewById(R.id.arrowLeft).isSelected());
    }

    @Test
    public void verseCommentAndPrayerButtonsOpenAndCloseTheirPanels() throws Exception {
        Activity questions = App.open(App.menu("en"), R.id.questionsBtnTxt);
        questions.findViewById(R.id.verseBtn).performClick();
        // The extra panel replaces the main one, and its header names the kind of text and the
        // question number.
        assertEquals(View.VISIBLE, questions.findViewById(R.id.includeExtra).getVisibility());
        assertEquals(View.INVISIBLE, questions.findViewById(R.id.includeMain).getVisibility());
        assertEquals("Bible verse for question 1", App.text(questions, R.id.extraHeader));
        assertEquals("Genesis 1:1\nListen and learn about God\nRead in context", App.text(questions, R.id.extraTxt));
        assertTrue(questions.findViewById(R.id.verseBtn).isSelected());

        // Tapping another panel button switches the panel's text directly and moves the selection
        // to that button.
        questions.findViewById(R.id.commentBtn).performClick();
        assertEquals("Comment on question 1", App.text(questions, R.id.extraHeader));
        assertEquals("Let us reflect on God.", App.text(questions, R.id.extraTxt));
        assertTrue(questions.findViewById(R.id.commentBtn).isSelected());
        assertFalse(questions.findViewById(R.id.verseBtn).isSelected());

        questions.findViewById(R.id.prayerBtn).performClick();
        assertEquals("Prayer for question 1", App.text(questions, R.id.extraHeader));
        assertEquals("Father, help us grasp God.", App.text(questions, R.id.extraTxt));

        // Tapping the open panel's button again closes it and brings back the main panel, leaving
        // cur_mode at 0.
        questions.findViewById(R.id.prayerBtn).performClick();
        assertEquals(View.INVISIBLE, questions.findViewById(R.id.includeExtra).getVisibility());
        assertEquals(View.VISIBLE, questions.findViewById(R.id.includeMain).getVisibility());
        assertFalse(questions.findViewById(R.id.prayerBtn).isSelected());
        assertEquals(0, ContentManager.cur_mode);
    }

    @Test
    public void shareSendsTheWholeEntryAsText() throws Exception {
        Activity questions = App.open(App.menu("en"), R.id.questionsBtnTxt);
        questions.findViewById(R.id.aBtn).performClick();
        questions.findViewById(R.id.shareBtn).performClick();
        // The share tap starts a chooser whose EXTRA_INTENT holds the ACTION_SEND text intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Question and answer come on two lines, then each section as heading and text after a
        // blank line; the verse shows as its text with the reference in brackets, without the
        // extra panel's last line.
        assertEquals("What does the Bible say about God?\nGod's word explains God.\n\n"
                        + "Bible verse\nListen and learn about God (Genesis 1:1)\n\n"
                        + "Comment\nLet us reflect on God.\n\nPrayer\nFather, help us grasp God.",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
