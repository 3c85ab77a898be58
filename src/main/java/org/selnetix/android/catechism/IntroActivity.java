/*
 * Fills the introduction screen with a back arrow, a localized header, three paragraphs parsed
 * from HTML UI strings with tappable links, and labels for the question and study buttons. All
 * text uses the shared typeface, with sizes taken from the localized resources, and the play
 * button is hidden at the end of prepare.
 */
package org.selnetix.android.catechism;

import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.TextView;

import org.selnetix.android.helper.ActivityHelper;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.UiStringNames;

public class IntroActivity extends ActivityHelper {
    @Override
    protected void prepare() {
        setContentView(R.layout.activity_intro);

        final ImageButton arrowLeft = findViewById(R.id.arrowLeft);
        arrowLeft.setImageResource(R.drawable.arrow_back_white);
        final ImageButton arrowRight = findViewById(R.id.arrowRight);
        // Resource id 0 leaves the right arrow empty, so only the back arrow appears.
        arrowRight.setImageResource(0);

        final Resources res = ContentManager.getLocalizedResources(this);

        final TextView headerTxt = findViewById(R.id.headerTxt);
        headerTxt.setText(ContentManager.getUiString(UiStringNames.INTRODUCTION));
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.HEADER_FONT_SIZE));

        final TextView intro1 = findViewById(R.id.introTxt1);
        final TextView intro2 = findViewById(R.id.introTxt2);
        final TextView intro3 = findViewById(R.id.introTxt3);
        // Each paragraph's UI string is parsed as HTML in compact mode, which separates block
        // elements with single line breaks rather than blank lines.
        intro1.setText(Html.fromHtml(
                ContentManager.getUiStringNoFormatting(UiStringNames.INTRO_1), Html.FROM_HTML_MODE_COMPACT)
        );
        intro2.setText(Html.fromHtml(
                ContentManager.getUiStringNoFormatting(UiStringNames.INTRO_2), Html.FROM_HTML_MODE_COMPACT)
        );
        intro3.setText(Html.fromHtml(
                ContentManager.getUiStringNoFormatting(UiStringNames.INTRO_3), Html.FROM_HTML_MODE_COMPACT)
        );
        intro1.setTypeface(ContentManager.typeface);
        intro2.setTypeface(ContentManager.typeface);
        intro3.setTypeface(ContentManager.typeface);
        intro1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.HEADER_FONT_SIZE));
        intro2.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.HEADER_FONT_SIZE));
        intro3.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.HEADER_FONT_SIZE));
        // LinkMovementMethod makes the anchors from the parsed HTML respond to taps; without it
        // the links would show but do nothing.
        intro1.setMovementMethod(LinkMovementMethod.getInstance());
        intro2.setMovementMethod(LinkMovementMethod.getInstance());
        intro3.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView questionBtnIntroTxt = findViewById(R.id.questionBtnIntroTxt);
        final TextView studyBtnIntroTxt = findViewById(R.id.studyBtnIntroTxt);

        // The button labels use the menu font size rather than the header size used for the
        // paragraphs.
        questionBtnIntroTxt.setText(ContentManager.getUiString(UiStringNames.GO_TO_Q_BTN));
        questionBtnIntroTxt.setTypeface(ContentManager.typeface);
        questionBtnIntroTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.MENU_FONT_SIZE));
        studyBtnIntroTxt.setText(ContentManager.getUiString(UiStringNames.STUDY));
        studyBtnIntroTxt.setTypeface(ContentManager.typeface);
        studyBtnIntroTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.MENU_FONT_SIZE));

        // Called last, after every view on the screen has been set up.
        hidePlayBtn();
    }

    /**
     * Only passes the click on to ActivityHelper and adds no behaviour of its own.
     */
    @Override
    protected void onPlayBtnClick() {
        super.onPlayBtnClick();
    }
}
