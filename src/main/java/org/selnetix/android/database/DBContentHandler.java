/*
 * Drives a spaced-repetition study session over the catechism entries, keeping card state in the
 * Room tables and the queue of study ids in memory. DAO work runs on
 * AppDatabase.databaseWriteExecutor, and every view change is posted back through the context's
 * main executor. onlySetup, reached through setupDB, must run first: it creates currentStudyCards,
 * seeds the tables on first launch and picks the first card. After that, cardYes and cardNo record
 * an answer, drop the id from the queue and call setNext. setNext mixes queue cards with random
 * repeat cards and writes the pick, or -1 when nothing is left, to
 * ContentManager.current_study_number.
 */
package org.selnetix.android.database;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

import org.selnetix.android.catechism.StudyActivity;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.MethodsManager;
import org.selnetix.android.managers.UiStringNames;

public class DBContentHandler {

    public static AppDatabase db;
    public static CardDao cardDao;
    public static KeyValueDao keyValueDao;
    /**
     * Card ids still to study, in order, filled from cardDao.loadCurrentCards; the head is the
     * next queue card. It is null until onlySetup or onlyResetProgress runs.
     */
    private static List<Integer> currentStudyCards;
    /**
     * Toggle used by isTimeForRepeat, so that a head id that is a multiple of newBeforeRepeat
     * gives one repeat turn first and then its own turn.
     */
    private static boolean repeat = true;

    /**
     * Runs onlySetup off the main thread; it must complete before any method that touches
     * currentStudyCards.
     */
    public static void setupDB() {
        AppDatabase.databaseWriteExecutor.execute(DBContentHandler::onlySetup);
    }

    public static void resetProgress(Context context, TextView repTxt, TextView learnTxt, ProgressBar readingProgressBar,
                                     ProgressBar learningProgressBar) {
        // Reset, rebuild and redraw run in one executor task, so the counts are read from the
        // tables after the reset.
        AppDatabase.databaseWriteExecutor.execute(() -> {
            onlyResetProgress();
            refreshNewCards();
            onlyShowCardCounts(context, repTxt, learnTxt, readingProgressBar, learningProgressBar);
        });
    }

    /**
     * Queries the counts on the calling thread, so it is meant to run on the database executor;
     * only the widget updates go to the main thread.
     */
    public static void onlyShowCardCounts(Context context, TextView repTxt, TextView learnTxt, ProgressBar readingProgressBar,
                                    ProgressBar learningProgressBar) {

        int repetitionCount = getRepetitionCardCount();
        int learningCount = getLearnedCardCount();
        // The read total is repeated plus learned cards; e.g. 3 repetition and 7 learned cards
        // show "10 / length".
        int totalReadingCount = repetitionCount + getLearnedCardCount();
        int totalCatechismLength = ContentManager.catechism_en.length;

        // The counts are captured in locals before posting, so the main-thread lambda does no
        // database work.
        Executor executor = ContextCompat.getMainExecutor(context);
        executor.execute(() -> {
            repTxt.setText(String.format(
                    "%s / %s",
                    totalReadingCount,
                    totalCatechismLength
            ));
            learnTxt.setText(String.format(
                    "%s / %s",
                    learningCount,
                    totalCatechismLength
            ));
            readingProgressBar.setMax(totalCatechismLength);
            readingProgressBar.setProgress(totalReadingCount);
            learningProgressBar.setMax(totalCatechismLength);
            learningProgressBar.setProgress(learningCount);
        });
    }

    public static void showCardCounts(Context context, TextView repTxt, TextView learnTxt, ProgressBar readingProgressBar,
                                      ProgressBar learningProgressBar) {
        AppDatabase.databaseWriteExecutor.execute(() ->
            onlyShowCardCounts(context, repTxt, learnTxt, readingProgressBar, learningProgressBar));
    }

    public static void refreshNewCards() {
        // Deletes the box 0 cards and empties the queue, then inserts a box 0 card for every
        // catechism index and refills the queue from the tables.
        List<Card> cards = cardDao.loadAllByBox(0);
        for (Card card : cards) {
            cardDao.delete(card);
        }
        currentStudyCards.clear();
        prepareNewCards();
        setCurrentCards();
        // Sets the study number only when the queue is not empty, because getCurrentStudyCard
        // reads index 0.
        if (moreCurrentCards()) {
            ContentManager.current_study_number = getCurrentStudyCard();
        }
    }

