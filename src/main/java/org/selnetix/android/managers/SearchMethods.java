/*
 * Runs a case-insensitive substring search over every catechism entry. It returns one SearchResult
 * per matching part: title or question, answer, Bible verse, comment or prayer. Results come in
 * entry order, then in the order the parts are checked. SearchResult later rebuilds the row's
 * title and text from ContentManager, so the strings matched here are the ones shown.
 */
package org.selnetix.android.managers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SearchMethods {

    // Modes: 0 question, 1 answer, 2 Bible verse, 3 comment, 4 prayer
    public static List<SearchResult> search(Context context, String query) {
        List<SearchResult> responses = new ArrayList<>();
        // The entry count comes from the length of catechism_en, whatever the current language.
        for (int i = 0; i < ContentManager.catechism_en.length; i++) {
            // Title and question both add mode 0, so one entry can yield two identical mode-0
            // results and up to six results in all.
            if (titleContains(i, query)) {
                responses.add(new SearchResult(0, i));
            }
            if (questionContains(i, query)) {
                responses.add(new SearchResult(0, i));
            }
            if (answerContains(i, query)) {
                responses.add(new SearchResult(1, i));
            }
            if (referenceContains(i, query)) {
                responses.add(new SearchResult(2, i));
            }
            if (commentContains(i, query)) {
                responses.add(new SearchResult(3, i));
            }
            if (prayerContains(i, query)) {
                responses.add(new SearchResult(4, i));
            }
        }

        return responses;
    }

    private static boolean titleContains(int cur_number, String query) {
        // Matches against the formatted label with the 1-based number. So query "5" hits index 4
        // (number 5), index 14 (number 15) and any other number containing 5.
        return String.format(ContentManager.getUiStringNoFormatting(UiStringNames.QUESTION_N), (cur_number + 1)).toLowerCase().contains(query.toLowerCase());
    }

    private static boolean questionContains(int cur_number, String query) {
        // Each of these checks lowercases both sides with the default locale and searches the
        // content of the given mode.
        return ContentManager.getContentByMode(cur_number, 0).toLowerCase().contains(query.toLowerCase());
    }

    private static boolean answerContains(int cur_number, String query) {
        return ContentManager.getContentByMode(cur_number, 1).toLowerCase().contains(query.toLowerCase());
    }

    private static boolean referenceContains(int cur_number, String query) {
        return ContentManager.getContentByMode(cur_number, 2).toLowerCase().contains(query.toLowerCase());
    }

    private static boolean commentContains(int cur_number, String query) {
        return ContentManager.getContentByMode(cur_number, 3).toLowerCase().contains(query.toLowerCase());
    }

    private static boolean prayerContains(int cur_number, String query) {
        return ContentManager.getContentByMode(cur_number, 4).toLowerCase().contains(query.toLowerCase());
    }

    public static class SearchResult {

        final int mode;

        final int index;

        public SearchResult(int mode, int index) {
            this.mode = mode;
            this.index = index;
        }

        public int getMode() {
            return mode;
        }

        /**
         * Picks the label template by mode and fills in the 1-based number. Mode 0 and any unknown
         * mode fall back to QUESTION_N.
         */
        public String getTitle(Context context) {
            ContentManager.getLocalizedResources(context);
            int number = index + 1;
            switch (mode) {
                case 1:
                    return String.format(ContentManager.getUiStringNoFormatting(UiStringNames.ANSWER_N), number);
                case 2:
                    return String.format(ContentManager.getUiStringNoFormatting(UiStringNames.BIBLE_VERSE_TO_QUESTION_N), number);
                case 3:
                    return String.format(ContentManager.getUiStringNoFormatting(UiStringNames.COMMENT_TO_QUESTION_N), number);
                case 4:
                    return String.format(ContentManager.getUiStringNoFormatting(UiStringNames.PRAYER_TO_QUESTION_N), number);
            }

            return String.format(ContentManager.getUiStringNoFormatting(UiStringNames.QUESTION_N), number);
        }

        public String getText() {
            return ContentManager.getContentByMode(index, mode);
        }
    }
}
