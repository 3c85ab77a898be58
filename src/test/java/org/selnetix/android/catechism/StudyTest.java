/*
 * Robolectric tests of spaced-repetition study: Yes and No answers move cards between boxes, a
 * card answered No returns among new ones, the queue survives restarts, milestones are
 * congratulated, the progress screen counts reading and learning, and reset asks for confirmation
 * first. study opens the screen in English, answer reveals the answer, picks Yes or No and settles
 * the app, and finish repeats Yes until ContentManager.current_study_number is -1. shown judges a
 * panel by its laid-out height, and box reads a card's box from the database. Card ids are
 * 0-based, so box(0) is question 1.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selnetix.android.database.AppDatabase;
import org.selnetix.android.database.DBContentHandler;
import org.selnetix.android.managers.ContentManager;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    static Activity study() throws Exception {
        return App.open(App.menu("en"), R.id.studyQuestionsBtnTxt);
    }

    static void answer(Activity study, boolean known) throws Exception {
        study.findViewById(R.id.showAnswerBtn).performClick();
        study.findViewById(known ? R.id.yesBtn : R.id.noBtn).performClick();
        App.settle();
    }

    /**
     * Answers every card Yes, past the first milestone, up to the final congratulation.
     */
    static void finish(Activity study) throws Exception {
        // -1 in current_study_number marks that no card is left; a congratulation shown before
        // that is the first milestone, whose button must be pressed to go on, while the final one
        // is left open for the caller.
        while (ContentManager.current_study_number != -1) {
            answer(study, true);
            if (shown(study, R.id.congrats_scroll) && ContentManager.current_study_number != -1) {
                study.findViewById(R.id.congratsActionBtn).performClick();
            }
        }
    }

    /**
     * Whether the panel takes up room on the screen after layout.
     */
    static boolean shown(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // Height is checked after the looper idles, so layout has run; a panel laid out with zero
        // height counts as hidden whatever its visibility flag says.
        return activity.findViewById(id).getHeight() > 0;
    }

    private static int box(int card) throws Exception {
        // The DAO lookup runs on the database's write executor, and get() blocks until it returns
        // the card's box.
        return AppDatabase.databaseWriteExecutor.submit(() -> DBContentHandler.cardDao.loadById(card).box).get();
    }

    private static String header(Activity study) {
        return App.text(study, R.id.studyHeader);
    }

    @Test
    public void cardsAreStudiedWithAnswerYesNoAndReview() throws Exception {
        Activity study = study();
        assertEquals("Study", App.text(study, R.id.headerTxt));
        assertEquals("Question 1", header(study));
        assertEquals("What does the Bible say about God?", App.text(study, R.id.studyQuestion));
        // Yes and No stay INVISIBLE, keeping their room, until the answer is revealed.
        assertEquals(View.INVISIBLE, study.findViewById(R.id.yes_no_block).getVisibility());

        study.findViewById(R.id.showAnswerBtn).performClick();
        assertEquals("God's word explains God.", App.text(study, R.id.studyAnswer));
        assertEquals(View.VISIBLE, study.findViewById(R.id.yes_no_block).getVisibility());
        study.findViewById(R.id.yesBtn).performClick();
        App.settle();
        assertEquals("Question 2", header(study));
        assertEquals("", App.text(study, R.id.studyAnswer));
        // Yes on a new card puts it in box 2, while the No on question 2 (card 1) puts that card
        // in box 1.
        assertEquals(2, box(0));
        answer(study, false);
        assertEquals(1, box(1));
        assertEquals("Question 3", header(study));

        // The review panel shows question 3's verse, comment and prayer; its own show-answer
        // button closes it and brings back Study with the answer and Yes/No.
        study.findViewById(R.id.studyReviewTxt).performClick();
        assertTrue(shown(study, R.id.review_layout));
        assertEquals("Review", App.text(study, R.id.headerTxt));
        assertEquals("Did you know?", App.text(study, R.id.didYouKnowTxt));
        assertEquals("Genesis 1:3-4\nHis word on light is true", App.text(study, R.id.reviewVerse));
        assertEquals("As Scripture says (John 3:3), light matters.", App.text(study, R.id.reviewComment));
        assertEquals("Lord, teach us about light.", App.text(study, R.id.reviewPrayer));
        study.findViewById(R.id.showAnswerBtn2).performClick();
        assertFalse(shown(study, R.id.review_layout));
        assertEquals("Study", App.text(study, R.id.headerTxt));
        assertEquals("The Bible shows us light.", App.text(study, R.id.studyAnswer));
        assertEquals(View.VISIBLE, study.findViewById(R.id.yes_no_block).getVisibility());
    }

    @Test
    public void repeatCardsComeBackBetweenNewOnesAndTheQueueSurvivesARestart() throws Exception {
        Activity study = study();
        answer(study, false);
        // Question 1 was answered No, then nine new cards (2 to 10) are answered Yes, and after
        // those question 1 comes back before question 11.
        for (int card = 2; card <= 10; card++) {
            assertEquals("Question " + card, header(study));
            answer(study, true);
        }
        assertEquals("Question 1", header(study));
        answer(study, true);
        assertEquals(2, box(0));
        assertEquals("Question 11", header(study));
        answer(study, false);

        // After a restart the queue goes on at question 12, and question 11's No (card 10, box 1)
        // is kept.
        study = App.open(App.restart(), R.id.studyQuestionsBtnTxt);
        assertEquals("Question 12", header(study));
        assertEquals(1, box(10));
    }

    @Test
    public void firstMilestoneIsCongratulatedOnce() throws Exception {
        Activity study = study();
        // Twenty-eight Yes answers show no congratulation; the 29th, half of the 58 questions,
        // shows it.
        for (int card = 1; card < 29; card++) {
            answer(study, true);
            assertFalse(shown(study, R.id.congrats_scroll));
        }
        answer(study, true);
        assertTrue(shown(study, R.id.congrats_scroll));
        assertEquals("Well done!", App.text(study, R.id.congratsHeader));
        assertEquals("You have studied half of the questions.", App.text(study, R.id.congratsText));
        assertEquals("Keep going", App.text(study, R.id.congratsActionBtnTxt));
        assertTrue(ContentManager.sharedPreferences.getBoolean("firstMilestone", false));

        study.findViewById(R.id.congratsActionBtn).performClick();
        assertFalse(shown(study, R.id.congrats_scroll));
        assertEquals("Question 30", header(study));
        assertEquals(View.VISIBLE, study.findViewById(R.id.showAnswerBtn).getVisibility());
        // Answering question 30 shows nothing more, and after a restart a No on question 31 shows
        // nothing either, as the stored "firstMilestone" flag keeps the milestone from repeating.
        answer(study, true);
        assertFalse(shown(study, R.id.congrats_scroll));

        study = App.open(App.restart(), R.id.studyQuestionsBtnTxt);
        assertEquals("Question 31", header(study));
        answer(study, false);
        assertFalse(shown(study, R.id.congrats_scroll));
    }

    @Test
    public void progressCountsReadingAndLearning() throws Exception {
        Activity study = study();
        answer(study, false);
        answer(study, true);
        answer(study, true);
        Activity progress = App.open(App.restart(), R.id.progressBtnTxt);
        assertEquals("Progress", App.text(progress, R.id.headerTxt));
        assertEquals("Reading progress", App.text(progress, R.id.readingProgressText));
        // Each of the three answered cards counts as read, but only the two Yes answers count as
        // learned.
        assertEquals("3 / 58", App.text(progress, R.id.readingProgressStat));
        assertEquals("2 / 58", App.text(progress, R.id.learningProgressStat));
        ProgressBar reading = progress.findViewById(R.id.readingProgressBar);
        ProgressBar learning = progress.findViewById(R.id.learningProgressBar);
        assertEquals(58, reading.getMax());
        assertEquals(3, reading.getProgress());
        assertEquals(58, learning.getMax());
        assertEquals(2, learning.getProgress());
        // The reset button stays hidden while learning is unfinished.
        assertEquals(View.INVISIBLE, progress.findViewById(R.id.resetBtn).getVisibility());
    }

    @Test
    public void finishedLearningEndsInTheCongratulationAndResetAsksFirst() throws Exception {
        Activity study = study();
        finish(study);
        assertEquals("Congratulations!", App.text(study, R.id.congratsHeader));
        assertEquals("You have studied all the questions.", App.text(study, R.id.congratsText));
        assertEquals("Get a present", App.text(study, R.id.congratsActionBtnTxt));
        assertTrue(ContentManager.sharedPreferences.getBoolean("learning_finished", false));

        Activity progress = App.open(study, R.id.arrowLeft);
        progress = App.open(progress, R.id.progressBtnTxt);
        assertEquals("58 / 58", App.text(progress, R.id.learningProgressStat));
        assertEquals(View.VISIBLE, progress.findViewById(R.id.resetBtn).getVisibility());
        progress.findViewById(R.id.resetBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels: learning stays at 58 / 58 and the finished flag stays set.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.settle();
        assertEquals("58 / 58", App.text(progress, R.id.learningProgressStat));
        assertTrue(ContentManager.sharedPreferences.getBoolean("learning_finished", false));

        progress.findViewById(R.id.resetBtn).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming zeroes both counts and every card's box, hides reset, clears both flags and
        // shows the toast.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertEquals("0 / 58", App.text(progress, R.id.readingProgressStat));
        assertEquals("0 / 58", App.text(progress, R.id.learningProgressStat));
        assertEquals(View.INVISIBLE, progress.findViewById(R.id.resetBtn).getVisibility());
        assertEquals("Reset completed", ShadowToast.getTextOfLatestToast());
        assertFalse(ContentManager.sharedPreferences.getBoolean("learning_finished", true));
        assertFalse(ContentManager.sharedPreferences.getBoolean("firstMilestone", true));
        for (int card = 0; card < 58; card++) {
            assertEquals(0, box(card));
        }

        study = App.open(App.open(progress, R.id.homeBtn), R.id.studyQuestionsBtnTxt);
        assertEquals("Question 1", header(study));
        // With the milestone flag cleared, 29 Yes answers from question 1 bring the first
        // congratulation back.
        for (int card = 1; card < 30; card++) {
            answer(study, true);
        }
        assertEquals("Well done!", App.text(study, R.id.congratsHeader));
        assertTrue(shown(study, R.id.congrats_scroll));
    }
}
