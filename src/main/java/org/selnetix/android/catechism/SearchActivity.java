package org.selnetix.android.catechism;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.selnetix.android.helper.ActivityHelper;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.SearchAdapter;
import org.selnetix.android.managers.SearchMethods;
import org.selnetix.android.managers.UiStringNames;

/**
 * Search screen. The query is kept in ContentManager.current_query, so reopening the screen
 * restores the last search.
 */
public class SearchActivity extends ActivityHelper {

    RecyclerView searchRecycler; //RecyclerView that holds search results

    //Set search content
    private void setSearch() {
        //Query not empty => load results
        if (!ContentManager.current_query.isEmpty()) {
            // Only an empty string clears the list. A query of spaces still runs a search.
            loadContent(ContentManager.current_query);
        } else {
            //Remove data
            clearContent();
        }
    }

    //Search for query & load content
    private void loadContent(String query) {
        //Save results
        List<SearchMethods.SearchResult> searchResults = SearchMethods.search(this, query);

        //Set recyclerview
        SearchAdapter searchAdapter = new SearchAdapter(query, searchResults);
        // Each call builds a new adapter and layout manager, which replace the previous results.
        searchRecycler.setAdapter(searchAdapter);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    //Clear RecyclerView
    private void clearContent() {
        // A null adapter empties the list.
        searchRecycler.setAdapter(null);
    }

    @Override
    protected void prepare() {
        //Load layout
        setContentView(R.layout.activity_search);

        //Arrows
        ImageButton arrowLeft = findViewById(R.id.arrowLeft);
        arrowLeft.setImageResource(R.drawable.arrow_back_white);
        ImageButton arrowRight = findViewById(R.id.arrowRight);
        arrowRight.setImageResource(0);

        //Components
        TextView headerTxt = findViewById(R.id.headerTxt); //Header
        // This must be assigned before the text watcher is added, because setting the text below
        // already triggers a search.
        searchRecycler = findViewById(R.id.searchRecycler); //Search result recycler view
        EditText searchField = findViewById(R.id.searchField); //Searchfield

        //Set text change listener for search field
        searchField.addTextChangedListener(new TextWatcher() {
            //Save current query & perform search
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires for the setText call in prepare. Opening with a saved query
                // therefore searches there and again in the final setSearch call.
                ContentManager.current_query = s.toString();
                setSearch();
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });

        //Resources
        Resources resources = ContentManager.getLocalizedResources(this);

        //Set texts and styling
        headerTxt.setText(ContentManager.getUiString(UiStringNames.SEARCH_BTN));
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

        //Set text to current query if a previous search was performed
        searchField.setText(ContentManager.current_query);
        searchField.requestFocus();

        //Set search
        setSearch();
    }
}
