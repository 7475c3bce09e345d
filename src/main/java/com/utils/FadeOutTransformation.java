/*
 * Page transformer that cancels the pager's horizontal slide and shrinks the page in place, hiding
 * pages more than halfway off.
 */
package com.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadeOutTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        // At position 0.25 the page scales to 0.75; at exactly 0.5 neither branch runs, so
        // visibility stays as it was.
        if (Math.abs(position) < 0.5) {
            page.setVisibility(View.VISIBLE);
            page.setScaleX(1 - Math.abs(position));
            page.setScaleY(1 - Math.abs(position));
        } else if (Math.abs(position) > 0.5) {
            page.setVisibility(View.GONE);
        }
    }
}