    public static void cardYes(Context context, TextView studyHeader, TextView studyQuestion) {
        AppDatabase.databaseWriteExecutor.execute(() -> {
            // Integer.valueOf makes remove drop the id as an object; remove(int) would treat it as
            // a list position.
            currentStudyCards.remove(Integer.valueOf(ContentManager.current_study_number));
            // Box 2 is what checkLearnt treats as learnt; a card with no row is inserted, an
            // existing row is loaded and its box changed.
            if (cardDao.getCardCountById(ContentManager.current_study_number) == 0) {
                Card card = new Card(ContentManager.current_study_number, 2);
                cardDao.insert(card);
            } else {
                Card card = cardDao.loadById(ContentManager.current_study_number);
                card.box = 2;
                cardDao.update(card);
            }
            // The first-milestone congratulation fires once: the flag is set in memory and in
            // preferences before showCongrats(true) is posted.
            if (!ContentManager.firstMilestone && ContentManager.reachedFirstMilestone()) {
                ContentManager.firstMilestone = true;
                ContentManager.sharedPreferences.edit().putBoolean("firstMilestone", true).apply();
                // Casts the context, so cardYes needs a StudyActivity.
                ContextCompat.getMainExecutor(context).execute(() -> {
                    ((StudyActivity) context).showCongrats(true);
                });
            }
            setNext();
            // A value of -1 from setNext means neither queue nor repeat cards remain, so the final
            // congratulation replaces the next question.
            if (ContentManager.current_study_number == -1) {
                ContextCompat.getMainExecutor(context).execute(() -> {
                    ((StudyActivity) context).showCongrats(false);
                });
            } else {
                showNext(context, studyHeader, studyQuestion);
            }
        });
    }

    public static void cardNo(Context context, TextView studyHeader, TextView studyQuestion) {
        AppDatabase.databaseWriteExecutor.execute(() -> {
            currentStudyCards.remove(Integer.valueOf(ContentManager.current_study_number));
            // A wrong answer puts the card in box 1; the same new Card object serves both the
            // insert and the update.
            Card card = new Card(ContentManager.current_study_number, 1);
            if (cardDao.getCardCountById(ContentManager.current_study_number) == 0) {
                cardDao.insert(card);
            } else {
                cardDao.update(card);
            }
            // Same milestone and end-of-cards handling as cardYes.
            if (!ContentManager.firstMilestone && ContentManager.reachedFirstMilestone()) {
                ContentManager.firstMilestone = true;
                ContentManager.sharedPreferences.edit().putBoolean("firstMilestone", true).apply();
                ContextCompat.getMainExecutor(context).execute(() -> {
                    ((StudyActivity) context).showCongrats(true);
                });
            }
            setNext();
            if (ContentManager.current_study_number == -1) {
                ContextCompat.getMainExecutor(context).execute(() -> {
                    ((StudyActivity) context).showCongrats(false);
                });
            } else {
                showNext(context, studyHeader, studyQuestion);
            }
        });
    }

    public static void checkLearnt(Context context, CheckBox checkBox, int position) {
        AppDatabase.databaseWriteExecutor.execute(() -> {
            boolean result;
            // A card with no row counts as not learnt; otherwise only box 2 ticks the box.
            if (cardDao.getCardCountById(position) == 0) {
                result = false;
            } else {
                result = (cardDao.loadById(position).box == 2);
            }
            // The result is computed on the database thread; only setChecked runs on the main
            // thread.
            ContextCompat.getMainExecutor(context).execute(() -> {
                checkBox.setChecked(result);
            });
        });
    }

    /**
     * Decides whether setNext tries a repeat card. With newBeforeRepeat 5 and queue head 10, the
     * first call flips repeat to false and returns true, so a repeat card is shown. If that card
     * is not 10, the head stays 10, so the next call flips back, returns false and card 10 is
     * shown. Heads not divisible by 5 give false.
     */
    private static boolean isTimeForRepeat() {
        if (currentStudyCards.size() > 0) {
            if (currentStudyCards.get(0) % getNewBeforeRepeat() == 0) {
                if (repeat) {
                    repeat = false;
                    return true;
                } else {
                    repeat = true;
                    return false;
                }
            }
            return false;
        } else {
            repeat = true;
            return true;
        }
    }

    private static void onlySetup() {
        currentStudyCards = new ArrayList<>();
        // An empty keyvalue table marks a first launch. Preferences start at card 0 with no
        // milestone, newBeforeRepeat is stored as "5", and a box 0 card is created for each entry.
        if (keyValueDao.getAll().size() == 0) {
            KeyValue keyValue = new KeyValue("setup", "true");
            ContentManager.sharedPreferences.edit()
                    .putInt("currentCard", 0)
                    .putBoolean("firstMilestone", false).apply();
            KeyValue keyValue2 = new KeyValue("newBeforeRepeat", "5");
            keyValueDao.insertAll(keyValue, keyValue2);
            prepareNewCards();
        }
        // Runs on every setup: loads the queue, restores current_number from preferences and picks
        // the first study card.
        setCurrentCards();
        getCurrentCard();
        setNext();
    }

