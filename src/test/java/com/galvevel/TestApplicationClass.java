package com.galvevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.tonyodev.fetch2.Fetch;

/**
 * Robolectric runs this in place of ApplicationClass (its "Test" name), once per test as a device
 * starts a process: an installed app is signed (FacebookAdUtils reads the signatures, which
 * Robolectric leaves out), and the former process's downloads and their listeners are gone.
 */
public class TestApplicationClass extends ApplicationClass {
    private static Fetch former;

    @Override
    public void onCreate() {
        // The signatures are set before super.onCreate, so they are present when the base class
        // reads them.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[]{new Signature("00")};
        // Closing the previous test's Fetch drops its downloads and listeners before a new one is
        // made.
        if (former != null && !former.isClosed()) {
            former.close();
        }
        super.onCreate();
        // Kept so the next test's onCreate can close it.
        former = fetch;
    }
}
