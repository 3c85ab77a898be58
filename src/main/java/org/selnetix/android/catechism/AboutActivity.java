/*
 * Builds the about screen when the base activity calls prepare: a back arrow, a localized header,
 * and an about text whose pattern is filled with a version label and the current year, then parsed
 * as HTML with tappable links.
 */
package org.selnetix.android.catechism;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Year;
import java.util.Calendar;

import org.selnetix.android.helper.ActivityHelper;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.UiStringNames;

public class AboutActivity extends ActivityHelper {

    @Override
    protected void prepare() {
        setContentView(R.layout.activity_about);

        final Resources res = ContentManager.getLocalizedResources(this);

        final ImageButton arrowLeft = findViewById(R.id.arrowLeft);
        arrowLeft.setImageResource(R.drawable.arrow_back_white);
        final ImageButton arrowRight = findViewById(R.id.arrowRight);
        // Resource id 0 leaves the right arrow with no image, so only the back arrow shows.
        arrowRight.setImageResource(0);

        final TextView headerTxt = findViewById(R.id.headerTxt);
        headerTxt.setText(ContentManager.getUiString(UiStringNames.ABOUT));
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.HEADER_FONT_SIZE));

        int year;
        // java.time.Year exists only from API 26, so older devices read the year through Calendar;
        // both give the year in the default time zone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            year = Year.now().getValue();
        } else {
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
        }

        String aboutTxt = String.format(ContentManager.getUiStringNoFormatting(UiStringNames.ABOUT_TXT), "1.1", year);
        // Every plus sign in the formatted text, not only inside links, becomes "%20" before HTML
        // parsing, so "a+b" turns into "a%20b".
        aboutTxt = aboutTxt.replace("+", "%20");
        final Spanned spannedAboutTxt = Html.fromHtml(aboutTxt, Html.FROM_HTML_MODE_COMPACT);

        TextView aboutTxtView = findViewById(R.id.aboutTxt);
        aboutTxtView.setText(spannedAboutTxt);
        aboutTxtView.setTypeface(ContentManager.typeface);
        aboutTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.HEADER_FONT_SIZE));
        // Without LinkMovementMethod the anchors parsed from the HTML would show but not respond
        // to taps.
        aboutTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