    public static void getCurrentCard() {
        // Defaults to 0 when the preference was never written.
        ContentManager.current_number = ContentManager.sharedPreferences.getInt("currentCard", 0);
    }

    public static void setCurrentCard() {
        // Persists current_number so that getCurrentCard restores it on the next setup.
        ContentManager.sharedPreferences.edit().putInt("currentCard", ContentManager.current_number).apply();
    }

    private static void onlyResetProgress() {
        ContentManager.firstMilestone = false;
        ContentManager.sharedPreferences.edit().putBoolean("firstMilestone", false).apply();
        cardDao.deleteAll();
        // A new empty list replaces the queue; resetProgress refills it through refreshNewCards.
        currentStudyCards = new ArrayList<>();
    }

    private static void onlyResetDB() {
        // Emptying keyvalue makes onlySetup repeat the first-launch seeding.
        cardDao.deleteAll();
        keyValueDao.deleteAll();
        onlySetup();
    }

    private static int getNewBeforeRepeat() {
        // The value is stored as text; a missing key gives null from loadByKey, and parseInt then
        // throws NumberFormatException.
        return Integer.parseInt(keyValueDao.loadByKey("newBeforeRepeat"));
    }

    private static int getCurrentNewCardCount() {
        return cardDao.getCurrentNewCardCount();
    }

    private static int getRepetitionCardCount() {
        return cardDao.getRepetitionCardCount();
    }

    private static int getLearnedCardCount() {
        return cardDao.getLearnedCardCount();
    }

    private static void prepareNewCards() {
        // Card ids are the catechism indexes 0 to length - 1, and all of them start in box 0.
        for (int i = 0, l = ContentManager.catechism_en.length; i < l; i++) {
            prepareNewCard(i);
        }
    }

    private static void prepareNewCard(int id) {
        Card card = new Card(id, 0);
        cardDao.insert(card);
    }

    private static void setCurrentCards() {
        List<Card> cards = cardDao.loadCurrentCards();
        for (Card card : cards) {
            currentStudyCards.add(card.id);
        }
    }

    /**
     * When isTimeForRepeat returns true, a random repeat card is picked, falling back to the queue
     * head; otherwise only the queue head is used. The result is -1 when both options are empty.
     */
    private static void setNext() {
        if (isTimeForRepeat()) {
            if (moreRepeatCards()) {
                ContentManager.current_study_number = getRepeatCard();
            } else {
                if (moreCurrentCards()) {
                    ContentManager.current_study_number = getCurrentStudyCard();
                } else {
                    ContentManager.current_study_number = -1;
                }
            }
        } else {
            if (moreCurrentCards()) {
                ContentManager.current_study_number = getCurrentStudyCard();
            } else {
                ContentManager.current_study_number = -1;
            }
        }
    }

    private static boolean moreCurrentCards() {
        return (currentStudyCards.size() > 0);
    }

    private static boolean moreRepeatCards() {
        return (cardDao.getRepetitionCardCount() > 0);
    }

    /**
     * Peeks without removing; an id leaves the queue only when cardYes or cardNo handles it.
     */
    private static int getCurrentStudyCard() {
        return currentStudyCards.get(0);
    }

    /**
     * Picks uniformly among the repetition cards; nextInt throws on an empty list, so setNext
     * checks moreRepeatCards first.
     */
    private static int getRepeatCard() {
        List<Card> cards = cardDao.loadRepetitionCards();
        int length = cards.size();
        Random rand = new Random();
        int index = rand.nextInt(length);
        return cards.get(index).id;
    }

    private static void showNext(Context context, TextView studyHeader, TextView studyQuestion) {
        // Resources are localized before the question template and text are read.
        ContextCompat.getMainExecutor(context).execute(() -> {
            ContentManager.getLocalizedResources(context);
            // Ids are 0-based, so study number 4 is shown as question 5.
            studyHeader.setText(MethodsManager.changeTibetanNumberFormatting(
                    String.format(
                            ContentManager.getUiStringNoFormatting(UiStringNames.QUESTION_N),
                            ContentManager.current_study_number + 1
                    )
            ));
            // Shows the entry's content for mode 0, with the same number formatting conversion as
            // the header.
            studyQuestion.setText(
                    MethodsManager.changeTibetanNumberFormatting(
                            ContentManager.getContentByMode(
                                    ContentManager.current_study_number,
                                    0
                            )
                    )
            );
        });
    }
}
