package com.galvevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * Robolectric runs this in place of ApplicationClass (its "Test" name): an app installed on a device
 * is signed, and FacebookAdUtils reads the signatures, but Robolectric installs it without any.
 */
public class TestApplicationClass extends ApplicationClass {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[]{new Signature("00")};
        super.onCreate();
    }
}
