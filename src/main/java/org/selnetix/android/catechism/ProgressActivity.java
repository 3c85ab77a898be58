/*
 * Shows the user's reading and learning progress and lets a finished learner reset it. Setup loads
 * the layout, lets DBContentHandler fill the two stat labels and progress bars, then styles the
 * texts; the reset button and its label are visible only while the shared preference
 * learning_finished is true. Confirming the reset dialog has DBContentHandler reset and reload the
 * same views, hides the button again and clears learning_finished and firstMilestone, also setting
 * reset_performed when present_claimed is set.
 */
package org.selnetix.android.catechism;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.selnetix.android.database.DBContentHandler;
import org.selnetix.android.helper.ActivityHelper;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.UiStringNames;

public class ProgressActivity extends ActivityHelper {

    TextView headerTxt;
    TextView readingProgressTxt;
    TextView learningProgressTxt;
    /**
     * Public, and passed with repTxt and learnTxt to DBContentHandler, which writes the counts
     * into them both at setup and after a reset.
     */
    public ProgressBar readingProgressBar;
    public ProgressBar learningProgressBar;
    public TextView repTxt;
    public TextView learnTxt;
    ImageButton resetBtn;
    TextView resetBtnTxt;

    @Override
    protected void prepare() {
        //Load layout
        setContentView(R.layout.activity_progress);

        //Components
        headerTxt = findViewById(R.id.headerTxt); //Header
        readingProgressTxt = findViewById(R.id.readingProgressText); //Reading progress text
        learningProgressTxt = findViewById(R.id.learningProgressText); //Learning progress text

        //Arrows
        ImageButton arrowLeft = findViewById(R.id.arrowLeft);
        arrowLeft.setImageResource(R.drawable.arrow_back_white);
        ImageButton arrowRight = findViewById(R.id.arrowRight);
        // Resource id 0 leaves the right arrow with no image, so only the back arrow shows.
        arrowRight.setImageResource(0);

        //Progress labels
        repTxt = findViewById(R.id.readingProgressStat);
        learnTxt = findViewById(R.id.learningProgressStat);

        //Progressbars
        readingProgressBar = findViewById(R.id.readingProgressBar);
        learningProgressBar = findViewById(R.id.learningProgressBar);

        //Reset button
        resetBtn = findViewById(R.id.resetBtn);
        resetBtnTxt = findViewById(R.id.resetBtnText);
        // The listener is a field initializer, so it already exists when prepare runs and can be
        // attached here.
        resetBtn.setOnClickListener(resetBtnOnClickListener);

        //Show button(s) if learning has been finished
        if (ContentManager.sharedPreferences.getBoolean("learning_finished", false)) {
            resetBtn.setVisibility(View.VISIBLE);
            resetBtnTxt.setVisibility(View.VISIBLE);
        } else {
            // The preference defaults to false, so a missing key keeps the button and its label
            // hidden.
            resetBtn.setVisibility(View.INVISIBLE);
            resetBtnTxt.setVisibility(View.INVISIBLE);
        }

        //Load stats
        DBContentHandler.showCardCounts(this, repTxt, learnTxt, readingProgressBar, learningProgressBar);

        //Resources
        Resources resources = ContentManager.getLocalizedResources(this);

        //Set texts and styling
        headerTxt.setText(ContentManager.getUiString(UiStringNames.PROG_BTN));
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

        readingProgressTxt.setText(ContentManager.getUiString(UiStringNames.READING_PROGRESS));
        // Both progress headings are colored black and sized with HEADER_FONT_SIZE, while the
        // reset label below uses MENU_FONT_SIZE like the menu buttons.
        readingProgressTxt.setTextColor(resources.getColor(R.color.black));
        readingProgressTxt.setTypeface(ContentManager.typeface);
        readingProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

        learningProgressTxt.setText(ContentManager.getUiString(UiStringNames.LEARNING_PROGRESS));
        learningProgressTxt.setTextColor(resources.getColor(R.color.black));
        learningProgressTxt.setTypeface(ContentManager.typeface);
        learningProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

        resetBtnTxt.setText(ContentManager.getUiString(UiStringNames.RESET));
        resetBtnTxt.setTypeface(ContentManager.typeface);
        resetBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

    }

    //Listener for reset button
    final View.OnClickListener resetBtnOnClickListener = new View.OnClickListener() {
        // Asks for confirmation first; only the positive button changes anything, and the negative
        // button's empty lambda just lets the dialog close.
        @Override
        public void onClick(final View view) {
            //Create alert dialog
            AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(ContentManager.getUiString(UiStringNames.RESET))
                    .setMessage(ContentManager.getUiString(UiStringNames.REALLY_RESET) + "\n")
                    .setPositiveButton(ContentManager.getUiString(UiStringNames.YES), (dialog, which) -> {
                        //Reset and reload stats
                        DBContentHandler.resetProgress(view.getContext(), repTxt, learnTxt, readingProgressBar, learningProgressBar);
                        // Counts are read again right after the reset so the labels and bars show
                        // the reset state without reopening the screen.
                        DBContentHandler.showCardCounts(view.getContext(), repTxt, learnTxt, readingProgressBar, learningProgressBar);

                        //Hide reset button
                        resetBtn.setVisibility(View.INVISIBLE);
                        // Hidden to match the cleared learning_finished flag written next, which
                        // setup reads to decide visibility the next time the screen opens.
                        resetBtnTxt.setVisibility(View.INVISIBLE);

                        //Reset learning state in shared preferences
                        ContentManager.sharedPreferences.edit().putBoolean("learning_finished",false).putBoolean("firstMilestone", false).apply();

                        //Remember the reset if the present was claimed
                        if (ContentManager.sharedPreferences.getBoolean("present_claimed", false)) {
                            // Written only when present_claimed is true; otherwise reset_performed
                            // keeps whatever value it had.
                            ContentManager.sharedPreferences.edit().putBoolean("reset_performed", true).apply();
                        }

                        //Show toast to inform user
                        Toast.makeText(view.getContext(), ContentManager.getUiString(UiStringNames.RESET_COMPLETED), Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton(ContentManager.getUiString(UiStringNames.NO), (dialog, which) -> {})
                    .create();
            // The dialog is built with the clicked view's context, so it appears over this screen.
            alertDialog.show();
        }
    };
}
