/*
 * Drives one study session screen: a question card that reveals its answer and collects a yes/no
 * self-grade, a review pane with verse, comment and prayer for the same question, a milestone
 * congratulations pane, an address form for claiming a present, and a "present on the way" pane.
 * All panes live in one layout; each is shown by connecting its bottom edge to whiteBack2 through
 * a ConstraintSet and hidden by clearing that constraint, while the question widgets are toggled
 * with INVISIBLE/VISIBLE. prepare() inflates and fills everything from
 * ContentManager.current_study_number, and onClick routes button presses to the show/hide methods.
 * State is shared through the static ContentManager.cur_study_mode (0 = answer hidden, 1 = answer
 * shown), the shared preferences flags present_claimed, reset_performed and learning_finished, and
 * the fields review, congratsVisible and firstMilestone.
 */
package org.selnetix.android.catechism;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.regex.Pattern;

import org.selnetix.android.components.LayoutFrame;
import org.selnetix.android.database.DBContentHandler;
import org.selnetix.android.helper.ActivityHelper;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.MethodsManager;
import org.selnetix.android.managers.ServerActions;
import org.selnetix.android.managers.UiStringNames;

public class StudyActivity extends ActivityHelper implements View.OnClickListener {
    // section parts
    LayoutFrame layoutFrame;
    /**
     * Localized resources used for every dimension and colour lookup; several methods reload it
     * from ContentManager before using it.
     */
    Resources resources;
    // review section
    boolean review;
    // study question layout parts
    TextView headerTxt, studyReviewTxt, studyHeader, studyHeader2, studyQuestion, studyQuestion2, studyAnswer;
    /**
     * The second show-answer button sits inside the review pane and leads back from review to the
     * answered card.
     */
    ImageButton showAnswerBtn, showAnswerBtn2, yesBtn, noBtn;
    TextView showAnswerBtnTxt, reviewVerse, reviewComment, reviewPrayer;
    /**
     * Holds the yes/no grading buttons; shown only while the answer is revealed.
     */
    ConstraintLayout yes_no_block;
    /**
     * Review pane; visible only while its bottom is anchored to whiteBack2.
     */
    NestedScrollView review_layout;
    // congrats layout parts
    boolean congratsVisible, firstMilestone;
    NestedScrollView congrats_scroll, addressView, present_scroll;
    TextView congratsHeader, congratsText, congratsActionBtnTxt, nameText, address1Text, address2Text, address3Text, emailText, sendBtnTxt, presentHeader, finishBtnText;
    ImageButton congratsActionBtn, sendBtn, finishBtn;
    ImageView congratsImg;
    EditText nameEditText, address1EditText, address2EditText, address3EditText, emailEditText;

