// Stand-in for Audience Network's AdOptionsView: a plain View.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
