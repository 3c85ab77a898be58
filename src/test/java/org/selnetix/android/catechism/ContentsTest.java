/*
 * Checks the contents screen in English: the two part headers, the 56 and 2 rows their lists hold,
 * that tapping a part header opens its list and shrinks the other, and that tapping a row opens
 * the questions screen at that question.
 */
package org.selnetix.android.catechism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.selnetix.android.managers.ContentManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

    @Test
    public void partsExpandAndCollapseAndRowsOpenTheirQuestion() throws Exception {
        Activity contents = App.open(App.menu("en"), R.id.contentBtnTxt);
        assertEquals("Part 1", App.text(contents, R.id.part1BtnTxt1));
        assertEquals("God and his creation", App.text(contents, R.id.part1BtnTxt2));
        assertEquals("The church and the end", App.text(contents, R.id.part2BtnTxt2));
        RecyclerView part1 = contents.findViewById(R.id.contentRecycler1);
        RecyclerView part2 = contents.findViewById(R.id.contentRecycler2);
        // Copies the listeners that the layout frame's transition holds before any tap, so the
        // later check can tell that toggling the parts leaves them attached.
        LayoutTransition transition = ((ViewGroup) contents.findViewById(R.id.layoutFrame)).getLayoutTransition();
        List<LayoutTransition.TransitionListener> ownedByTheLayout = new ArrayList<>(transition.getTransitionListeners());
        assertEquals(56, part1.getAdapter().getItemCount());
        assertEquals(2, part2.getAdapter().getItemCount());

        contents.findViewById(R.id.part2Btn).performClick();
        // Runs a second of main-thread time so the expand and collapse transitions finish before
        // heights are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A closed part keeps a height of one pixel rather than zero.
        assertEquals(1, part1.getHeight());
        assertTrue(part2.getHeight() > 1);
        View row = part2.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 of part two is question 57: the rows number on from part one's 56, while
        // getContentByMode takes the zero-based index 56.
        assertEquals("57. ", ((TextView) row.findViewById(R.id.questionNumber)).getText().toString());
        assertEquals(ContentManager.getContentByMode(56, 0),
                ((TextView) row.findViewById(R.id.questionContent)).getText().toString());

        contents.findViewById(R.id.part1Btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, part2.getHeight());
        assertTrue(part1.getHeight() > 1);
        assertTrue(transition.getTransitionListeners().containsAll(ownedByTheLayout));
        // Position 1 in part one is question 2; tapping it starts QuestionsActivity, which
        // App.next then launches.
        row = part1.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2. ", ((TextView) row.findViewById(R.id.questionNumber)).getText().toString());
        row.performClick();
        Activity questions = App.next();
        assertTrue(questions instanceof QuestionsActivity);
        assertEquals("Question 2", App.text(questions, R.id.questionHeaderTxt));
        assertEquals(ContentManager.getContentByMode(1, 0), App.text(questions, R.id.questionTxt));
    }
}
