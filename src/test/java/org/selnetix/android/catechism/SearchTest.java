/*
 * Robolectric tests of the search screen: a query lists hits of every kind with the matching text
 * in red, a hit opens its question in that panel, the query survives reopening, and only the
 * current language is searched. search types into the field and idles the main looper so the
 * results are up to date before the recycler is read. row scrolls a position into view so that its
 * holder exists, and shown turns a row's red spans into brackets for plain string comparison.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.selnetix.android.managers.ContentManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static RecyclerView search(Activity screen, String query) {
        ((EditText) screen.findViewById(R.id.searchField)).setText(query);
        // Idling runs the work posted by the text change before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.searchRecycler);
    }

    private static View row(RecyclerView results, int position) {
        // A RecyclerView binds holders only for rows on screen, so without the scroll
        // findViewHolderForAdapterPosition gives null for rows further down.
        results.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return results.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Title and text of a hit, the red parts in brackets.
     */
    private static String shown(View row) {
        List<String> parts = new ArrayList<>();
        for (int id : new int[] {R.id.titleTxt, R.id.textTxt}) {
            Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
            StringBuilder marked = new StringBuilder(text);
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
            // Working from the last span back, and inserting "]" before "[", keeps each bracket
            // from shifting offsets still to be used when the spans come in text order; "How do we
            // know light?" with a span at 15-20 becomes "How do we know [light]?".
            for (int i = spans.length - 1; i >= 0; i--) {
                // Every span found must be red; any other colour fails the test.
                assertEquals(row.getContext().getColor(R.color.red), spans[i].getForegroundColor());
                marked.insert(text.getSpanEnd(spans[i]), "]").insert(text.getSpanStart(spans[i]), "[");
            }
            parts.add(marked.toString());
        }
        return String.join(" / ", parts);
    }

    private static int image(View row) {
        return App.image(row.findViewById(R.id.modeImage));
    }

    @Test
    public void queryListsEveryKindOfHitAndAHitOpensItsQuestionInThatMode() throws Exception {
        Activity screen = App.open(App.menu("en"), R.id.lookingGlassBtn);
        assertEquals("Search", App.text(screen, R.id.headerTxt));
        RecyclerView results = search(screen, "Light");
        // "Light" gives five hits, one for each kind of content in question 3.
        assertEquals(5, results.getAdapter().getItemCount());
        assertEquals("Question 3 / How do we know [light]?", shown(row(results, 0)));
        assertEquals("Answer 3 / The Bible shows us [light].", shown(row(results, 1)));
        assertEquals("Bible verse for question 3 / His word on [light] is true (Genesis 1:3-4)", shown(row(results, 2)));
        assertEquals("Comment on question 3 / As Scripture says (John 3:3), [light] matters.", shown(row(results, 3)));
        assertEquals("Prayer for question 3 / Lord, teach us about [light].", shown(row(results, 4)));
        // Rows 1 to 4 each show the drawable of their kind; row 0's icon is not checked.
        assertEquals(R.drawable.search_result_circle, image(row(results, 1)));
        assertEquals(R.drawable.search_result_bible_verse, image(row(results, 2)));
        assertEquals(R.drawable.search_result_comment, image(row(results, 3)));
        assertEquals(R.drawable.search_result_prayer, image(row(results, 4)));

        // Row 3 is the comment hit, so question 3 must open with its comment panel visible.
        row(results, 3).performClick();
        Activity questions = App.next();
        assertTrue(questions instanceof QuestionsActivity);
        assertEquals(View.VISIBLE, questions.findViewById(R.id.includeExtra).getVisibility());
        assertEquals("Comment on question 3", App.text(questions, R.id.extraHeader));

        Activity reopened = App.open(questions, R.id.lookingGlassBtn);
        assertEquals("Light", App.text(reopened, R.id.searchField));
        assertEquals(5, ((RecyclerView) reopened.findViewById(R.id.searchRecycler)).getAdapter().getItemCount());
        // Clearing the query removes the adapter entirely, not just its items, and resets the
        // stored query to empty.
        assertNull(search(reopened, "").getAdapter());
        assertEquals("", ContentManager.current_query);
    }

    @Test
    public void titlesAndTextsOfTheCurrentLanguageAreSearched() throws Exception {
        Activity screen = App.open(App.menu("en"), R.id.lookingGlassBtn);
        RecyclerView results = search(screen, "question 5");
        // Matching ignores case, and "question 5" also occurs in "Question 50" to "Question 58",
        // so 1 + 9 = 10 hits; in those only the first ten characters turn red.
        assertEquals(10, results.getAdapter().getItemCount());
        assertEquals("[Question 5] / Why does the earth matter to us?", shown(row(results, 0)));
        assertEquals("[Question 5]0 / Why does suffering matter to us?", shown(row(results, 1)));

        // The globe and zh buttons switch the content to Chinese; after that 光 matches the Chinese
        // title and "light" finds nothing.
        screen.findViewById(R.id.globeBtn).performClick();
        screen.findViewById(R.id.zhBtn).performClick();
        results = search(screen, "光");
        assertEquals("第3题 / 怎样认识[光]？", shown(row(results, 0)));
        assertEquals(0, search(screen, "light").getAdapter().getItemCount());
    }
}
