/*
 * Feeds search results into a RecyclerView, one row per result with a mode icon, a title and the
 * matched text. Every occurrence of the query in the title and text is coloured red. The
 * constructor stores the query in ContentManager.current_query and the list in a static field, so
 * every instance binds the newest adapter's data. Tapping a row writes the result's number and
 * mode into ContentManager and opens the questions screen.
 */
package org.selnetix.android.managers;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.selnetix.android.catechism.R;
import org.selnetix.android.database.DBContentHandler;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Static, so all instances share it and each constructor call replaces it.
     */
    private static List<SearchMethods.SearchResult> searchResults;

    public SearchAdapter(String query, List<SearchMethods.SearchResult> responses) {
        ContentManager.current_query = query;
        searchResults = responses;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_row, parent, false);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The localized resources supply the red colour and the font sizes for the current
        // language.
        Resources res = ContentManager.getLocalizedResources(holder.itemView.getContext());
        SearchMethods.SearchResult currentItem = searchResults.get(position);

        // Mode 2: Bible verse, 3: comment, 4: prayer, otherwise question/answer
        ImageView modeImage = holder.modeImage;
        switch (currentItem.getMode()) {
            case 2:
                modeImage.setImageResource(R.drawable.search_result_bible_verse);
                break;
            case 4:
                modeImage.setImageResource(R.drawable.search_result_prayer);
                break;
            case 3:
                modeImage.setImageResource(R.drawable.search_result_comment);
                break;
            default:
                modeImage.setImageResource(R.drawable.search_result_circle);
        }

        TextView titleTxt = holder.titleTxt;
        String title = currentItem.getTitle(titleTxt.getContext());
        // Both sides are lowercased before matching. Each new search starts one past the last hit,
        // so overlapping hits are coloured too: query "aa" in "aaa" colours 0–2 and 1–3. An index
        // of -1 means no hit and skips the loop.
        int index = title.toLowerCase().indexOf(ContentManager.current_query.toLowerCase());
        int endIndex = index + ContentManager.current_query.length();
        // Tibetan digit shrinking is applied first, and the colour spans then sit on the same
        // spannable.
        SpannableString titleSpannable = MethodsManager.changeTibetanNumberFormatting(title);
        while (index >= 0) {
            titleSpannable.setSpan(new ForegroundColorSpan(res.getColor(R.color.red)), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = title.toLowerCase().indexOf(ContentManager.current_query.toLowerCase(), index + 1);
            endIndex = index + ContentManager.current_query.length();
        }
        titleTxt.setText(new SpannableStringBuilder(titleSpannable));
        titleTxt.setTypeface(ContentManager.typeface);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.HEADER_FONT_SIZE));

        TextView textTxt = holder.textTxt;
        String text = currentItem.getText();
        // Applies the same highlighting as the title, this time to the result's content text.
        index = text.toLowerCase().indexOf(ContentManager.current_query.toLowerCase());
        endIndex = index + ContentManager.current_query.length();
        SpannableString textSpannable = MethodsManager.changeTibetanNumberFormatting(text);
        while (index >= 0) {
            textSpannable.setSpan(new ForegroundColorSpan(res.getColor(R.color.red)), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.toLowerCase().indexOf(ContentManager.current_query.toLowerCase(), index + 1);
            endIndex = index + ContentManager.current_query.length();
        }
        textTxt.setText(new SpannableStringBuilder(textSpannable));
        textTxt.setTypeface(ContentManager.typeface);
        textTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.SMALL_FONT_SIZE));

        // Assumes the text view's parent in search_row is a ConstraintLayout. The listener is set
        // again on every bind, so a recycled row acts on its current result.
        ConstraintLayout buttonLayout = (ConstraintLayout) textTxt.getParent();
        buttonLayout.setOnClickListener(v -> {
            // Stores the chosen entry number and mode in ContentManager's shared fields before the
            // questions screen opens.
            ContentManager.current_number = currentItem.index;
            DBContentHandler.setCurrentCard();
            ContentManager.cur_mode = currentItem.mode;
            MethodsManager.openQuestions(v.getContext());
        });
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ImageView modeImage;
        public final TextView titleTxt;
        public final TextView textTxt;

        /**
         * Looks up the three views once per inflated row, so binding does not search the view tree
         * again.
         */
        public ViewHolder(View view) {
            super(view);
            modeImage = view.findViewById(R.id.modeImage);
            titleTxt = view.findViewById(R.id.titleTxt);
            textTxt = view.findViewById(R.id.textTxt);
        }
    }

}
