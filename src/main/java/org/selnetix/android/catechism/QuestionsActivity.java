/*
 * Shows one catechism card at a time (a question, its answer, and a verse, comment or prayer
 * panel) and lets the user page through the cards by tapping the arrows or swiping sideways. The
 * screen's state lives in ContentManager's static fields: current_number picks the card and
 * cur_mode picks what is shown (0 question only, 1 answer, 2 verse, 3 comment, 4 prayer). Changes
 * to either field are followed by prepare(), which inflates the layout again and rebinds all
 * views, and by setExtraVisibility(), which swaps the main and extra panels. The selected flags on
 * the arrows and buttons are then set by hand to mark the ends of the list and the active panel.
 * Scripture references in the verse and comment panels become links that load the chapter on a
 * worker thread and show it in a dimmed popup with the cited verses highlighted.
 */
package org.selnetix.android.catechism;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.selnetix.android.common.api.model.Language;
import org.selnetix.android.components.LayoutFrame;
import org.selnetix.android.database.DBContentHandler;
import org.selnetix.android.helper.ActivityHelper;
import org.selnetix.android.managers.ContentManager;
import org.selnetix.android.managers.MethodsManager;
import org.selnetix.android.managers.UiStringNames;
import org.selnetix.bibleparser.api.model.Chapter;
import org.selnetix.bibleparser.api.model.Paragraph;
import org.selnetix.bibleparser.api.model.Style;
import org.selnetix.bibleparser.api.model.Verse;

/**
 * Extends ActivityHelper and overrides its language switches, its prepare() hook and its play
 * button handler. The view fields below are bound again on each prepare(), because that method
 * calls setContentView every time.
 */
public class QuestionsActivity extends ActivityHelper {
    LayoutFrame layoutFrame;

    /**
     * These view references are only valid after the latest prepare(). Instances from an earlier
     * call belong to a layout that has been replaced.
     */
    TextView topTxt, aBtnTxt, questionHeaderTxt, questionTxt, answerTxt, extraHeader, extraTxt;
    ImageButton aButton, shareBtn;
    Button prayerButton, verseButton, commentButton;
    ConstraintLayout includeBlock;
    NestedScrollView includeMain, includeExtra;

    ImageView arrowLeft, arrowRight, extraImg;

    /**
     * Created again on each prepare(). It receives every touch from dispatchTouchEvent, so swipes
     * are seen even when they start over child views.
     */
    private GestureDetectorCompat detectorCompat;

    /**
     * Resources localized for the current language, used for colors and dimension sizes. They are
     * fetched again on each prepare(), so a language switch picks up the new values.
     */
    Resources resources;

    /**
     * Arrow taps pass fromGesture=false. So while a verse, comment or prayer panel is open
     * (cur_mode 2 to 4), leftAction() only closes the panel and does not move to the previous
     * card.
     */
    private final View.OnClickListener leftArrowListener = v -> leftAction(false);

    private final View.OnClickListener rightArrowListener = v -> rightAction();

    /**
     * Shared by the answer, verse, comment and prayer buttons. getBtnNr maps the tapped view to
     * its mode number, 1 to 4.
     */
    private final View.OnClickListener extraBtnListener = v -> {
        int oldMode = ContentManager.cur_mode;
        ContentManager.cur_mode = getBtnNr(v);
        // The three panel buttons lose their highlight when a button that is not yet selected is
        // tapped, or when the answer button is tapped.
        if (!v.isSelected() || ContentManager.cur_mode == 1) {
            clearHighlight();
        }
        // Example: with the comment panel open (mode 3), tapping Comment gives oldMode 3 == 3. The
        // button is selected, so it is deselected and the mode falls back to 0, which shows the
        // question card again.
        if (ContentManager.cur_mode != oldMode) {
            v.setSelected(true);
        } else {
            if (ContentManager.cur_mode == 1) {
                ContentManager.cur_mode = 0;
            }
            if (v.isSelected()) {
                v.setSelected(false);
                ContentManager.cur_mode = 0;
                // Back on the question view, the left arrow is marked selected only on the first
                // card, where it has nowhere to go.
                arrowLeft.setSelected(ContentManager.current_number == 0);
            } else {
                v.setSelected(true);
            }
        }
        // prepare() rebuilds the views for the new mode before setExtraVisibility() chooses which
        // panel is visible, so visibility is applied to the fresh views.
        prepare();
        setExtraVisibility();
    };

