/*
 * Inflates the shared frame layout and wires together its top bar, bottom bar, language selector
 * and play button. The frame takes over the bottom bar's globe button, so each tap toggles the
 * globe's selected state and shows or hides the selector to match. The public highlight methods
 * forward a language choice to the selector, which updates and stores the app-wide language, then
 * hide the selector and clear the globe so the two stay in step. The play button only toggles its
 * own selected state here.
 */
package org.selnetix.android.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.selnetix.android.catechism.R;

/**
 * Composite component combining the top bar, bottom bar,
 * language selector and play button
 */
public class LayoutFrame extends ConstraintLayout {
    TopBar topBar;
    BottomBar bottomBar;
    LanguageSelector languageSelector;
    ImageButton playBtn;

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_frame, this, true);
        topBar = view.findViewById(R.id.topBar);
        bottomBar = view.findViewById(R.id.bottomBar);
        // Must follow the bottomBar lookup, since it reaches into that child's globe button.
        bottomBar.globeBtn.setOnClickListener(clicked -> onGlobeBtnClick());
        languageSelector = view.findViewById(R.id.languageSelector);
        playBtn = view.findViewById(R.id.playBtn);
        playBtn.setOnClickListener(clicked -> onPlayBtnClick());
    }

    public LayoutFrame(Context context) {
        super(context);
        init();
    }

    /**
     * Only this constructor reads the R.styleable.Attributes values. The top bar shows unless
     * showTopBar is false; the play button and highlights default to off.
     */
    public LayoutFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Attributes, 0, 0);
        try {
            // One color is applied to all three bars; LanguageSelector's override puts it on its
            // buttons rather than its own background.
            int color = a.getColor(R.styleable.Attributes_frameColor, getResources().getColor(R.color.green));
            topBar.setBackgroundColor(color);
            bottomBar.setBackgroundColor(color);
            languageSelector.setBackgroundColor(color);
            // GONE removes the top bar from layout entirely, so it takes no space.
            if (!a.getBoolean(R.styleable.Attributes_showTopBar, true)) {
                topBar.setVisibility(GONE);
            }
            if (a.getBoolean(R.styleable.Attributes_showPlayBtn, false)) {
                playBtn.setVisibility(VISIBLE);
            }
            // These flags are independent; each one set selects its bottom-bar button and removes
            // that button's click action.
            if (a.getBoolean(R.styleable.Attributes_highlightHome, false)) {
                bottomBar.highlightHome();
            }
            if (a.getBoolean(R.styleable.Attributes_highlightToc, false)) {
                bottomBar.highlightToc();
            }
            if (a.getBoolean(R.styleable.Attributes_highlightInfo, false)) {
                bottomBar.highlightInfo();
            }
            if (a.getBoolean(R.styleable.Attributes_highlightSearch, false)) {
                bottomBar.highlightSearch();
            }
        } finally {
            a.recycle();
        }
    }

    public LayoutFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LayoutFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Example: with the globe unselected, a tap selects it and shows the selector; a second tap
     * deselects it and hides the selector.
     */
    private void onGlobeBtnClick() {
        bottomBar.globeBtn.setSelected(!bottomBar.globeBtn.isSelected());
        if (bottomBar.globeBtn.isSelected()) {
            languageSelector.show();
        } else {
            languageSelector.hide();
        }
    }

    public void onPlayBtnClick() {
        playBtn.setSelected(!playBtn.isSelected());
    }

    public void showPlayBtn() {
        playBtn.setVisibility(VISIBLE);
    }

    public void hidePlayBtn() {
        playBtn.setVisibility(INVISIBLE);
    }

    /**
     * Order matters: after hiding, the globe is cleared so the next globe tap selects it and shows
     * the selector. Left selected, that tap would deselect the globe and hide an already hidden
     * panel, so the user would need a second tap.
     */
    public void highlightTibetan() {
        languageSelector.highlightTibetan();
        languageSelector.hide();
        bottomBar.deselectGlobeBtn();
    }

    public void highlightChinese() {
        languageSelector.highlightChinese();
        languageSelector.hide();
        bottomBar.deselectGlobeBtn();
    }

    public void highlightEnglish() {
        languageSelector.highlightEnglish();
        languageSelector.hide();
        bottomBar.deselectGlobeBtn();
    }

    public void highlightNepali() {
        languageSelector.highlightNepali();
        languageSelector.hide();
        bottomBar.deselectGlobeBtn();
    }
}
