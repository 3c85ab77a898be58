package org.selnetix.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.selnetix.android.catechism.R;

/**
 * Top bar holding the back arrow, the header text and the right arrow
 */
public class TopBar extends ConstraintLayout {

    /**
     * Inflates into this view (attachToRoot true), so arrowLeft, headerTxt and arrowRight are
     * children of the bar.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.top_bar, this, true);
    }

    public TopBar(Context context) {
        super(context);
        init();
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
