/*
 * Inflates a row of four language buttons (Tibetan, Chinese, English, Nepali) and marks one of
 * them selected to match the app-wide language. Each highlight method clears the other buttons,
 * writes the choice into the static ContentManager.current_language, stores its tag under
 * "current_language" in ContentManager.sharedPreferences, and then calls
 * ContentManager.prioritizeCurrentLanguage, so one call both updates the view and changes the
 * shared language state. When built from XML, the two-argument constructor colors the buttons and
 * selects the button for the language already current.
 */
package org.selnetix.android.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.selnetix.android.catechism.R;
import org.selnetix.android.common.api.model.Language;
import org.selnetix.android.managers.ContentManager;

/**
 * Panel with options for different languages
 */
public class LanguageSelector extends ConstraintLayout {
    private ImageButton boBtn;
    private ImageButton zhBtn;
    private ImageButton enBtn;
    private ImageButton neBtn;

    /**
     * Must run before setBackgroundColor or any highlight method, since both dereference the
     * button fields set here.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.language_selector, this, true);
        boBtn = view.findViewById(R.id.boBtn);
        zhBtn = view.findViewById(R.id.zhBtn);
        enBtn = view.findViewById(R.id.enBtn);
        neBtn = view.findViewById(R.id.neBtn);
    }

    public LanguageSelector(Context context) {
        super(context);
        init();
    }

    public LanguageSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Attributes, 0, 0);
        try {
            // The frameColor attribute falls back to the green resource; the color reaches the
            // buttons through the setBackgroundColor override below.
            setBackgroundColor(a.getColor(R.styleable.Attributes_frameColor, getResources().getColor(R.color.green)));
            // Requires ContentManager.current_language to be non-null, or the enum switch throws
            // NullPointerException. DZONGKHA has no case and no button, so it leaves every button
            // unselected. The other cases run the full highlight, which also rewrites the stored
            // preference and re-prioritizes content each time this view is inflated.
            switch (ContentManager.current_language) {
                case TIBETAN:
                    highlightTibetan();
                    break;
                case CHINESE:
                    highlightChinese();
                    break;
                case ENGLISH:
                    highlightEnglish();
                    break;
                case NEPALI:
                    highlightNepali();
                    break;
            }
        } finally {
            a.recycle();
        }
    }

    public LanguageSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LanguageSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Does not call super, so the layout's own background is untouched; each button gets its own
     * ColorDrawable of the given color.
     */
    @Override
    public void setBackgroundColor(int color) {
        boBtn.setBackground(new ColorDrawable(color));
        zhBtn.setBackground(new ColorDrawable(color));
        enBtn.setBackground(new ColorDrawable(color));
        neBtn.setBackground(new ColorDrawable(color));
    }

    private void removeHighlights() {
        boBtn.setSelected(false);
        zhBtn.setSelected(false);
        enBtn.setSelected(false);
        neBtn.setSelected(false);
    }

    protected void highlightTibetan() {
        removeHighlights();
        boBtn.setSelected(true);
        ContentManager.current_language = Language.TIBETAN;
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        ContentManager.sharedPreferences.edit().putString("current_language", Language.TIBETAN.getTag()).apply();
        ContentManager.prioritizeCurrentLanguage();
    }

    protected void highlightChinese() {
        removeHighlights();
        zhBtn.setSelected(true);
        ContentManager.current_language = Language.CHINESE;
        ContentManager.sharedPreferences.edit().putString("current_language", Language.CHINESE.getTag()).apply();
        ContentManager.prioritizeCurrentLanguage();
    }

    protected void highlightEnglish() {
        removeHighlights();
        enBtn.setSelected(true);
        ContentManager.current_language = Language.ENGLISH;
        ContentManager.sharedPreferences.edit().putString("current_language", Language.ENGLISH.getTag()).apply();
        ContentManager.prioritizeCurrentLanguage();
    }

    protected void highlightNepali() {
        removeHighlights();
        neBtn.setSelected(true);
        ContentManager.current_language = Language.NEPALI;
        ContentManager.sharedPreferences.edit().putString("current_language", Language.NEPALI.getTag()).apply();
        ContentManager.prioritizeCurrentLanguage();
    }

    /**
     * INVISIBLE keeps the panel's space in the layout, unlike GONE.
     */
    protected void hide() {
        setVisibility(INVISIBLE);
    }

    protected void show() {
        setVisibility(VISIBLE);
    }
}
