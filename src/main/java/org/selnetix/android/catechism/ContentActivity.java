/*
 * Shows the catechism entries for the current language as two vertically stacked lists, each
 * opened by its own header button. prepare builds both lists from one of ContentManager's entry
 * arrays, labels the buttons and arranges their constraints. A tap on a button enables animated
 * size changes and runs showContent1 or showContent2. Each show method collapses the other list to
 * one pixel, expands its own list to wrap its content, resets the margins around the second
 * button, and swaps the listener attached to the frame's shared LayoutTransition. Those listeners
 * set the lists' alpha so the collapsed list is invisible while the layout animates.
 */
package org.selnetix.android.catechism;

import android.animation.LayoutTransition;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.selnetix.android.catechism.internal.model.CatechismEntry;
import org.selnetix.android.common.api.model.Language;
import org.selnetix.android.components.LayoutFrame;
import org.selnetix.android.helper.ActivityHelper;
import org.selnetix.android.managers.ContentAdapter;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.UiStringNames;

public class ContentActivity extends ActivityHelper {
    LayoutFrame layoutFrame;
    ImageButton part1Btn, part2Btn;
    RecyclerView contentRecycler1, contentRecycler2;
    /**
     * The frame's LayoutTransition, captured in prepare; every show and hide step attaches its
     * listener to this object.
     */
    LayoutTransition contTransition;
    /**
     * Four listeners indexed 0 show part 1, 1 show part 2, 2 hide part 1, 3 hide part 2; they must
     * exist before any button tap, because removeTransitionListeners iterates this array.
     */
    LayoutTransition.TransitionListener[] transitionListeners;

