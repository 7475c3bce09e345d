/*
 * Holds the API endpoints, a fixed token string, and a native method backed by native-lib, which
 * loads when the class initializes.
 */
package com.cyrozo;

public class ServiceHelper {

    /**
     * System.getProperty returns the given default whenever the property is unset, so both URLs
     * can be overridden without code changes.
     */
    public static final String APIURL = System.getProperty("galvevel.api.url", "https://videoapp.example/api/applications/");
    public static final String UPLOADVIDEO = System.getProperty("galvevel.upload.url", "https://videoapp.example/api/applications/contents/create");

    public static String getLansToken(){
        return "QzNkM09ZMjl0THFpcnVuWnBaR1Z2TG5OMFlYUjFjeTVtYjNJdWQyaGhkSE5oY0hBPUxvUEo3Sw==";
    }

    static {
        System.loadLibrary("native-lib");
    }

    public static native String show();
}
