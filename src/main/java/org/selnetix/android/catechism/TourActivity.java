package org.selnetix.android.catechism;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.HeaderMethods;
import org.selnetix.android.managers.MethodsManager;
import org.selnetix.android.managers.UiStringNames;

/**
 * Three-page intro tour. page is 0 until the first page is shown, then 1 to 3. Next advances the
 * page, and Skip or Next on page 3 ends the tour.
 */
public class TourActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton topBtn;
    ImageButton bottomBtn;
    TextView tourTxt;
    TextView tourTopBtnTxt;
    TextView tourBottomBtnTxt;
    ImageView tourImg;

    int page;

    Resources resources;

    @Override
    public void onBackPressed() {
        // Leaving by Back does not set "tour_finished". The splash screen then opens the language
        // choice again on the next start.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade is set after super.finish, so it covers every way out, including the back
        // arrow.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //Fade in & fade out
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Load layout - same for each page of the tour
        setContentView(R.layout.tour_pages);

        //Header methods to set header texts
        new HeaderMethods(this);

        //Page counter
        page = 0;

        //Resources
        resources = ContentManager.getLocalizedResources(this);

        //Fit arrow buttons
        ImageButton[] arrowBtnArray = {findViewById(R.id.arrowLeft),
                findViewById(R.id.arrowRight)};
        arrowBtnArray[0].setImageResource(R.drawable.arrow_back_white);
        // Resource id 0 clears the image, so only the back arrow shows.
        arrowBtnArray[1].setImageResource(0);

        //Back arrow closes the tour
        arrowBtnArray[0].setOnClickListener(view -> finish());

        //Buttons
        topBtn = findViewById(R.id.tourTopBtn);
        bottomBtn = findViewById(R.id.tourBottomBtn);

        //Set click listeners
        topBtn.setOnClickListener(this);
        bottomBtn.setOnClickListener(this);

        //Components
        tourImg = findViewById(R.id.tourImg);
        tourTxt = findViewById(R.id.tourTxt);
        tourTopBtnTxt = findViewById(R.id.tourTopBtnTxt);
        tourBottomBtnTxt = findViewById(R.id.tourBottomBtnTxt);
        TextView headerTxt = findViewById(R.id.headerTxt);

        //Set text styling & content
        headerTxt.setText(ContentManager.getUiString(UiStringNames.INTRODUCTION));
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

        tourTxt.setTypeface(ContentManager.typeface);
        tourTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

        tourTopBtnTxt.setText(ContentManager.getUiString(UiStringNames.NEXT));
        tourTopBtnTxt.setTypeface(ContentManager.typeface);
        tourTopBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        tourBottomBtnTxt.setText(ContentManager.getUiString(UiStringNames.SKIP));
        tourBottomBtnTxt.setTypeface(ContentManager.typeface);
        tourBottomBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        //Show first page
        showFirstPage();
    }

    //Set intro content
    private void showFirstPage() {
        // page is set first because the Next handler reads it to pick the following page.
        page = 1;
        tourImg.setImageResource(R.drawable.screen_slide_dummy);
        tourTxt.setText(ContentManager.getUiString(UiStringNames.TOUR_1));
    }

    //Set learning content
    private void showSecondPage() {
        page = 2;

        //Set right picture according to set language
        switch (ContentManager.current_language) {
            // Nepali has no pictures of its own and shows the English ones.
            case TIBETAN: {
                tourImg.setImageResource(R.drawable.t_example_q_a_group);
                break;
            }
            case CHINESE: {
                tourImg.setImageResource(R.drawable.example_q_a_group_zh);
                break;
            }
            case ENGLISH:
            case NEPALI: {
                tourImg.setImageResource(R.drawable.example_q_a_group);
                break;
            }
        }
        tourTxt.setText(ContentManager.getUiString(UiStringNames.TOUR_2));
    }

    //Set gamification content
    private void showThirdPage() {
        page = 3;

        //Set right picture according to set language
        switch (ContentManager.current_language) {
            case TIBETAN: {
                tourImg.setImageResource(R.drawable.t_example_did_you_know);
                break;
            }
            case CHINESE: {
                tourImg.setImageResource(R.drawable.example_did_you_know_zh);
                break;
            }
            case ENGLISH:
            case NEPALI: {
                tourImg.setImageResource(R.drawable.example_did_you_know);
                break;
            }
        }
        // Skip is hidden on the last page and no page shows it again.
        bottomBtn.setVisibility(View.INVISIBLE); //Hide button
        tourBottomBtnTxt.setVisibility(View.INVISIBLE); //Hide button text
        tourTxt.setText(ContentManager.getUiString(UiStringNames.TOUR_3));
    }

    //Go to main menu & save information that user has finished the tour
    private void goToMenu() {
        // apply() writes to disk later but updates the in-memory value at once, so the splash
        // check sees it on the next start.
        ContentManager.sharedPreferences.edit().putBoolean("tour_finished", true).apply();

        //Open main menu
        MethodsManager.openMenu(this);
    }

    //Button listeners
    @Override
    public void onClick(View view) {
        //Skip button - go to menu
        if (view.getId() == R.id.tourBottomBtn) {
            // Skipping marks the tour as finished, just like completing it.
            goToMenu();
        }

        //Next button
        if (view.getId() == R.id.tourTopBtn) {
            // Any page value other than 1 to 3 makes Next do nothing.
            switch (page) {
                case 1: {
                    showSecondPage();
                    break;
                }
                case 2: {
                    showThirdPage();
                    break;
                }
                case 3: {
                    //Go to menu and save to sharedPreferences that user has finished tour
                    goToMenu();
                    break;
                }
            }
        }
    }
}
