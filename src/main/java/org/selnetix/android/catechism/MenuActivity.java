/*
 * Fills the main menu screen: it loads the menu layout, then gives each of the five button labels
 * its localized text from ContentManager, the shared ContentManager typeface and the menu font
 * size taken from the localized resources.
 */
package org.selnetix.android.catechism;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import org.selnetix.android.helper.ActivityHelper;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.UiStringNames;

public class MenuActivity extends ActivityHelper {

    /**
     * Overrides the ActivityHelper hook and does all of its own setup here, starting with the
     * layout, which must be set before any findViewById call or those calls find no views.
     */
    @Override
    protected void prepare() {
        //Load layout
        setContentView(R.layout.activity_menu);

        //Buttons
        TextView introBtnTxt = findViewById(R.id.introBtnTxt);
        TextView questionsBtnTxt = findViewById(R.id.questionsBtnTxt);
        TextView progressBtnTxt = findViewById(R.id.progressBtnTxt);
        TextView contentBtnTxt = findViewById(R.id.contentBtnTxt);
        TextView studyBtnTxt = findViewById(R.id.studyQuestionsBtnTxt);

        //Resources
        Resources resources = ContentManager.getLocalizedResources(this);

        //Set button texts
        introBtnTxt.setText(ContentManager.getUiString(UiStringNames.INTRODUCTION));
        introBtnTxt.setTypeface(ContentManager.typeface);
        // getDimension already returns pixels for the current display, so the size is passed as
        // COMPLEX_UNIT_PX to avoid scaling it a second time; the same Resources object serves all
        // five labels.
        introBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        questionsBtnTxt.setText(ContentManager.getUiString(UiStringNames.QUESTIONS));
        questionsBtnTxt.setTypeface(ContentManager.typeface);
        questionsBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        progressBtnTxt.setText(ContentManager.getUiString(UiStringNames.PROG_BTN));
        progressBtnTxt.setTypeface(ContentManager.typeface);
        progressBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        contentBtnTxt.setText(ContentManager.getUiString(UiStringNames.TABLE_OF_C_BTN));
        contentBtnTxt.setTypeface(ContentManager.typeface);
        contentBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        studyBtnTxt.setText(ContentManager.getUiString(UiStringNames.STUDY));
        studyBtnTxt.setTypeface(ContentManager.typeface);
        studyBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

    }
}
