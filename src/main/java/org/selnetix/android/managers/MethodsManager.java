/*
 * Styles digits in Tibetan and Chinese text with spans, finds scripture references in content
 * text, converts between Devanagari and ASCII digits, and opens screens with a fade. The text
 * helpers branch on the global ContentManager.current_language, so their results depend on the
 * language set beforehand. findScriptureReferences matches on ASCII digits, and its helper turns
 * each Nepali match back to Devanagari. sortReferences and splitByReference then take such a list
 * and either order it or cut the text around it.
 */
package org.selnetix.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selnetix.android.catechism.AboutActivity;
import org.selnetix.android.catechism.ContentActivity;
import org.selnetix.android.catechism.IntroActivity;
import org.selnetix.android.catechism.MenuActivity;
import org.selnetix.android.catechism.ProgressActivity;
import org.selnetix.android.catechism.QuestionsActivity;
import org.selnetix.android.catechism.SearchActivity;
import org.selnetix.android.catechism.StudyActivity;
import org.selnetix.android.catechism.TourActivity;
import org.selnetix.android.catechism.TourStartActivity;
import org.selnetix.android.common.api.model.Language;

public class MethodsManager {

    /**
     * Casts context to Activity, so callers must pass one. REORDER_TO_FRONT brings a running
     * instance of the target activity forward instead of stacking a new one.
     */
    private static void open(Context context, Class<?> view) {
        Intent i = new Intent(context, view);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Activity activity = (Activity) context;
        activity.startActivity(i);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only Tibetan text is styled. Each digit run shrinks to 75%, together with up to two more
     * runs that each follow one non-digit, plus an optional lowercase letter. For example,
     * "3:16-18a" is one match: 3, then :16, then -18, then a.
     */
    public static SpannableString changeTibetanNumberFormatting(String str) {
        SpannableString spannable = new SpannableString(str);
        if (ContentManager.current_language == Language.TIBETAN) {
            Matcher m = Pattern.compile("\\d+(\\D\\d+(\\D\\d+([a-z])?)?)?").matcher(spannable);
            while (m.find()) {
                String number = m.group();
                int start = m.start();
                int end = start + number.length();
                spannable.setSpan(new RelativeSizeSpan(.75f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    public static SpannableString changeChineseNumberFormattingInBrackets(Spanned str) {
        // Built from a Spanned, the copy keeps any spans already on str, and these are added on
        // top.
        SpannableString spannable = new SpannableString(str);
        if (ContentManager.current_language == Language.CHINESE) {
            // Matches digits after one of these marks that are followed by one character other
            // than ':' or '~'. Digits that end the text never match.
            Matcher m = Pattern.compile("[；：。，？“](\\d+)[^:~]").matcher(spannable);
            while (m.find()) {
                String number = m.group(1);
                int start = m.start(1);
                int end = start + number.length();
                // Greedy \d+ backtracks before a colon. In "。12:5" the group becomes "1", the '2'
                // satisfies [^:~] and the ':' sits at end + 1, so this check leaves it unstyled.
                if (end + 1 >= spannable.length() || spannable.charAt(end + 1) != ':') {
                    spannable.setSpan(new RelativeSizeSpan(.75f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannable;
    }

    /**
     * The pattern is scripture, then verse digits, one optional character other than ')' or '）',
     * and optional digits with a lowercase letter. For scripture "X 3:", the text "X 3:16-18a)"
     * gives "X 3:16-18a".
     */
    private static List<String> getFullVerseReference(String str, String scripture) {
        Matcher m = Pattern.compile(scripture + "\\d+[^)）]?(\\d+([a-z])?)?").matcher(str);
        List<String> matches = new ArrayList<>();
        while (m.find()) {
            String match = m.group();
            if (ContentManager.current_language == Language.NEPALI) {
                match = toNepaliNumbers(match);
            }
            matches.add(match);
        }

        return matches;
    }

    /**
     * Each ref must have a non-digit on both sides, and split drops those characters along with
     * the ref. So "see (X 3:16) now" with ref "X 3:16" gives "see" and "now". A ref at the very
     * start or end of text does not split it.
     */
    public static List<String> splitByReference(String text, List<String> refs) {
        List<String> res = new ArrayList<>();
        StringBuilder temp = new StringBuilder("(");
        for (int i = 0; i < refs.size(); i++) {
            if (i > 0) {
                temp.append("|");
            }
            temp.append("\\D").append(refs.get(i)).append("\\D");
        }
        temp.append(")");

        String[] strs = text.split(temp.toString());
        for (String str : strs) {
            res.add(str.trim());
        }
        return res;
    }

    /**
     * Orders refs by their first index in text through a TreeMap. Refs that share an index
     * collapse to the last one put, including any that are not found (index -1, which sorts
     * first).
     */
    public static List<String> sortReferences(String text, List<String> refs) {
        List<String> sortedRefs = new ArrayList<>();
        Map<Integer, String> unsorted = new HashMap<>();
        for (String ref : refs) {
            Integer index = text.indexOf(ref);
            unsorted.put(index, ref);
        }

        Map<Integer, String> sorted = new TreeMap<>(unsorted);
        for (Map.Entry<Integer, String> entry : sorted.entrySet()) {
            sortedRefs.add(entry.getValue());
        }

        return sortedRefs;
    }

    public static String fromNepaliNumbers(String str) {
        return str
                .replace("०", "0")
                .replace("१", "1")
                .replace("२", "2")
                .replace("३", "3")
                .replace("४", "4")
                .replace("५", "5")
                .replace("६", "6")
                .replace("७", "7")
                .replace("८", "8")
                .replace("९", "9");
    }

    private static String toNepaliNumbers(String str) {
        return str
                .replace("0", "०")
                .replace("1", "१")
                .replace("2", "२")
                .replace("3", "३")
                .replace("4", "४")
                .replace("5", "५")
                .replace("6", "६")
                .replace("7", "७")
                .replace("8", "८")
                .replace("9", "९");
    }

    /**
     * Results are grouped by chapter key in the map's iteration order, not by position in str;
     * sortReferences can reorder them.
     */
    public static List<String> findScriptureReferences(String str) {
        List<String> matches = new ArrayList<>();
        str = fromNepaliNumbers(str);
        Map<String, String> chapters = ContentManager.chapters_bo;
        // Tibetan, and any language not listed here, keeps chapters_bo.
        switch (ContentManager.current_language) {
            case CHINESE:
                chapters = ContentManager.chapters_zh;
                break;
            case ENGLISH:
                chapters = ContentManager.chapters_en;
                break;
            case NEPALI:
                chapters = ContentManager.chapters_ne;
        }

        for (Map.Entry<String, String> entry : chapters.entrySet()) {
            String scripture = entry.getKey() + ":";
            if (ContentManager.current_language == Language.CHINESE) {
                // Chinese text is matched against the key with its spaces removed.
                scripture = scripture.replace(" ", "");
            }
            if (str.contains(scripture)) {
                matches.addAll(getFullVerseReference(str, scripture));
            }
        }

        return matches;
    }

    public static void openTourStart(Context context) {
        open(context, TourStartActivity.class);
    }

    public static void openTour(Context context) {
        open(context, TourActivity.class);
    }

    public static void openMenu(Context context) {
        open(context, MenuActivity.class);
    }

    public static void openIntro(Context context) {
        open(context, IntroActivity.class);
    }

    public static void openQuestions(Context context) {
        open(context, QuestionsActivity.class);
    }

    public static void openStudy(Context context) {
        open(context, StudyActivity.class);
    }

    public static void openProgress(Context context) {
        open(context, ProgressActivity.class);
    }

    public static void openSearch(Context context) {
        open(context, SearchActivity.class);
    }

    public static void openContent(Context context) {
        open(context, ContentActivity.class);
    }

    public static void openAbout(Context context) {
        open(context, AboutActivity.class);
    }
}
