/*
 * Binds a list of catechism entries to rows showing a number and the question, in the current
 * language's font and size. Numbering starts at one, or at 57 when the list's first question
 * differs from the first entry of the full catechism for the current language. Tapping a row
 * stores that entry's absolute index as the current number and calls
 * DBContentHandler.setCurrentCard. It then resets the mode to 0 and opens the questions screen.
 */
package org.selnetix.android.managers;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.selnetix.android.catechism.R;
import org.selnetix.android.catechism.internal.model.CatechismEntry;
import org.selnetix.android.database.DBContentHandler;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {

    private final List<CatechismEntry> catechismEntries;

    public ContentAdapter(List<CatechismEntry> cats) {
        catechismEntries = cats;
    }

    @Override
    public ContentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.content_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only the first entry is compared, so a list starting with the full catechism's first
     * question counts as part one. It is called only from onBindViewHolder, where a bound position
     * means the list has at least one entry.
     */
    private boolean checkPart2() {
        switch(ContentManager.current_language) {
            case TIBETAN:
                return !catechismEntries.get(0).getQuestion()
                        .equals(ContentManager.catechism_bo[0].getQuestion());
            case CHINESE:
                return !catechismEntries.get(0).getQuestion()
                        .equals(ContentManager.catechism_zh[0].getQuestion());
            case NEPALI:
                return !catechismEntries.get(0).getQuestion()
                        .equals(ContentManager.catechism_ne[0].getQuestion());
            default:
                return !catechismEntries.get(0).getQuestion()
                        .equals(ContentManager.catechism_en[0].getQuestion());
        }
    }

    @Override
    public void onBindViewHolder(ContentAdapter.ViewHolder holder, int position) {
        // The entry is fetched before position is shifted. The offset therefore changes only the
        // displayed number and the index stored on click.
        CatechismEntry catechismEntry = catechismEntries.get(position);
        ConstraintLayout rowConstraint = holder.rowConstraint;
        TextView questionNumber = holder.questionNumber,
                questionContent = holder.questionContent;
        // Example: position 0 in a part-two list becomes 56 and is displayed as "57. ".
        if(checkPart2())
            position += 56;

        // Fix number formatting for Tibetan characters
        SpannableStringBuilder number_spanned =
                new SpannableStringBuilder(
                        MethodsManager.changeTibetanNumberFormatting((position + 1) + ". "));
        SpannableStringBuilder content_spanned =
                new SpannableStringBuilder(
                        MethodsManager.changeTibetanNumberFormatting(
                                catechismEntry.getQuestion().toString()));

        // Called before ContentManager.typeface is read, because this call reassigns that font for
        // the current language.
        Resources localized_resources =
                ContentManager.getLocalizedResources(holder.questionContent.getContext());

        // Question number
        questionNumber.setText(number_spanned);
        questionNumber.setTypeface(ContentManager.typeface);
        // The size is read in pixels from the localized dimension, so it can differ per language.
        questionNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                localized_resources.getDimension(R.dimen.FONT_SIZE_CONTENT_ENTRY));

        // Question text
        questionContent.setText(content_spanned);
        questionContent.setTypeface(ContentManager.typeface);
        questionContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                localized_resources.getDimension(R.dimen.FONT_SIZE_CONTENT_ENTRY));
        // A copy is needed because position was reassigned, so the lambda cannot capture it
        // directly.
        int i = position;
        rowConstraint.setOnClickListener(view -> {
            // Holds the shifted index, for example 56 for the first part-two row, and is set
            // before setCurrentCard runs.
            ContentManager.current_number = i;
            DBContentHandler.setCurrentCard();
            ContentManager.cur_mode = 0;
            MethodsManager.openQuestions(view.getContext());
        });
    }

    @Override
    public int getItemCount() {
        return catechismEntries.size();
    }

    /**
     * Finds the three row views once per inflated row, so each rebind reuses them instead of
     * searching again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ConstraintLayout rowConstraint;
        public final TextView questionNumber, questionContent;

        public ViewHolder(View itemView) {
            super(itemView);
            rowConstraint = itemView.findViewById(R.id.rowConstraint);
            questionNumber = itemView.findViewById(R.id.questionNumber);
            questionContent = itemView.findViewById(R.id.questionContent);
        }

    }

}
