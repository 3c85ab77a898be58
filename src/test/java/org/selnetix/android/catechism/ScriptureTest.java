/*
 * Robolectric tests for the scripture links in the question screen's extra panel: clicking a
 * reference opens its chapter in a popup with the cited verses in bold, a chapter file that cannot
 * be read shows an alert instead, number formatting helpers put size spans over digits, and
 * loading a chapter leaves no temp file. The helpers chain together: panel reaches a question and
 * opens one panel, links and follow read and click that panel's ClickableSpans, and chapter reads
 * the bold spans of the latest popup. chapter must run after follow, because it reads whatever
 * popup was shown last. Tests write straight into ContentManager's static maps, caches and current
 * language.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.selnetix.android.common.api.model.Language;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.MethodsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScriptureTest {

    /**
     * Question number (1-based) in the given language, with the panel of the given button open.
     */
    private static Activity panel(String language, int number, int button) throws Exception {
        Activity questions = App.open(App.menu(language), R.id.questionsBtnTxt);
        // The screen opens on the first question, so question number n takes n-1 right-arrow
        // clicks; number 5 means four clicks.
        for (int i = 1; i < number; i++) {
            questions.findViewById(R.id.arrowRight).performClick();
        }
        // The panel button is clicked only after the arrows, so the extra text belongs to the
        // question reached.
        questions.findViewById(button).performClick();
        return questions;
    }

    /**
     * Returns the visible text of each link in getSpans order; follow indexes the same array, so
     * links(q).get(i) names the link that follow(q, i) clicks.
     */
    private static List<String> links(Activity questions) {
        Spanned text = (Spanned) ((TextView) questions.findViewById(R.id.extraTxt)).getText();
        List<String> links = new ArrayList<>();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            links.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        }
        return links;
    }

    /**
     * Clicks the link and waits for what it opens.
     */
    private static void follow(Activity questions, int index) throws Exception {
        TextView extra = questions.findViewById(R.id.extraTxt);
        Spanned text = (Spanned) extra.getText();
        // The span's onClick is called directly, with the TextView as the widget, instead of going
        // through a touch event.
        text.getSpans(0, text.length(), ClickableSpan.class)[index].onClick(extra);
        // The chapter is read on a thread that shows the popup or the alert, then drops the
        // loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        App.waitFor(() -> !loading.isShowing());
    }

    /**
     * The chapter's title line and its bold verses, each " number text".
     */
    private static List<String> chapter(Activity questions) {
        // The application's latest popup is the chapter only if follow ran just before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Spanned text = (Spanned) ((TextView) popup.getContentView().findViewById(R.id.windowTxt)).getText();
        List<String> marked = new ArrayList<>();
        for (StyleSpan bold : text.getSpans(0, text.length(), StyleSpan.class)) {
            // Only bold StyleSpans count; any other style is skipped.
            if (bold.getStyle() != Typeface.BOLD) continue;
            int start = text.getSpanStart(bold), end = text.getSpanEnd(bold);
            // trim drops the surrounding spaces, so " 5 text" is stored as "5 text".
            marked.add(text.subSequence(start, end).toString().trim());
            // The title line starts at offset 0 and is exempt; each bold verse after it must also
            // carry a dark green ForegroundColorSpan, and the first one overlapping it is checked.
            if (start > 0) {
                assertEquals(questions.getColor(R.color.darkGreen),
                        text.getSpans(start, end, ForegroundColorSpan.class)[0].getForegroundColor());
            }
        }
        return marked;
    }

    @Test
    public void verseAndCommentReferencesOpenTheirChapterWithTheVersesMarked() throws Exception {
        Activity questions = panel("en", 5, R.id.verseBtn);
        assertEquals("John 3:1\nThe Lord speaks of the earth\nRead in context\n\n"
                        + "Psalm 23:5\nHis word on the earth is true\nRead in context",
                App.text(questions, R.id.extraTxt));
        assertEquals(Arrays.asList("Read in context", "Read in context"), links(questions));
        // Index 1 is the second link, Psalm 23:5; the result must be the title plus exactly one
        // bold verse, numbered 5, since size()-1 counts the verses after the title.
        follow(questions, 1);
        assertEquals("Psalm 23", chapter(questions).get(0));
        assertEquals(1, chapter(questions).size() - 1);
        assertTrue(chapter(questions).get(1).startsWith("5 "));

        questions = panel("en", 3, R.id.commentBtn);
        // In the comment panel the link text is the reference itself rather than "Read in
        // context".
        assertEquals(Arrays.asList("John 3:3"), links(questions));
        follow(questions, 0);
        assertEquals("John 3", chapter(questions).get(0));
        assertEquals("3 Jesus said, \"Unless you are born again, you cannot see God's kingdom.\"",
                chapter(questions).get(1));
    }

    @Test
    public void referenceFormsOfEachLanguageOpenTheirChapters() throws Exception {
        // The Tibetan range 1:3-4 must bold two verses, 3 and 4, so with the title the list has
        // three entries.
        Activity questions = panel("bo", 3, R.id.verseBtn);
        assertTrue(App.text(questions, R.id.extraTxt).startsWith("འགོ་འཛུགས་ 1:3-4\n"));
        follow(questions, 0);
        List<String> marked = chapter(questions);
        assertEquals("འགོ་འཛུགས་ 1", marked.get(0));
        assertEquals(3, marked.size());
        assertTrue(marked.get(1).startsWith("3 ") && marked.get(2).startsWith("4 "));

        questions = panel("zh", 3, R.id.verseBtn);
        // The Chinese reference has no space between book and chapter, while the popup title is
        // expected with one ("创世记 1").
        assertTrue(App.text(questions, R.id.extraTxt).startsWith("创世记1:3-4\n他论光的话是真的\n"));
        follow(questions, 0);
        marked = chapter(questions);
        assertEquals(Arrays.asList("创世记 1", "3 上帝一说话，光就照了出来。"), marked.subList(0, 2));
        assertEquals(3, marked.size());

        questions = panel("ne", 5, R.id.verseBtn);
        // join gives up after ten seconds without failing, so it is the size check below that
        // catches a cache that has not finished filling.
        ContentManager.neCacheThread.join(10000);
        assertEquals(6, ContentManager.cache_ne.size());
        // The panel shows Devanagari digits, while the popup title is expected with Western digits
        // and only verse 1 in bold.
        assertTrue(App.text(questions, R.id.extraTxt).startsWith("यूहन्ना ३:१\nप्रभु पृथ्वीबारे बोल्नुभयो\n"));
        assertTrue(App.text(questions, R.id.extraTxt).contains("\n\nभजनसंग्रह २३:५\n"));
        follow(questions, 0);
        marked = chapter(questions);
        assertEquals("यूहन्ना 3", marked.get(0));
        assertEquals(2, marked.size());
        assertTrue(marked.get(1).startsWith("1 "));
    }

    @Test
    public void chapterThatCannotBeLoadedShowsTheAlert() throws Exception {
        Activity questions = panel("en", 1, R.id.verseBtn);
        // Points the Genesis 1 entry at a file name the loader cannot read, so following question
        // 1's first link must end in the alert.
        ContentManager.chapters_en.put("Genesis 1", "GEN_1_MISSING.xml");
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        follow(questions, 0);
        // The latest popup is still the same object as before the click, so no chapter popup was
        // shown.
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // alertTitle is the view in which an AppCompat AlertDialog puts its title.
        assertTrue(((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()
                .contains("Chapter not found"));
    }

    /**
     * Where each span of the kind stands, as "start-end".
     */
    private static String marked(Spanned text, Class<?> kind) {
        // Builds e.g. "[2-4, 7-8]" from each span's start and end, in getSpans order.
        List<String> marked = new ArrayList<>();
        for (Object span : text.getSpans(0, text.length(), kind)) {
            marked.add(text.getSpanStart(span) + "-" + text.getSpanEnd(span));
        }
        return marked.toString();
    }

    @Test
    public void numbersAreShrunkWhereTheyStand() {
        // The shared current language is set to match each helper before it is called, and
        // switched to Chinese before the Chinese ones.
        ContentManager.current_language = Language.TIBETAN;
        // In "ཀ 12 ཁ 2" the digits "12" sit at offsets 2-4 and "2" at 7-8, so each run of digits
        // must get one RelativeSizeSpan.
        assertEquals("[2-4, 7-8]", marked(MethodsManager.changeTibetanNumberFormatting("ཀ 12 ཁ 2"), RelativeSizeSpan.class));
        ContentManager.current_language = Language.CHINESE;
        // In "光。12上，2下文" the "12" after 。 is at 2-4 and the "2" after ， is at 6-7; both must be
        // superscript.
        assertEquals("[2-4, 6-7]", marked(MethodsManager.changeChineseNumberFormattingInBrackets(
                new SpannableString("光。12上，2下文")), SuperscriptSpan.class));
        // In "光，3节" the single digit after ， is at 2-3.
        assertEquals("[2-3]", marked(MethodsManager.changeChineseNumberFormattingInBrackets(
                new SpannableString("光，3节")), SuperscriptSpan.class));
    }

    private static long temporaryFiles() {
        // Counts names in the JVM temp directory that both start and end with "tmp".
        return Arrays.stream(new File(System.getProperty("java.io.tmpdir")).list())
                .filter(name -> name.startsWith("tmp") && name.endsWith("tmp")).count();
    }

    @Test
    public void loadingAChapterLeavesNoTemporaryFile() throws Exception {
        App.menu("en");
        // The four language cache threads are joined first, so their work cannot fall between the
        // two temp-file counts.
        for (Thread cache : new Thread[] {ContentManager.enCacheThread, ContentManager.boCacheThread,
                ContentManager.zhCacheThread, ContentManager.neCacheThread}) {
            cache.join(10000);
        }
        long before = temporaryFiles();
        // The English cache is cleared so the load below cannot be served from it.
        ContentManager.cache_en.clear();
        // The book title proves the chapter was read, and the unchanged count shows nothing named
        // tmp…tmp was left behind.
        assertEquals("John", MainActivity.contentManager.loadChapter(Language.ENGLISH, "JHN_3_ENGLISH.xml").getBookTitle());
        assertEquals(before, temporaryFiles());
    }
}
