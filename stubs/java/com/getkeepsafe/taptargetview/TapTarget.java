// Stand-in for TapTargetView's TapTarget (served only for AndroidX): the view to point at, its texts and colours.
package com.getkeepsafe.taptargetview;

import android.view.View;

public class TapTarget {
    final View view;
    final CharSequence title;
    final CharSequence description;
    int outerCircleColorRes = android.R.color.black;
    int targetCircleColorRes = android.R.color.white;
    boolean transparentTarget;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    /** A colour resource id. */
    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColorRes = colorRes;
        return this;
    }

    /** A colour resource id. */
    public TapTarget targetCircleColor(int colorRes) {
        targetCircleColorRes = colorRes;
        return this;
    }

    public TapTarget transparentTarget(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }
}