    /**
     * The listeners read contentRecycler1 and contentRecycler2 when a transition fires, not when
     * they are created, so those fields only need to be assigned before the first transition.
     */
    private void prepareTransitionListeners() {

        transitionListeners = new LayoutTransition.TransitionListener[4];

        //Part 1
        transitionListeners[0] = new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // When part 1 starts opening, part 2 becomes fully transparent at once so its
                // collapse is not seen, and part 1 is made visible.
                contentRecycler2.setAlpha(0F);
                contentRecycler1.setAlpha(1F);
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // Alpha is set again at the end so part 1 stays visible after the animation
                // finishes.
                contentRecycler1.setAlpha(1F);
            }
        };

        //Part 2
        transitionListeners[1] = new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                contentRecycler1.setAlpha(0F);
                contentRecycler2.setAlpha(1F);
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                contentRecycler2.setAlpha(1F);
            }
        };

        //Hide Part 1
        transitionListeners[2] = new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // The list is made transparent only when the animation ends, so it disappears
                // after it has shrunk to its one-pixel height.
                contentRecycler1.setAlpha(0F);
            }
        };

        //Hide Part 2
        transitionListeners[3] = new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                contentRecycler2.setAlpha(0F);
            }
        };
    }

    @Override
    protected void prepare() {
        setContentView(R.layout.activity_content);

        final ImageButton arrowLeft = findViewById(R.id.arrowLeft);
        arrowLeft.setImageResource(R.drawable.arrow_back_white);
        final ImageButton arrowRight = findViewById(R.id.arrowRight);
        // Resource id 0 clears the right arrow's image, leaving only the back arrow.
        arrowRight.setImageResource(0);

        part1Btn = findViewById(R.id.part1Btn);
        part2Btn = findViewById(R.id.part2Btn);

        contentRecycler1 = findViewById(R.id.contentRecycler1);
        contentRecycler2 = findViewById(R.id.contentRecycler2);

        layoutFrame = findViewById(R.id.layoutFrame);
        // Captured before the click handlers are set, so every show and hide step has a transition
        // to attach listeners to.
        contTransition = layoutFrame.getLayoutTransition();
        prepareTransitionListeners();

        part1Btn.setOnClickListener(v -> {
            // LayoutTransition leaves the CHANGING type disabled by default, so it is enabled just
            // before the size change to make the lists' resizing animate rather than jump.
            layoutFrame.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            showContent1();
        });
        part2Btn.setOnClickListener(v -> {
            layoutFrame.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            showContent2();
        });

        final Resources res = ContentManager.getLocalizedResources(this);

        // English is the fallback: only Tibetan, Chinese and Nepali select their own arrays, and
        // any other language keeps catechism_en.
        CatechismEntry[] contents = ContentManager.catechism_en;

        if (ContentManager.current_language == Language.TIBETAN)
            contents = ContentManager.catechism_bo;
        else if (ContentManager.current_language == Language.CHINESE)
            contents = ContentManager.catechism_zh;
        else if (ContentManager.current_language == Language.NEPALI)
            contents = ContentManager.catechism_ne;


        List<CatechismEntry> part1Entries = new ArrayList<>();
        List<CatechismEntry> part2Entries = new ArrayList<>();

        // Entries are assigned to a part by their array index through ContentManager.isPart2, and
        // each part keeps the original order.
        for (int i = 0; i < contents.length; i++) {
            if (!ContentManager.isPart2(i))
                part1Entries.add(contents[i]);
            else
                part2Entries.add(contents[i]);
        }

        // Each list gets its own adapter and its own vertical LinearLayoutManager.
        final ContentAdapter part1Adapter = new ContentAdapter(part1Entries);
        contentRecycler1.setAdapter(part1Adapter);
        contentRecycler1.setLayoutManager(new LinearLayoutManager(this));

        final ContentAdapter part2Adapter = new ContentAdapter(part2Entries);
        contentRecycler2.setAdapter(part2Adapter);
        contentRecycler2.setLayoutManager(new LinearLayoutManager(this));

        final TextView part1BtnTxt1 = findViewById(R.id.part1BtnTxt1);
        final TextView part1BtnTxt2 = findViewById(R.id.part1BtnTxt2);
        final TextView part2BtnTxt1 = findViewById(R.id.part2BtnTxt1);
        final TextView part2BtnTxt2 = findViewById(R.id.part2BtnTxt2);

        // For Tibetan, the part number and title are joined with a space in the first text view
        // and the second view is emptied; other languages show them on two lines.
        if (ContentManager.current_language == Language.TIBETAN) {
            part1BtnTxt1.setText(String.format("%s %s", ContentManager.getUiString(UiStringNames.PART_1), ContentManager.getUiString(UiStringNames.PART_1_TXT)));
            part1BtnTxt2.setText(null);
        } else {
            part1BtnTxt1.setText(ContentManager.getUiString(UiStringNames.PART_1));
            part1BtnTxt2.setText(ContentManager.getUiString(UiStringNames.PART_1_TXT));
        }
        part1BtnTxt1.setTypeface(ContentManager.typeface);
        part1BtnTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.MENU_FONT_SIZE));

        // One ConstraintSet copies the frame's current constraints, collects the label changes for
        // both buttons, and is applied once below.
        final ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(layoutFrame);

        // The first label's bottom edge is re-anchored: to the button's bottom when it carries the
        // whole Tibetan label, otherwise to the top of the subtitle beneath it.
        constraintSet.clear(R.id.part1BtnTxt1, ConstraintSet.BOTTOM);
        if (ContentManager.current_language == Language.TIBETAN) {
            constraintSet.connect(R.id.part1BtnTxt1, ConstraintSet.BOTTOM, R.id.part1Btn, ConstraintSet.BOTTOM);
        } else {
            constraintSet.connect(R.id.part1BtnTxt1, ConstraintSet.BOTTOM, R.id.part1BtnTxt2, ConstraintSet.TOP);
        }

        part1BtnTxt2.setTypeface(ContentManager.typeface);
        part1BtnTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.SMALL_FONT_SIZE));

        if (ContentManager.current_language == Language.TIBETAN) {
            part2BtnTxt1.setText(String.format("%s %s", ContentManager.getUiString(UiStringNames.PART_2), ContentManager.getUiString(UiStringNames.PART_2_TXT)));
            part2BtnTxt2.setText(null);
        } else {
            part2BtnTxt1.setText(ContentManager.getUiString(UiStringNames.PART_2));
            part2BtnTxt2.setText(ContentManager.getUiString(UiStringNames.PART_2_TXT));
        }
        part2BtnTxt1.setTypeface(ContentManager.typeface);
        part2BtnTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.MENU_FONT_SIZE));

        constraintSet.clear(R.id.part2BtnTxt1, ConstraintSet.BOTTOM);
        if (ContentManager.current_language == Language.TIBETAN) {
            constraintSet.connect(R.id.part2BtnTxt1, ConstraintSet.BOTTOM, R.id.part2Btn, ConstraintSet.BOTTOM);
        } else {
            constraintSet.connect(R.id.part2BtnTxt1, ConstraintSet.BOTTOM, R.id.part2BtnTxt2, ConstraintSet.TOP);
        }
        // Applied only after both labels are anchored, so the edits to both buttons take effect
        // together.
        constraintSet.applyTo(layoutFrame);

        part2BtnTxt2.setTypeface(ContentManager.typeface);
        part2BtnTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.SMALL_FONT_SIZE));
    }

    /**
     * Used while part 1 is open: part2Btn loses all its margins and the second list gets a 105 dp
     * bottom margin; setMargins replaces all four sides, so margins from the layout file are
     * overwritten.
     */
    private void clearTopMargin() {
        ConstraintLayout.LayoutParams p1 = (ConstraintLayout.LayoutParams) part2Btn.getLayoutParams();
        p1.setMargins(0, 0, 0, 0);
        part2Btn.setLayoutParams(p1);

        ConstraintLayout.LayoutParams p2 = (ConstraintLayout.LayoutParams) contentRecycler2.getLayoutParams();
        p2.setMargins(0, 0, 0, ContentManager.dpToInt(this, 105));
        contentRecycler2.setLayoutParams(p2);
    }

    /**
     * Used while part 2 is open: puts 25 dp above part2Btn and reduces the second list's bottom
     * margin to 80 dp.
     */
    private void setTopMargin() {
        ConstraintLayout.LayoutParams p1 = (ConstraintLayout.LayoutParams) part2Btn.getLayoutParams();
        p1.setMargins(0, ContentManager.dpToInt(this, 25), 0, 0);
        part2Btn.setLayoutParams(p1);

        ConstraintLayout.LayoutParams p2 = (ConstraintLayout.LayoutParams) contentRecycler2.getLayoutParams();
        p2.setMargins(0, 0, 0, ContentManager.dpToInt(this, 80));
        contentRecycler2.setLayoutParams(p2);
    }

    /**
     * Order matters: hideContent2 pins part2Btn above the navigation area and attaches listener 3,
     * then part 1 is expanded and listener 0 replaces it, so only listener 0 remains attached.
     */
    private void showContent1() {
        hideContent2();

        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) contentRecycler1.getLayoutParams();
        // WRAP_CONTENT lets the list grow to fit its items, and the enabled CHANGING transition
        // animates the growth from the collapsed one-pixel height.
        p.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        contentRecycler1.setLayoutParams(p);

        clearTopMargin();

        removeTransitionListeners();
        contTransition.addTransitionListener(transitionListeners[0]);
    }

    /**
     * Collapses part 1 first, then drops part2Btn's bottom constraint so the button is no longer
     * held against the navigation area, before the second list is expanded and listener 1 is
     * attached.
     */
    private void showContent2() {
        hideContent1();

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layoutFrame);
        constraintSet.clear(R.id.part2Btn, ConstraintSet.BOTTOM);
        constraintSet.applyTo(layoutFrame);

        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) contentRecycler2.getLayoutParams();
        p.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        contentRecycler2.setLayoutParams(p);

        setTopMargin();

        removeTransitionListeners();
        contTransition.addTransitionListener(transitionListeners[1]);
    }

    private void hideContent1() {
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) contentRecycler1.getLayoutParams();
        // Height 1 rather than 0, because in a ConstraintLayout a size of 0 means match
        // constraints, which would stretch the list instead of collapsing it.
        p.height = 1;
        contentRecycler1.setLayoutParams(p);

        removeTransitionListeners();
        contTransition.addTransitionListener(transitionListeners[2]);

        // A raised translationZ draws part2Btn above siblings with lower Z while part 1 shrinks;
        // hideContent2 sets it back to 0.
        part2Btn.setTranslationZ(1F);
    }

    private void hideContent2() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layoutFrame);
        constraintSet.clear(R.id.part2Btn, ConstraintSet.BOTTOM);
        // Anchors part2Btn's bottom to the top of navigationConstraint, so the button rests just
        // above the navigation area while part 2 is closed.
        constraintSet.connect(R.id.part2Btn, ConstraintSet.BOTTOM, R.id.navigationConstraint, ConstraintSet.TOP);
        constraintSet.applyTo(layoutFrame);

        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) contentRecycler2.getLayoutParams();
        p.height = 1;
        contentRecycler2.setLayoutParams(p);

        removeTransitionListeners();
        contTransition.addTransitionListener(transitionListeners[3]);

        part2Btn.setTranslationZ(0F);
    }

    private void removeTransitionListeners() {
        // Removing a listener that is not attached has no effect, so detaching all four leaves
        // only the listener that the caller adds next.
        for (final LayoutTransition.TransitionListener transitionListener : transitionListeners) {
            contTransition.removeTransitionListener(transitionListener);
        }
    }
}