    @Override
    protected void onResume() {
        super.onResume();
        // While current_number is -1 nothing is built here, since prepare() looks up content by
        // that number.
        if (ContentManager.current_number != -1) {
            prepare();
            setExtraVisibility();
            // setSwitches() runs last because prepare() creates new arrow and button views, and
            // their selected state has to be restored from cur_mode and current_number.
            setSwitches();
        }
    }

    /**
     * Each language switch defers to ActivityHelper and then reapplies panel visibility, which
     * depends on cur_mode rather than on the language.
     */
    @Override
    public void switchToTibetan(View view) {
        super.switchToTibetan(view);
        setExtraVisibility();
    }

    @Override
    public void switchToChinese(View view) {
        super.switchToChinese(view);
        setExtraVisibility();
    }

    @Override
    public void switchToEnglish(View view) {
        super.switchToEnglish(view);
        setExtraVisibility();
    }

    @Override
    public void switchToNepali(View view) {
        super.switchToNepali(view);
        setExtraVisibility();
    }

    /**
     * Moves back one card unless already on card 0, or, for arrow taps, unless a panel (mode 2 to
     * 4) is open. Either way it resets to the question view. Example: on card 5 with the verse
     * panel open, a tap only closes the panel and stays on card 5, while a right swipe goes to
     * card 4.
     */
    private void leftAction(boolean fromGesture) {
        if ((fromGesture || ContentManager.cur_mode < 2) && ContentManager.current_number > 0) {
            ContentManager.current_number--;
            DBContentHandler.setCurrentCard();
        }
        ContentManager.cur_mode = 0;
        setExtraVisibility();
        prepare();
        // The length of the English content array serves as the card count here, whatever the
        // current language.
        boolean beforeLastContent = ContentManager.current_number < ContentManager.catechism_en.length - 1;
        if (beforeLastContent) arrowRight.setSelected(false);
        arrowLeft.setSelected(ContentManager.current_number == 0);
    }

