// Stand-in for Audience Network's AdSettings: keeps the settings the app makes; nothing here reads them.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    public enum MultiprocessSupportMode { MULTIPROCESS_SUPPORT_MODE_AUTO, MULTIPROCESS_SUPPORT_MODE_ON, MULTIPROCESS_SUPPORT_MODE_OFF }

    public enum IntegrationErrorMode { INTEGRATION_ERROR_CRASH_DEBUG_MODE, INTEGRATION_ERROR_CALLBACK_MODE }

    private static final Set<String> testDevices = new HashSet<>();
    private static MultiprocessSupportMode multiprocessSupportMode = MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_AUTO;
    private static IntegrationErrorMode integrationErrorMode = IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE;

    public static void setMultiprocessSupportMode(MultiprocessSupportMode mode) {
        multiprocessSupportMode = mode;
    }

    /**
     * Audience Network serves test ads to a listed device, but here the hash is only stored.
     */
    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }
}
