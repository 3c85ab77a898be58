/*
 * First-run language picker that opens the tour. Setup registers one click listener for the four
 * language buttons, places the Tibetan button's top at a fraction of the screen height, and labels
 * each button in its own language by briefly switching ContentManager.current_language. A click
 * sets current_language, stores the matching code under current_language in the shared
 * preferences, calls ContentManager.prioritizeCurrentLanguage and opens the tour through
 * MethodsManager. The back button does nothing here, so a language must be chosen.
 */
package org.selnetix.android.catechism;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import org.selnetix.android.common.api.model.Language;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.MethodsManager;
import org.selnetix.android.managers.UiStringNames;

public class TourStartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The activity itself is the listener for all four buttons; onClick tells them apart by view
     * id.
     */
    ImageButton tibBtn;
    ImageButton chinBtn;
    ImageButton engBtn;
    ImageButton neBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Load layout
        setContentView(R.layout.activity_tour);

        //Get buttons
        tibBtn = findViewById(R.id.tibetanBtn);
        chinBtn = findViewById(R.id.chineseBtn);
        engBtn = findViewById(R.id.englishBtn);
        neBtn = findViewById(R.id.nepaliBtn);

        //Set click listeners
        tibBtn.setOnClickListener(this);
        chinBtn.setOnClickListener(this);
        engBtn.setOnClickListener(this);
        neBtn.setOnClickListener(this);

        //Get screen height
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;

        //Vertical offset factor for top btn
        double verticalBias = 0.6;

        //Set placement of first button on screen
        ConstraintLayout constraintLayout = findViewById(R.id.tourStartConstraint);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        constraintSet.clear(R.id.tibetanBtn, ConstraintSet.TOP);
        // The old top constraint is cleared and replaced by one tied to the top of splashImg2 with
        // a margin of 60% of the system display height; on a 2000 px tall display that is
        // (int)(2000 * 0.6) = 1200 px.
        constraintSet.connect(R.id.tibetanBtn, ConstraintSet.TOP, R.id.splashImg2, ConstraintSet.TOP, (int) (heightPixels * verticalBias));
        // Changes to the cloned ConstraintSet do not affect the layout until applied here.
        constraintSet.applyTo(constraintLayout);

        setText();
    }

    /**
     * Each label is fetched while current_language holds that label's language, so
     * getLocalizedResources and getUiString are called for Tibetan, Chinese, English and Nepali in
     * turn; the value saved first is put back at the end so the user's actual choice is unchanged.
     */
    private void setText() {
        //Buttons
        TextView tibetanBtnTxt = findViewById(R.id.tibetanBtnTxt);
        TextView chineseBtnTxt = findViewById(R.id.chineseBtnTxt);
        TextView englishBtnTxt = findViewById(R.id.englishBtnTxt);
        TextView nepaliBtnTxt = findViewById(R.id.nepaliBtnTxt);

        //Save current language
        Language current_language = ContentManager.current_language;

        //Set button texts
        Resources resources;

        //TIBETAN
        ContentManager.current_language = Language.TIBETAN;
        resources = ContentManager.getLocalizedResources(this);

        tibetanBtnTxt.setText(ContentManager.getUiString(UiStringNames.TIBETAN));

        tibetanBtnTxt.setTypeface(ContentManager.typeface);
        // The font size comes from the resources of the language just set, so each button can get
        // its own language's MENU_FONT_SIZE.
        tibetanBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        //CHINESE
        ContentManager.current_language = Language.CHINESE;
        resources = ContentManager.getLocalizedResources(this);

        chineseBtnTxt.setText(ContentManager.getUiString(UiStringNames.CHINESE));

        chineseBtnTxt.setTypeface(ContentManager.typeface);
        chineseBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        //ENGLISH
        ContentManager.current_language = Language.ENGLISH;
        resources = ContentManager.getLocalizedResources(this);

        englishBtnTxt.setText(ContentManager.getUiString(UiStringNames.ENGLISH));

        englishBtnTxt.setTypeface(ContentManager.typeface);
        englishBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        //NEPALI
        ContentManager.current_language = Language.NEPALI;
        resources = ContentManager.getLocalizedResources(this);

        nepaliBtnTxt.setText(ContentManager.getUiString(UiStringNames.NEPALI));

        nepaliBtnTxt.setTypeface(ContentManager.typeface);
        nepaliBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        //Restore former language
        ContentManager.current_language = current_language;
    }

    //Disable back btn
    @Override
    public void onBackPressed() { }

    //Button listeners
    @Override
    public void onClick(View view) {
        //Tibetan
        if (view.getId() == R.id.tibetanBtn) {
            // Setting the field and saving the preference together keeps the in-memory language
            // and the stored code in step; the other three buttons do the same with zh, en and ne.
            ContentManager.current_language = Language.TIBETAN;
            //Save current language to preferences
            ContentManager.sharedPreferences.edit().putString("current_language", "bo").apply();
        }

        //Chinese
        if (view.getId() == R.id.chineseBtn) {
            ContentManager.current_language = Language.CHINESE;
            //Save current language to preferences
            ContentManager.sharedPreferences.edit().putString("current_language", "zh").apply();
        }

        //English
        if (view.getId() == R.id.englishBtn) {
            ContentManager.current_language = Language.ENGLISH;
            //Save current language to preferences
            ContentManager.sharedPreferences.edit().putString("current_language", "en").apply();
        }

        //Nepali
        if (view.getId() == R.id.nepaliBtn) {
            ContentManager.current_language = Language.NEPALI;
            //Save current language to preferences
            ContentManager.sharedPreferences.edit().putString("current_language", "ne").apply();
        }

        // Called after current_language has been set by the matching branch, so it sees the
        // language just chosen before the tour opens.
        ContentManager.prioritizeCurrentLanguage();
        //Open tour
        MethodsManager.openTour(this);
    }
}