    /**
     * Advances until the last index, catechism_en.length - 1.
     */
    private void rightAction() {
        if (ContentManager.current_number < ContentManager.catechism_en.length - 1) {
            ContentManager.current_number++;
            DBContentHandler.setCurrentCard();
        }
        // The right arrow's flag still holds its state from before this call, so it marks that the
        // last card was already showing. In that case cur_mode is not reset and an open panel
        // stays open. Example: with 10 cards, a tap on index 8 moves to 9 and rebuilds the screen;
        // a further tap on 9 changes nothing.
        boolean lastCardReached = arrowRight.isSelected();
        if (!lastCardReached) {
            ContentManager.cur_mode = 0;
            setExtraVisibility();
            prepare();
        }
        arrowLeft.setSelected(false);
        arrowRight.setSelected(ContentManager.current_number == ContentManager.catechism_en.length - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detectorCompat.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    /**
     * Every touch goes to the gesture detector before normal dispatch, so swipes register even
     * when they begin on scrolling or clickable children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Turns mostly horizontal flings into card changes: a rightward fling goes back and a leftward
     * fling goes forward.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {return true;}

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            // A fling counts only when the horizontal distance is larger than the vertical one,
            // and both the distance and the horizontal speed exceed 100 (pixels, and pixels per
            // second). Example: dx = -150, dy = 40, vx = -800 passes and calls rightAction(),
            // while dx = 90 fails the distance check.
            if (Math.abs(distanceX) > Math.abs(distanceY)
                    && Math.abs(distanceX) >  SWIPE_DISTANCE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (distanceX > 0) leftAction(true);
                else rightAction();
                return true;
            }
            return true;
        }
    }

    /**
     * Restores the selected states of the arrows and panel buttons after a rebuild. On card 0 the
     * left arrow is marked as being at its end only while no panel is open, because with a panel
     * open a tap on it closes the panel instead of moving.
     */
    private void setSwitches() {
        if (ContentManager.current_number == 0) {
            arrowLeft.setSelected(ContentManager.cur_mode < 2);
            arrowRight.setSelected(false);
        } else if (ContentManager.current_number == ContentManager.catechism_en.length - 1) {
            arrowLeft.setSelected(false);
            arrowRight.setSelected(true);
        } else {
            arrowLeft.setSelected(false);
            arrowRight.setSelected(false);
        }
        clearHighlight();
        // Only modes 2 to 4 have a panel button. Modes 0 and 1 leave all three cleared.
        switch (ContentManager.cur_mode) {
            case 2:
                verseButton.setSelected(true);
                break;
            case 3:
                commentButton.setSelected(true);
                break;
            case 4:
                prayerButton.setSelected(true);
                break;
        }
    }

    /**
     * Rebuilds the whole screen. setContentView inflates a new layout each time, so every view
     * field, listener and the gesture detector is created again and styled with the current
     * typeface and localized sizes. Content comes from getContentByMode, with mode 0 for the
     * question and mode 1 for the answer.
     */
    @Override
    protected void prepare() {
        setContentView(R.layout.activity_questions);

        layoutFrame = findViewById(R.id.layoutFrame);

        resources = ContentManager.getLocalizedResources(this);

        detectorCompat = new GestureDetectorCompat(this, new SwipeGestureListener());

        arrowLeft = findViewById(R.id.arrowLeft);
        arrowRight = findViewById(R.id.arrowRight);
        arrowLeft.setOnClickListener(leftArrowListener);
        arrowRight.setOnClickListener(rightArrowListener);
        // The fresh right arrow shows again whether this is the last card.
        arrowRight.setSelected(ContentManager.current_number == ContentManager.catechism_en.length - 1);

        aButton = findViewById(R.id.aBtn);
        aButton.setOnClickListener(extraBtnListener);

        verseButton = findViewById(R.id.verseBtn);
        verseButton.setOnClickListener(extraBtnListener);
        commentButton = findViewById(R.id.commentBtn);
        commentButton.setOnClickListener(extraBtnListener);
        prayerButton = findViewById(R.id.prayerBtn);
        prayerButton.setOnClickListener(extraBtnListener);

        topTxt = findViewById(R.id.headerTxt);
        aBtnTxt = findViewById(R.id.aBtnTxt);
        questionHeaderTxt = findViewById(R.id.questionHeaderTxt);
        questionTxt = findViewById(R.id.questionTxt);
        answerTxt = findViewById(R.id.answerTxt);
        extraHeader = findViewById(R.id.extraHeader);
        extraImg = findViewById(R.id.extraImg);
        extraTxt = findViewById(R.id.extraTxt);
        includeMain = findViewById(R.id.includeMain);
        includeExtra = findViewById(R.id.includeExtra);
        includeBlock = findViewById(R.id.includeBlock);
        shareBtn = findViewById(R.id.shareBtn);

        resources = ContentManager.getLocalizedResources(this);

        topTxt.setText(ContentManager.getUiString(UiStringNames.APP_NAME));
        topTxt.setTypeface(ContentManager.typeface);
        topTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

        // Both the question and the answer are fetched every time, but the answer is shown only in
        // mode 1.
        SpannableString question = MethodsManager.changeTibetanNumberFormatting(ContentManager.getContentByMode(ContentManager.current_number, 0));
        SpannableString answer = MethodsManager.changeTibetanNumberFormatting(ContentManager.getContentByMode(ContentManager.current_number, 1));

        // Card numbers are shown starting from 1, so index 0 appears as question 1 in the
        // localized QUESTION_N template.
        questionHeaderTxt.setText(MethodsManager.changeTibetanNumberFormatting(String.format(ContentManager.getUiStringNoFormatting(UiStringNames.QUESTION_N), ContentManager.current_number+1)));
        questionHeaderTxt.setTypeface(ContentManager.typeface);
        questionHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        questionTxt.setText(question);
        questionTxt.setTypeface(ContentManager.typeface);
        questionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

        // Sharing is offered only when something beyond the bare question is shown, that is, in
        // any mode other than 0.
        shareBtn.setVisibility(ContentManager.cur_mode == 0 ? View.GONE : View.VISIBLE);

        // Mode 1 shows the answer, gives the question a different color and hides the show-answer
        // button and its label. Every other mode clears the answer text and brings the button back
        // with its localized label.
        if (ContentManager.cur_mode == 1) {
            questionTxt.setTextColor(resources.getColor(R.color.green));
            answerTxt.setText(answer);
            aButton.setVisibility(View.INVISIBLE);
            aBtnTxt.setVisibility(View.INVISIBLE);
        } else {
            questionTxt.setTextColor(resources.getColor(R.color.textGreen));
            answerTxt.setText(null);
            aButton.setVisibility(View.VISIBLE);
            aBtnTxt.setVisibility(View.VISIBLE);
            aBtnTxt.setText(ContentManager.getUiString(UiStringNames.SHOW_ANSWER));
        }
        answerTxt.setTypeface(ContentManager.typeface);
        answerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        aBtnTxt.setTypeface(ContentManager.typeface);
        aBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.VERSE_COMMENT_PRAYER_SIZE));

        // The box height comes from a localized dimension, so it can differ between languages.
        ViewGroup.LayoutParams params = includeBlock.getLayoutParams();
        params.height = (int) resources.getDimension(R.dimen.BOX_HEIGHT);
        includeBlock.setLayoutParams(params);

        verseButton.setText(ContentManager.getUiString(UiStringNames.VERSE));
        verseButton.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.NEGATIVE_DISTANCE));
        verseButton.setTypeface(ContentManager.typeface);
        verseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SMALL_FONT_SIZE));
        commentButton.setText(ContentManager.getUiString(UiStringNames.COMMENT));
        commentButton.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.NEGATIVE_DISTANCE));
        commentButton.setTypeface(ContentManager.typeface);
        commentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SMALL_FONT_SIZE));
        prayerButton.setText(ContentManager.getUiString(UiStringNames.PRAYER));
        prayerButton.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.NEGATIVE_DISTANCE));
        prayerButton.setTypeface(ContentManager.typeface);
        prayerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.SMALL_FONT_SIZE));

        // setExtras fills the panel for modes 2 to 4 even while the panel is hidden. Showing or
        // hiding it is left to setExtraVisibility().
        setExtras();

        hidePlayBtn();
    }

    /**
     * Sends the text from createShareText through the system chooser. shareBtn is visible only
     * outside mode 0.
     */
    public void share(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, ContentManager.createShareText());
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }

    /**
     * Keeps the part before the first colon, so "John 3:16" becomes "John 3". A reference without
     * a colon is returned whole.
     */
    public static String dropVerse(String ref) {
        return ref.split(":")[0];
    }

    /**
     * Inclusive at both ends: (16, 18) gives [16, 17, 18]. If start is greater than end the list
     * is empty.
     */
    private List<Integer> getNumbersInRange(int start, int end) {
        List<Integer> listOfNumbers = new ArrayList<>();
        for (int i = start; i <= end; i++)
            listOfNumbers.add(i);
        return listOfNumbers;
    }

    /**
     * Turns a reference into the verse numbers it cites by splitting on ':' and '-' and keeping
     * the digits of each piece. Example: "John 3:16-18" splits into "John 3", "16" and "18", which
     * become 3, 16 and 18, giving [16, 17, 18]. "John 3:16" gives [16].
     */
    private List<Integer> dropChapter(String ref) {
        String[] pieces = ref.split("[:-]");
        Pattern pattern = Pattern.compile("\\d+");
        for (int i = 0; i < pieces.length; i++) {
            Matcher matcher = pattern.matcher(pieces[i]);
            // group() throws IllegalStateException if a piece has no digits. pieces[1] needs at
            // least one ':' or '-' in ref.
            matcher.find();
            pieces[i] = matcher.group();
        }
        List<Integer> res = new ArrayList<>();
        if (pieces.length <= 2) res.add(Integer.parseInt(pieces[1]));
        else res = getNumbersInRange(Integer.parseInt(pieces[1]), Integer.parseInt(pieces[2]));
        return res;
    }

    /**
     * Drops the verse part, then splits wherever a non-digit is followed by a digit and joins the
     * first two pieces with a space. So "Book3:16" becomes "Book 3". Without such a boundary there
     * is no pieces[1] and the call throws.
     */
    public static String fixZhReference(String ref) {
        String[] pieces = ref.split(":")[0].split("(?<=\\D)(?=\\d)");
        return pieces[0] + " " + pieces[1];
    }

    private void showAlertDialog() {
        // may be called from a worker thread, dialogs must be built on the UI thread
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle(ContentManager.getUiString(UiStringNames.CHAPTER_NOT_FOUND))
                .setMessage(ContentManager.getUiString(UiStringNames.STH_WENT_WRONG) + "\n")
                .setNegativeButton("OK", (dialog, which) -> {})
                .create()
                .show());
    }

    /**
     * Runs on the thread started by asyncOpenChapter. It looks up the reference in the current
     * language's chapter map, loads the chapter and builds the styled chapter text, then hands the
     * popup over to the UI thread. Chinese references are normalized with fixZhReference; the
     * other languages use the reference without its verse as the key.
     */
    private void openChapter(String ref) {
        // The verse numbers to highlight, for example [16, 17, 18] for a 16-18 range.
        List<Integer> verses = dropChapter(ref);
        Chapter chapter = null;
        // A null chapter shows the chapter-not-found dialog and no popup.
        switch (ContentManager.current_language) {
            case TIBETAN:
                chapter = MainActivity.contentManager.loadChapter(ContentManager.current_language, ContentManager.chapters_bo.get(dropVerse(ref)));
                if (chapter == null) {
                    showAlertDialog();
                }
                break;
            case CHINESE:
                ref = fixZhReference(ref);
                chapter = MainActivity.contentManager.loadChapter(ContentManager.current_language, ContentManager.chapters_zh.get(ref));
                if (chapter == null) {
                    showAlertDialog();
                }
                break;
            case NEPALI:
                chapter = MainActivity.contentManager.loadChapter(ContentManager.current_language, ContentManager.chapters_ne.get(dropVerse(ref)));
                if (chapter == null) {
                    showAlertDialog();
                }
                break;
            default:
                chapter = MainActivity.contentManager.loadChapter(ContentManager.current_language, ContentManager.chapters_en.get(dropVerse(ref)));
                if (chapter == null) {
                    showAlertDialog();
                }
                break;
        }
        if (chapter != null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View frameView = findViewById(R.id.layoutFrame);
            // The popup keeps an 8% margin on each side of the frame. A 1000x2000 frame gives an
            // 840x1680 popup, placed 80 and 160 pixels in from the frame's top-left corner.
            int width = (int) (frameView.getWidth()*(1-0.08*2));
            int height = (int) (frameView.getHeight()*(1-0.08*2));
            int offsetX = (int) (frameView.getWidth()*0.08);
            int offsetY = (int) (frameView.getHeight()*0.08);
            final PopupWindow popupWindow = new PopupWindow(inflater.inflate(R.layout.window_bible, null, false), width, height, true);

            View popupView = popupWindow.getContentView();
            TextView windowTxt = popupView.findViewById(R.id.windowTxt);

            SpannableStringBuilder spannable = new SpannableStringBuilder();
            String chapterTitle = chapter.getBookTitle() + " " + chapter.getChapterNumber();
            // The offset of the first highlighted verse, used later for scrolling. The bold title
            // comes first, so any real match is above 0, and 0 means no match, which scrolls to
            // the top.
            int firstMatch = 0;
            spannable.append(MethodsManager.changeTibetanNumberFormatting(chapterTitle+"\n\n"));
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int i = 0;
            // The paragraph style decides the layout. CL text is appended as is; S, S1, D and QA
            // become italic blocks set off by blank lines; B adds a line break; every other style
            // is treated as verses.
            for (Paragraph paragraph : chapter.getParagraphs()) {
                switch (paragraph.getStyle()) {
                    case CL:
                        spannable.append(paragraph.getText());
                        break;
                    case S:
                    case S1:
                    case D:
                    case QA:
                        final int startOf = spannable.length();
                        // The blank lines are skipped when this paragraph's text equals the first
                        // paragraph's, which keeps an opening block directly under the title.
                        if(!paragraph.getText().equals(chapter.getParagraphs().get(0).getText())) spannable.append("\n").append("\n");
                        spannable.append(paragraph.getText());
                        spannable.append("\n");
                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), startOf, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case B:
                        spannable.append("\n");
                        break;
                    default:
                        // In Tibetan, a verse paragraph that follows a CL paragraph starts on a
                        // new line, since CL text is appended without a line break.
                        if (ContentManager.current_language == Language.TIBETAN && i > 0 && chapter.getParagraphs().get(i-1).getStyle() == Style.CL)
                            spannable.append("\n");
                        for (Verse verse : paragraph.getVerses()) {
                            // The verse number gets a leading space, except in Chinese, then the
                            // number and a space. For Tibetan and Chinese that span is shrunk and
                            // raised as a superscript.
                            final int textStart = spannable.length();
                            if (ContentManager.current_language != Language.CHINESE) spannable.append(" ");
                            spannable.append(String.valueOf(verse.getVerseNumber())).append(" ");
                            if (ContentManager.current_language == Language.TIBETAN || ContentManager.current_language == Language.CHINESE){
                                spannable.setSpan(new RelativeSizeSpan(0.75f), textStart, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new SuperscriptSpan(), textStart, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (ContentManager.current_language == Language.TIBETAN){
                                spannable.setSpan(new RelativeSizeSpan(0.75f), textStart, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // The regex unwraps text held in a CDATA marker, keeping only its
                            // inner part, before Html.fromHtml turns it into styled text.
                            spannable.append(MethodsManager.changeChineseNumberFormattingInBrackets(Html.fromHtml(verse.getText().replaceAll("<!\\[CDATA\\[(.*)]]>", "$1"), Html.FROM_HTML_MODE_COMPACT)));
                            // Cited verses are bolded and colored dark green, number included,
                            // since the span starts at textStart. Only the first one's offset is
                            // kept for scrolling.
                            if (verses.contains(verse.getVerseNumber())) {
                                if (firstMatch == 0) firstMatch = textStart;
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), textStart, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannable.setSpan(new ForegroundColorSpan(resources.getColor(R.color.darkGreen)), textStart, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        break;
                }
                i++;
            }
            String bibleCopyright = ContentManager.getUiStringNoFormatting(UiStringNames.BIBLE_COPYRIGHT);
            spannable.append("\n").append("\n").append("\n").append(String.valueOf(Html.fromHtml(bibleCopyright, Html.FROM_HTML_MODE_COMPACT)));
            windowTxt.setText(spannable);
            windowTxt.setTypeface(ContentManager.typeface);
            windowTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));

            // The frame's position on screen, so the popup's margins are measured from where the
            // frame actually sits.
            Rect r = locateView(frameView);
            popupWindow.setElevation(25f);
            final int finalFirstMatch = firstMatch;
            // Showing, dimming and scrolling are posted to the UI thread because this method runs
            // on a worker thread.
            runOnUiThread(() -> {
                popupWindow.showAtLocation(frameView, Gravity.START | Gravity.TOP, r.left+offsetX, r.top+offsetY);
                dimBehind(popupWindow);
                final ScrollView scroll = popupView.findViewById(R.id.windowScroll);
                // Posting to the text view waits until its text has been laid out, so getLayout()
                // can map offsets to lines.
                windowTxt.post(() -> {
                    int firstMatchLine = windowTxt.getLayout().getLineForOffset(finalFirstMatch);
                    int viewBoundLines = windowTxt.getLayout().getLineForVertical(scroll.getHeight()) / 3;
                    firstMatchLine = firstMatchLine - viewBoundLines < 0 ? viewBoundLines : firstMatchLine;
                    scroll.scrollTo(0, windowTxt.getLayout().getLineTop(firstMatchLine - viewBoundLines));
                });
            });
        }
    }

    /**
     * Dims the activity behind the popup by 0.3, by setting FLAG_DIM_BEHIND on the popup's root
     * view and updating it through the WindowManager. The root view only has window layout params
     * once it is attached, which is why this is called after showAtLocation.
     */
    public static void dimBehind(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        Context context = popupWindow.getContentView().getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        windowManager.updateViewLayout(container, p);
    }

    /**
     * Returns the view's bounds on screen: a 400x600 view at screen position (0, 120) gives left
     * 0, top 120, right 400 and bottom 720. A null view, or a NullPointerException while reading
     * its location, gives null.
     */
    private Rect locateView(View v) {
        int loc_int[] = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        }catch(NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Maps the four buttons to cur_mode values. Any other view gives 0, the question-only mode.
     */
    private int getBtnNr(View v) {
        int id = v.getId();
        if (id == R.id.aBtn) {
            return 1;
        }
        if (id == R.id.verseBtn) {
            return 2;
        }
        if (id == R.id.commentBtn) {
            return 3;
        }
        if (id == R.id.prayerBtn) {
            return 4;
        }
        return 0;
    }

    /**
     * Deselects only the three panel buttons; the answer button and the arrows are left as they
     * are.
     */
    private void clearHighlight() {
        verseButton.setSelected(false);
        commentButton.setSelected(false);
        prayerButton.setSelected(false);
    }

    private boolean isValidScriptureReference(String ref) {
        String bookTitle;
        switch (ContentManager.current_language) {
            case TIBETAN:
                bookTitle = ContentManager.chapters_bo.get(dropVerse(ref));
                break;
            case CHINESE:
                bookTitle = ContentManager.chapters_zh.get(fixZhReference(ref));
                break;
            default:
                bookTitle = ContentManager.chapters_en.get(dropVerse(ref));
                break;
        }
        return (bookTitle != null);
    }

    /**
     * Shows a loading dialog with a transparent background and no dimming, then runs openChapter
     * on a new thread so the UI stays responsive. That thread dismisses the dialog once
     * openChapter returns, whether a chapter was found or not. The reference goes through
     * fromNepaliNumbers first.
     */
    private void asyncOpenChapter(String ref) {
        AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.dialog_loading).create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
        new Thread(() -> {
            openChapter(MethodsManager.fromNepaliNumbers(ref));
            dialog.dismiss();
        }).start();
    }

    /**
     * Fills the extra panel for modes 2 to 4. Modes 0 and 1 only restyle the header and text
     * fields.
     */
    private void setExtras() {
        switch (ContentManager.cur_mode) {
            case 2:
                extraHeader.setText(MethodsManager.changeTibetanNumberFormatting(String.format(ContentManager.getUiStringNoFormatting(UiStringNames.BIBLE_VERSE_TO_QUESTION_N), ContentManager.current_number+1)));
                extraImg.setImageResource(R.drawable.bible_verse_big_green);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Verse mode: references are found in the raw text, sorted against it, and the
                // text is split at them into passages, which are then paired with the references
                // by index.
                String original = ContentManager.getContentByMode(ContentManager.current_number, ContentManager.cur_mode);
                List<String> refs = MethodsManager.findScriptureReferences(original);
                refs = MethodsManager.sortReferences(original, refs);
                List<String> verseList = MethodsManager.splitByReference(original, refs);
                // The loop runs over the shorter list so that refs.get(i) and verseList.get(i)
                // stay in range. For example, 3 references and 2 passages give 2 entries.
                int loops = verseList.size();
                if (refs.size() < loops) loops = refs.size();
                for (int i = 0; i<loops; i++) {
                    String ref = refs.get(i);
                    // Each link captures its own ref, so tapping it opens that entry's chapter.
                    ClickableSpan textClick = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            asyncOpenChapter(ref);
                        }
                    };
                    // Each entry is the reference line in dark green, then its passage, then a
                    // smaller read-in-context link. Entries after the first are separated by a
                    // blank line.
                    if (i > 0) {builder.append("\n").append("\n");}
                    int first = builder.length();
                    builder.append(MethodsManager.changeTibetanNumberFormatting(ref)).append("\n");
                    builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.darkGreen)), first, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(verseList.get(i)).append("\n");
                    first = builder.length();
                    builder.append(ContentManager.getUiString(UiStringNames.READ_IN_CONTEXT));
                    builder.setSpan(new RelativeSizeSpan(0.8f), first, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(textClick, first, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                extraTxt.setText(builder);
                // LinkMovementMethod is what makes the ClickableSpans respond to taps.
                extraTxt.setMovementMethod(LinkMovementMethod.getInstance());

                verseButton.setSelected(true);
                break;
            case 3:
                extraHeader.setText(MethodsManager.changeTibetanNumberFormatting(String.format(ContentManager.getUiStringNoFormatting(UiStringNames.COMMENT_TO_QUESTION_N), ContentManager.current_number+1)));
                extraImg.setImageResource(R.drawable.comment_big_green);
                SpannableString spannableString = MethodsManager.changeTibetanNumberFormatting(ContentManager.getContentByMode(ContentManager.current_number, ContentManager.cur_mode));

                // Comment mode: references are linked where they stand. indexOf finds only the
                // first occurrence, and the getSpans check skips a range that already overlaps a
                // link, so a reference listed twice is linked only once.
                List<String> references = MethodsManager.findScriptureReferences(spannableString.toString());
                for (String ref : references) {
                    ClickableSpan textClick = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            asyncOpenChapter(ref);
                        }
                    };
                    int start = spannableString.toString().indexOf(ref);
                    int end = start + ref.length();
                    if (spannableString.getSpans(start, end, ClickableSpan.class).length == 0) {
                        spannableString.setSpan(textClick, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                extraTxt.setText(spannableString);
                extraTxt.setMovementMethod(LinkMovementMethod.getInstance());
                extraTxt.setTextColor(resources.getColor(R.color.textGreen));

                commentButton.setSelected(true);
                break;
            case 4:
                extraHeader.setText(MethodsManager.changeTibetanNumberFormatting(String.format(ContentManager.getUiStringNoFormatting(UiStringNames.PRAYER_TO_QUESTION_N), ContentManager.current_number+1)));
                extraImg.setImageResource(R.drawable.prayer_big_green);
                // Prayer text is shown as returned, without any link handling.
                extraTxt.setText(ContentManager.getContentByMode(ContentManager.current_number, ContentManager.cur_mode));
                extraTxt.setTextColor(resources.getColor(R.color.textGreen));

                prayerButton.setSelected(true);
                break;
        }
        // The typeface and size are applied in every mode, including 0 and 1, where the panel is
        // hidden.
        extraHeader.setTypeface(ContentManager.typeface);
        extraHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
        extraTxt.setTypeface(ContentManager.typeface);
        extraTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.HEADER_FONT_SIZE));
    }

    /**
     * Modes 2 to 4 show the extra panel, scrolled to the top, in place of the main panel, and
     * deselect the left arrow, which then closes the panel. Modes 0 and 1 show the main panel from
     * the top and clear the panel buttons.
     */
    private void setExtraVisibility() {
        if (ContentManager.cur_mode > 1) {
            includeExtra.setScrollY(0);
            includeMain.setVisibility(View.INVISIBLE);
            includeExtra.setVisibility(View.VISIBLE);
            arrowLeft.setSelected(false);
        } else {
            includeMain.setScrollY(0);
            includeExtra.setVisibility(View.INVISIBLE);
            includeMain.setVisibility(View.VISIBLE);
            clearHighlight();
        }
    }

    /**
     * Only forwards to ActivityHelper's handling.
     */
    @Override
    protected void onPlayBtnClick() {
        super.onPlayBtnClick();
    }
}
