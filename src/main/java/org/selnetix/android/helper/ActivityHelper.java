/*
 * Base activity for fullscreen screens whose subclass rebuilds the content in prepare(). prepare()
 * runs on create, on every resume and after each language button. Language handlers highlight the
 * chosen language in the layout frame before rebuilding. Navigation handlers pass the clicked
 * view's context to MethodsManager, and finishing always fades out.
 */
package org.selnetix.android.helper;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import org.selnetix.android.catechism.R;
import org.selnetix.android.components.LayoutFrame;
import org.selnetix.android.managers.MethodsManager;

public abstract class ActivityHelper extends AppCompatActivity implements LanguageChanger {

    /**
     * Null until onCreate looks it up after the first prepare(). The language handlers and
     * onPlayBtnClick depend on it.
     */
    LayoutFrame layoutFrame;

    //Class Abstract Methods
    protected abstract void prepare();

    @Override
    public void onBackPressed() {
        // Back goes through finish(), so it gets the same fade as any other exit.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finishing so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch prepare() therefore runs twice: once from onCreate and once here.
        prepare();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prepare();
        // This lookup runs after prepare(), and nothing in this class sets a content view. The
        // layout holding R.id.layoutFrame must already be in place by then.
        layoutFrame = findViewById(R.id.layoutFrame);

    }

    //## Begin menu ###############################################

    @Override
    public void switchToTibetan(View v) {
        // Same pattern in all four handlers: mark the language in the frame, then rerun prepare()
        // to rebuild the screen.
        layoutFrame.highlightTibetan();
        prepare();
    }

    @Override
    public void switchToChinese(View v) {
        layoutFrame.highlightChinese();
        prepare();
    }

    @Override
    public void switchToEnglish(View v) {
        layoutFrame.highlightEnglish();
        prepare();
    }

    @Override
    public void switchToNepali(View v) {
        layoutFrame.highlightNepali();
        prepare();
    }

    //Custom Methods Hereafter
    protected void onPlayBtnClick() {
        layoutFrame.onPlayBtnClick();
    }

    protected void showPlayBtn() {
        ImageButton play_btn = findViewById(R.id.playBtn);
        play_btn.setVisibility(View.VISIBLE);
    }

    protected void hidePlayBtn() {
        ImageButton play_btn = findViewById(R.id.playBtn);
        // INVISIBLE keeps the button's space, so the surrounding layout does not shift.
        play_btn.setVisibility(View.INVISIBLE);
    }

    /**
     * These public methods take a View, matching the signature that layout onClick attributes
     * call.
     */
    public void arrowLeftClick(View v) {
        openMenu(v);
    }

    public void openMenu(View v) {
        MethodsManager.openMenu(v.getContext());
    }

    public void openIntro(View v) {
        MethodsManager.openIntro(v.getContext());
    }

    public void openContent(View v) {
        MethodsManager.openContent(v.getContext());
    }

    public void openQuestions(View v) {
        MethodsManager.openQuestions(v.getContext());
    }

    public void openStudy(View v) {
        MethodsManager.openStudy(v.getContext());
    }

    public void openProgress(View v) {
        MethodsManager.openProgress(v.getContext());
    }
    //End of Custom Methods

}