    @Override
    protected void prepare() {
        // Inflating a fresh layout means every view field below must be looked up again; prepare()
        // is also re-run from onClick before entering review, so all listeners are attached here
        // rather than once elsewhere.
        setContentView(R.layout.activity_study);
        layoutFrame = findViewById(R.id.layoutFrame);
        resources = ContentManager.getLocalizedResources(this);
        // reset review and congrats visibility state
        review = false;
        congratsVisible = false;

        // define elements
        headerTxt = findViewById(R.id.headerTxt);
        headerTxt.setText(ContentManager.getUiString(UiStringNames.STUDY));
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        ImageButton arrowRight = findViewById(R.id.arrowRight);
        // No forward navigation on this screen, so the arrow keeps its space but is not drawn.
        arrowRight.setVisibility(View.INVISIBLE);
        showAnswerBtn = findViewById(R.id.showAnswerBtn);
        showAnswerBtnTxt = findViewById(R.id.showAnswerBtnTxt);
        showAnswerBtn2 = findViewById(R.id.showAnswerBtn2);
        yesBtn = findViewById(R.id.yesBtn);
        noBtn = findViewById(R.id.noBtn);
        showAnswerBtn.setOnClickListener(this);
        showAnswerBtn2.setOnClickListener(this);
        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
        review_layout = findViewById(R.id.review_layout);
        yes_no_block = findViewById(R.id.yes_no_block);
        studyHeader = findViewById(R.id.studyHeader);
        studyHeader2 = findViewById(R.id.studyHeader2);
        studyQuestion = findViewById(R.id.studyQuestion);
        studyQuestion2 = findViewById(R.id.studyQuestion2);
        studyAnswer = findViewById(R.id.studyAnswer);
        studyReviewTxt = findViewById(R.id.studyReviewTxt);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        SpannableString spannableString = new SpannableString(ContentManager.getUiString(UiStringNames.REVIEW_THIS_QUESTION));
        // Underlines the whole link text, from index 0 to its length.
        spannableString.setSpan(underlineSpan,0,spannableString.length(),0);
        studyReviewTxt.setText(spannableString);
        studyReviewTxt.setTypeface(ContentManager.typeface);
        studyReviewTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        studyReviewTxt.setOnClickListener(this);
        reviewVerse = findViewById(R.id.reviewVerse);
        reviewComment = findViewById(R.id.reviewComment);
        reviewPrayer = findViewById(R.id.reviewPrayer);

        // define congrats elements
        congrats_scroll = findViewById(R.id.congrats_scroll);
        congratsHeader = findViewById(R.id.congratsHeader);
        congratsText = findViewById(R.id.congratsText);
        congratsActionBtnTxt = findViewById(R.id.congratsActionBtnTxt);
        congratsActionBtn = findViewById(R.id.congratsActionBtn);
        congratsImg = findViewById(R.id.congratsImg);

        // define address form elements
        addressView = findViewById(R.id.addressView);
        nameEditText = findViewById(R.id.nameEditText);
        address1EditText = findViewById(R.id.address1EditText);
        address2EditText = findViewById(R.id.address2EditText);
        address3EditText = findViewById(R.id.address3EditText);
        emailEditText = findViewById(R.id.emailEditText);
        nameText = findViewById(R.id.nameText);
        address1Text = findViewById(R.id.address1Text);
        address2Text = findViewById(R.id.address2Text);
        address3Text = findViewById(R.id.address3Text);
        emailText = findViewById(R.id.emailText);
        sendBtn = findViewById(R.id.sendBtn);
        sendBtnTxt = findViewById(R.id.sendBtnTxt);
        // The listener passes the live EditText views, so sendPresentRequest reads whatever is
        // typed at the moment of the click.
        sendBtn.setOnClickListener(v -> {
            sendPresentRequest(StudyActivity.this, resources, nameEditText,emailEditText, address1EditText, address2EditText, address3EditText);
        });

        // define congrats present on the way
        present_scroll = findViewById(R.id.present_scroll);
        presentHeader = findViewById(R.id.presentHeader);
        finishBtnText = findViewById(R.id.finishBtnText);
        finishBtn = findViewById(R.id.finishBtn);
        // Leaves this screen, returning to whatever activity started it.
        finishBtn.setOnClickListener(v ->{
            finish();
        });

        // hide yes/no and show answer buttons if there is a current question
        if (ContentManager.current_study_number != -1) {
            // A current question exists, so start in the unanswered state: mode 0, show-answer
            // button visible, yes/no block hidden, answer cleared.
            hideAnswer();
        } else {
            // show congrats otherwise
            showCongrats(false);
        }
        // When showCongrats() ran just above, the flag is now set and this call repeats it with
        // the stored milestone variant.
        if (congratsVisible){
            showCongrats(firstMilestone);
        } else if (ContentManager.current_study_number > -1){

            // question number on title
            SpannableString localizedString = MethodsManager.changeTibetanNumberFormatting(String.format(ContentManager.getUiStringNoFormatting(UiStringNames.QUESTION_N),ContentManager.current_study_number+1));
            studyHeader.setText(localizedString);
            studyHeader.setTypeface(ContentManager.typeface);
            studyHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            studyHeader2.setText(localizedString);
            studyHeader2.setTypeface(ContentManager.typeface);
            studyHeader2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            // question as well
            SpannableString questionString = MethodsManager.changeTibetanNumberFormatting(ContentManager.getContentByMode(ContentManager.current_study_number, 0));
            studyQuestion.setText(questionString);
            studyQuestion.setTypeface(ContentManager.typeface);
            studyQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            studyQuestion2.setText(questionString);
            studyQuestion2.setTypeface(ContentManager.typeface);
            studyQuestion2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            // create spannable string builder for verse
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int start;
            String verse = ContentManager.getContentByMode(ContentManager.current_study_number, 2);
            List<String> references = MethodsManager.findScriptureReferences(verse);
            // References are put in the order they occur in the verse before splitting, so the
            // i-th reference is paired with the i-th split piece in the loop below.
            references = MethodsManager.sortReferences(verse, references);
            List<String> splitRef = MethodsManager.splitByReference(verse, references);
            int iterations = splitRef.size();
            // Only as many blocks as the shorter of the two lists are built, so a get(i) never
            // runs past either list. Example: 2 references and 3 split pieces give 2 iterations.
            if (references.size() < iterations) {
                iterations = references.size();
            }
            // Each block is the reference in red on its own line followed by its passage, with a
            // blank line between blocks, e.g. "ref1\npassage1\n\nref2\npassage2".
            for (int i = 0; i < iterations; i++) {
                String reference = references.get(i);
                // insert blank line
                if (i > 0) {
                    ssb.append("\n\n");
                }
                // append red reference
                start = ssb.length();
                ssb.append(MethodsManager.changeTibetanNumberFormatting(reference)).append("\n");
                // The span covers the reference and its trailing newline but not the passage
                // appended next, and EXCLUSIVE_EXCLUSIVE keeps it from spreading onto text added
                // at either edge.
                ssb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.red)), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // append verse
                ssb.append(splitRef.get(i));
            }
            reviewVerse.setText(ssb);
            reviewVerse.setTypeface(ContentManager.typeface);
            reviewVerse.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            reviewComment.setText(MethodsManager.changeTibetanNumberFormatting(ContentManager.getContentByMode(ContentManager.current_study_number, 3)));
            reviewComment.setTypeface(ContentManager.typeface);
            reviewComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            reviewPrayer.setText(MethodsManager.changeTibetanNumberFormatting(ContentManager.getContentByMode(ContentManager.current_study_number, 4)));
            reviewPrayer.setTypeface(ContentManager.typeface);
            reviewPrayer.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            // answer
            if (ContentManager.cur_study_mode == 1 && !review) {

                SpannableString answerString = MethodsManager.changeTibetanNumberFormatting(ContentManager.getContentByMode(ContentManager.current_study_number, 1));
                studyAnswer.setText(answerString);
            } else {
                // answer is null
                studyAnswer.setText(null);
            }
            studyAnswer.setTypeface(ContentManager.typeface);
            studyAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            // redefine elements and set languages
            TextView btnTxt1 = findViewById(R.id.showAnswerBtnTxt);
            TextView btnTxt2 = findViewById(R.id.showAnswerBtn2Txt);
            TextView didYouKnowTxt = findViewById(R.id.didYouKnowTxt);
            TextView yesBtnTxt = findViewById(R.id.yesBtnTxt);
            TextView noBtnTxt = findViewById(R.id.noBtnTxt);
            btnTxt1.setText(ContentManager.getUiString(UiStringNames.SHOW_ANSWER));
            btnTxt1.setTypeface(ContentManager.typeface);
            btnTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));
            btnTxt2.setText(ContentManager.getUiString(UiStringNames.SHOW_ANSWER));
            btnTxt2.setTypeface(ContentManager.typeface);
            btnTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));
            didYouKnowTxt.setText(ContentManager.getUiString(UiStringNames.DID_YOU_KNOW));
            didYouKnowTxt.setTypeface(ContentManager.typeface);
            didYouKnowTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            yesBtnTxt.setText(ContentManager.getUiString(UiStringNames.YES));
            yesBtnTxt.setTypeface(ContentManager.typeface);
            yesBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            noBtnTxt.setText(ContentManager.getUiString(UiStringNames.NO));
            noBtnTxt.setTypeface(ContentManager.typeface);
            noBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
            // resize yes_no box height
            ViewGroup.LayoutParams yesNoParams = yes_no_block.getLayoutParams();
            // The block height comes from a dimension resource, so it follows the localized
            // resources loaded above.
            yesNoParams.height = (int) resources.getDimension(R.dimen.YES_NO_BOX_HEIGHT);
            yes_no_block.setLayoutParams(yesNoParams);
        }

        // set title according to review mode
        if (review){
            headerTxt.setText(ContentManager.getUiString(UiStringNames.REVIEW));
        } else {
            headerTxt.setText(ContentManager.getUiString(UiStringNames.STUDY));
        }
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        // The address-form and present-pane labels are set on every prepare(), whether or not
        // those panes are currently shown.
        nameText.setText(ContentManager.getUiString(UiStringNames.NAME));
        nameText.setTypeface(ContentManager.typeface);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SMALLEST_FONT_SIZE));
        address1Text.setText(ContentManager.getUiString(UiStringNames.ADDRESS));
        address1Text.setTypeface(ContentManager.typeface);
        address1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SMALLEST_FONT_SIZE));
        address2Text.setText(ContentManager.getUiString(UiStringNames.ADDRESS));
        address2Text.setTypeface(ContentManager.typeface);
        address2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SMALLEST_FONT_SIZE));
        address3Text.setText(ContentManager.getUiString(UiStringNames.COUNTRY));
        address3Text.setTypeface(ContentManager.typeface);
        address3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SMALLEST_FONT_SIZE));
        emailText.setText(ContentManager.getUiString(UiStringNames.EMAIL));
        emailText.setTypeface(ContentManager.typeface);
        emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SMALLEST_FONT_SIZE));
        sendBtnTxt.setText(ContentManager.getUiString(UiStringNames.SEND));
        sendBtnTxt.setTypeface(ContentManager.typeface);
        sendBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));
        presentHeader.setText(ContentManager.getUiString(UiStringNames.PRESENT_ON_THE_WAY));
        presentHeader.setTypeface(ContentManager.typeface);
        presentHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));
        finishBtnText.setText(ContentManager.getUiString(UiStringNames.HOME));
        finishBtnText.setTypeface(ContentManager.typeface);
        finishBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

    }

    private boolean isValidEmail(String email) {
        final String EMAIL_PATTERN = "[a-zA-Z0-9_\\-.]+[@][a-zA-Z0-9\\-]+[.a-zA-Z\\-]{2,}";
        return Pattern.compile(EMAIL_PATTERN).matcher(email).matches();
    }

    /**
     * Only the email is checked; name and address fields may be empty. On an invalid email a
     * snackbar is shown and nothing is sent.
     */
    private void sendPresentRequest(Context context, Resources resources, EditText nameEditText, EditText emailEditText, EditText address1EditText, EditText address2EditText, EditText address3EditText) {
        // 1) take fields value
        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        if (!isValidEmail(email)){
            showPleaseEnterEmail();
            return;
        }
        String address1 = address1EditText.getText().toString();
        String address2 = address2EditText.getText().toString();
        String address3 = address3EditText.getText().toString();
        // The three address lines are joined with ", " even when empty, e.g. "1 Main St", "" and
        // "France" give "1 Main St, , France".
        String address = address1 + ", " + address2 + ", " + address3;
        // 2) send to server
        new ServerActions().sendRequest(context, resources, name, email, address, nameEditText,emailEditText, address1EditText, address2EditText, address3EditText);
    }

    /**
     * Shows the milestone pane. The first milestone offers "keep going", which returns to the
     * unanswered card; the second offers a present through the address form, or goes straight to
     * the present-on-the-way pane when a claim was already made and no reset has been done.
     */
    public void showCongrats(boolean first_milestone){
        congratsVisible = true;
        firstMilestone = first_milestone;
        // Reloaded so the dimension lookups below use the current locale.
        resources = ContentManager.getLocalizedResources(StudyActivity.this);

        // hide question elements
        studyHeader.setVisibility(View.INVISIBLE);
        studyQuestion.setVisibility(View.INVISIBLE);
        studyAnswer.setText(null);
        yes_no_block.setVisibility(View.INVISIBLE);
        showAnswerBtn.setVisibility(View.INVISIBLE);
        showAnswerBtnTxt.setVisibility(View.INVISIBLE);
        studyReviewTxt.setVisibility(View.INVISIBLE);

        // prepare content
        String congratsHeaderString = ContentManager.getUiStringNoFormatting(UiStringNames.CONGRATULATIONS);
        String congratsTextString = ContentManager.getUiStringNoFormatting(UiStringNames.SECOND_MILESTONE);
        String actionBtnTxtString = ContentManager.getUiStringNoFormatting(UiStringNames.GET_A_PRESENT);
        congratsImg.setImageResource(R.drawable.crown_big);
        if (first_milestone){
            congratsHeaderString = ContentManager.getUiStringNoFormatting(UiStringNames.WELL_DONE);
            congratsTextString = ContentManager.getUiStringNoFormatting(UiStringNames.FIRST_MILESTONE);
            actionBtnTxtString = ContentManager.getUiStringNoFormatting(UiStringNames.KEEP_GOING);
            congratsImg.setImageResource(R.drawable.shake_hands_big);
            congratsActionBtn.setOnClickListener(v ->{
                hideCongrats();
                hideAnswer();
            });
        } else {
            // check if pref "present claimed" is true
            if (ContentManager.sharedPreferences.getBoolean("present_claimed", false)) {
                // hide the action button
                congratsActionBtn.setVisibility(View.INVISIBLE);
                congratsActionBtnTxt.setVisibility(View.INVISIBLE);
                // check if pref "reset performed" is false
                if (!ContentManager.sharedPreferences.getBoolean("reset_performed", false)) {
                    // Returns before the texts and the congrats constraint are applied, so the
                    // congrats pane stays unanchored and only the present pane is shown.
                    showPresentOnWay();
                    return;
                }
            }
            // for the 2nd (and last) milestone
            // set pref "learning_finished" to true
            ContentManager.sharedPreferences.edit().putBoolean("learning_finished", true).apply();
            congratsActionBtn.setOnClickListener(v -> {
                showAddressView();
            });
        }

        // set content
        congratsHeader.setText(congratsHeaderString);
        congratsHeader.setTypeface(ContentManager.typeface);
        congratsHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        congratsText.setText(MethodsManager.changeTibetanNumberFormatting(congratsTextString));
        congratsText.setTypeface(ContentManager.typeface);
        congratsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        congratsActionBtnTxt.setText(actionBtnTxtString);
        congratsActionBtnTxt.setTypeface(ContentManager.typeface);
        congratsActionBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.MENU_FONT_SIZE));

        // attach congrats view to the bottom of the white background
        ConstraintSet set = new ConstraintSet();
        // Cloning copies the layout's current constraints, so only the congrats bottom edge
        // changes when the set is applied.
        set.clone(layoutFrame);
        set.clear(R.id.congrats_scroll, ConstraintSet.BOTTOM);
        set.connect(R.id.congrats_scroll, ConstraintSet.BOTTOM, R.id.whiteBack2, ConstraintSet.BOTTOM);
        set.applyTo(layoutFrame);
    }

    /**
     * Moves from the congrats pane to the address form by clearing the congrats bottom constraint
     * and anchoring the form in one applied set.
     */
    private void showAddressView() {
        // hide question elements
        studyHeader.setVisibility(View.INVISIBLE);
        studyQuestion.setVisibility(View.INVISIBLE);
        studyAnswer.setText(null);
        yes_no_block.setVisibility(View.INVISIBLE);
        showAnswerBtn.setVisibility(View.INVISIBLE);
        showAnswerBtnTxt.setVisibility(View.INVISIBLE);
        studyReviewTxt.setVisibility(View.INVISIBLE);
        // Cleared so a later prepare() does not bring the congrats pane back over the form.
        congratsVisible = false;
        // detach congrats view and attach address form
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutFrame);
        set.clear(R.id.congrats_scroll, ConstraintSet.BOTTOM);
        set.clear(R.id.addressView, ConstraintSet.BOTTOM);
        set.connect(R.id.addressView, ConstraintSet.BOTTOM, R.id.whiteBack2, ConstraintSet.BOTTOM);
        set.applyTo(layoutFrame);
    }

    /**
     * Stores present_claimed first, so a later showCongrats(false) goes straight to this pane
     * until reset_performed is set.
     */
    public void showPresentOnWay() {
        // set pref "present claimed" true
        ContentManager.sharedPreferences.edit().putBoolean("present_claimed", true).apply();

        // hide window with address fields
        hideAddressView();
        // attach present view to the bottom of the white background
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutFrame);
        set.clear(R.id.present_scroll, ConstraintSet.BOTTOM);
        set.connect(R.id.present_scroll, ConstraintSet.BOTTOM, R.id.whiteBack2, ConstraintSet.BOTTOM);
        set.applyTo(layoutFrame);
    }

    /**
     * The snackbar is anchored to the send button view.
     */
    private void showPleaseEnterEmail() {
        // Show Snackbar with warning
        Snackbar.make(sendBtn, ContentManager.getUiString(UiStringNames.ENTER_EMAIL), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The Retry action calls sendPresentRequest with the same views, which re-reads the fields, so
     * edits made before pressing Retry are sent.
     */
    public void showRequestFailed(Context context, Resources resources, EditText nameEditText, EditText emailEditText, EditText address1EditText, EditText address2EditText, EditText address3EditText) {
        // Show Snackbar with "try again" message and a "Retry" button
        Snackbar.make(sendBtn, ContentManager.getUiString(UiStringNames.TRY_AGAIN), Snackbar.LENGTH_SHORT)
                .setAction(ContentManager.getUiString(UiStringNames.RETRY), view -> {
                    sendPresentRequest(context, resources, nameEditText,emailEditText, address1EditText, address2EditText, address3EditText);
                }).show();
    }

    /**
     * Clearing the bottom constraint alone is enough to take the form out of view; no other pane
     * is anchored here.
     */
    private void hideAddressView() {
        // hide address view
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutFrame);
        set.clear(R.id.addressView, ConstraintSet.BOTTOM);
        set.applyTo(layoutFrame);
    }

    /**
     * Called from the first-milestone "keep going" button; the caller follows it with hideAnswer()
     * to reset the card.
     */
    public void hideCongrats(){
        congratsVisible = false;
        // show question elements
        studyHeader.setVisibility(View.VISIBLE);
        studyQuestion.setVisibility(View.VISIBLE);
        yes_no_block.setVisibility(View.VISIBLE);
        showAnswerBtn.setVisibility(View.VISIBLE);
        showAnswerBtnTxt.setVisibility(View.VISIBLE);
        studyReviewTxt.setVisibility(View.VISIBLE);

        // detach congrats view
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutFrame);
        set.clear(R.id.congrats_scroll, ConstraintSet.BOTTOM);
        set.applyTo(layoutFrame);
    }

    /**
     * Switches to answered mode: the button hides, yes/no grading appears, the review link moves
     * under the yes/no block, the question turns orange and the answer text is filled in.
     */
    private void showAnswer() {
        ContentManager.cur_study_mode = 1;
        // Hide Show Answers Button and Title description
        showAnswerBtn.setVisibility(View.INVISIBLE);
        showAnswerBtnTxt.setVisibility(View.INVISIBLE);
        // Show Yes/No block
        yes_no_block.setVisibility(View.VISIBLE);
        // Move Review button lower
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutFrame);
        // The old top constraint, under the show-answer button, is cleared before the new one is
        // connected 50 dp below the yes/no block.
        set.clear(R.id.studyReviewTxt, ConstraintSet.TOP);
        set.connect(R.id.studyReviewTxt, ConstraintSet.TOP, R.id.yes_no_block, ConstraintSet.BOTTOM, ContentManager.dpToInt(this, 50));
        set.applyTo(layoutFrame);
        // Change question color to orange
        studyQuestion.setTextColor(resources.getColor(R.color.orange));
        // Show Answer
        SpannableString answerString = MethodsManager.changeTibetanNumberFormatting(ContentManager.getContentByMode(ContentManager.current_study_number, 1));
        studyAnswer.setText(answerString);
    }

    /**
     * Mirror of showAnswer(): mode 0, button shown, yes/no hidden, review link moved back under
     * the button, question dark red, answer cleared.
     */
    public void hideAnswer(){
        ContentManager.cur_study_mode = 0;
        // Show Show Answers Button and Title description
        showAnswerBtn.setVisibility(View.VISIBLE);
        showAnswerBtnTxt.setVisibility(View.VISIBLE);
        // Hide Yes/No block
        yes_no_block.setVisibility(View.INVISIBLE);
        // Move Review button higher
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutFrame);
        set.clear(R.id.studyReviewTxt, ConstraintSet.TOP);
        set.connect(R.id.studyReviewTxt, ConstraintSet.TOP, R.id.showAnswerBtn, ConstraintSet.BOTTOM, ContentManager.dpToInt(this, 50));
        set.applyTo(layoutFrame);
        // Change question color to dark red
        studyQuestion.setTextColor(resources.getColor(R.color.darkRed));
        // Hide Answer
        studyAnswer.setText(null);
    }

    /**
     * Replaces the card with the review pane for the same question; the pane's text was filled by
     * the prepare() call that onClick makes just before this.
     */
    private void showReview(){
        review = true;
        resources = ContentManager.getLocalizedResources(StudyActivity.this);

        // view inscription on title accordingly
        headerTxt.setText(ContentManager.getUiString(UiStringNames.REVIEW));
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        // scroll to top (in case there was scrolling)
        review_layout.setScrollY(0);
        // hide elements
        studyHeader.setVisibility(View.INVISIBLE);
        studyQuestion.setVisibility(View.INVISIBLE);
        studyAnswer.setText(null);
        yes_no_block.setVisibility(View.INVISIBLE);
        showAnswerBtn.setVisibility(View.INVISIBLE);
        showAnswerBtnTxt.setVisibility(View.INVISIBLE);
        studyReviewTxt.setVisibility(View.INVISIBLE);
        // show review layout
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutFrame);
        set.clear(R.id.review_layout, ConstraintSet.BOTTOM);
        set.connect(R.id.review_layout, ConstraintSet.BOTTOM, R.id.whiteBack2, ConstraintSet.BOTTOM);
        set.applyTo(layoutFrame);
    }

    /**
     * Leaves review and always lands in the answered state, since the last step calls
     * showAnswer().
     */
    private void hideReview(){
        review = false;
        resources = ContentManager.getLocalizedResources(StudyActivity.this);

        // view inscription on title accordingly
        headerTxt.setText(ContentManager.getUiString(UiStringNames.STUDY));
        headerTxt.setTypeface(ContentManager.typeface);
        headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        // show elements
        studyHeader.setVisibility(View.VISIBLE);
        studyQuestion.setVisibility(View.VISIBLE);
        // The yes/no block is made visible here and again in showAnswer(), so the card shows
        // grading buttons when review closes.
        yes_no_block.setVisibility(View.VISIBLE);
        showAnswerBtn.setVisibility(View.VISIBLE);
        showAnswerBtnTxt.setVisibility(View.VISIBLE);
        studyReviewTxt.setVisibility(View.VISIBLE);
        // hide review layout
        ConstraintSet set = new ConstraintSet();
        set.clone(layoutFrame);
        set.clear(R.id.review_layout, ConstraintSet.BOTTOM);
        set.applyTo(layoutFrame);
        // show the answer again
        showAnswer();
    }

    /**
     * Dispatches by view id; the congrats, send and finish buttons have their own lambda listeners
     * and do not reach this method.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.showAnswerBtn){
            showAnswer();
        }else if (viewId == R.id.yesBtn){
            // The card is reset to the unanswered state before the grade is recorded;
            // DBContentHandler receives the header and question views.
            hideAnswer();
            DBContentHandler.cardYes(this, studyHeader, studyQuestion);
        }else if (viewId == R.id.noBtn){
            hideAnswer();
            DBContentHandler.cardNo(this, studyHeader, studyQuestion);
        }else if (viewId == R.id.studyReviewTxt){
            // Rebuilds the whole screen from the current question before the review pane is shown
            // over it.
            prepare();
            showReview();
        }else if (viewId == R.id.showAnswerBtn2){
            hideReview();
        }
    }
}
