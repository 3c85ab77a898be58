/*
 * Inflates the navigation bar layout into itself and wires the home, contents, info and search
 * buttons to the matching MethodsManager calls, each given this view's context. The highlight
 * methods let a screen mark its own button as selected and drop that button's click action, so
 * tapping it does not reopen the current screen. The globe button gets no listener here; it is
 * left protected so LayoutFrame, in the same package, can attach its own handler and clear its
 * selection through deselectGlobeBtn.
 */
package org.selnetix.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.selnetix.android.catechism.R;
import org.selnetix.android.managers.MethodsManager;

/**
 * Bottom navigation bar containing the main navigation buttons
 */
public class BottomBar extends ConstraintLayout {
    private ImageButton homeBtn;
    private ImageButton tocBtn;
    private ImageButton infoBtn;
    protected ImageButton globeBtn;
    private ImageButton lookingGlassBtn;

    /**
     * Every constructor calls this right after super, so the button fields are set before any
     * highlight method dereferences them.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the bar becomes this view's child and the call returns this view,
        // so the lookups below search the inflated bar.
        View view = inflater.inflate(R.layout.navigation_bar, this, true);
        homeBtn = view.findViewById(R.id.homeBtn);
        tocBtn = view.findViewById(R.id.tocBtn);
        infoBtn = view.findViewById(R.id.infoBtn);
        globeBtn = view.findViewById(R.id.globeBtn);
        lookingGlassBtn = view.findViewById(R.id.lookingGlassBtn);
        homeBtn.setOnClickListener(clicked -> openHome());
        tocBtn.setOnClickListener(clicked -> openToc());
        infoBtn.setOnClickListener(clicked -> openInfo());
        lookingGlassBtn.setOnClickListener(clicked -> openSearch());
    }

    public BottomBar(Context context) {
        super(context);
        init();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Clearing the listener leaves the button pressable but with no action; nothing here restores
     * it, so the highlight lasts for this view's life.
     */
    public void highlightHome() {
        homeBtn.setSelected(true);
        homeBtn.setOnClickListener(null);
    }

    public void highlightToc() {
        tocBtn.setSelected(true);
        tocBtn.setOnClickListener(null);
    }

    public void highlightInfo() {
        infoBtn.setSelected(true);
        infoBtn.setOnClickListener(null);
    }

    public void highlightSearch() {
        lookingGlassBtn.setSelected(true);
        lookingGlassBtn.setOnClickListener(null);
    }

    private void openHome() {
        MethodsManager.openMenu(getContext());
    }

    private void openToc() {
        MethodsManager.openContent(getContext());
    }

    private void openInfo() {
        MethodsManager.openAbout(getContext());
    }

    private void openSearch() {
        MethodsManager.openSearch(getContext());
    }

    protected void deselectGlobeBtn() {
        globeBtn.setSelected(false);
    }
}
