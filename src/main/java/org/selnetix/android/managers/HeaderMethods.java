/*
 * Tints the activity's header view half-transparent green as soon as this object is built. The
 * activity must already show a layout containing R.id.headerConstraint.
 */
package org.selnetix.android.managers;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.selnetix.android.catechism.R;

public class HeaderMethods {

    final Activity context;

    public HeaderMethods(Activity context) {
        this.context = context;
        ConstraintLayout headerConstraint =
                this.context.findViewById(R.id.headerConstraint);
        headerConstraint.setBackgroundResource(R.color.half_transparent_green);
    }
}
