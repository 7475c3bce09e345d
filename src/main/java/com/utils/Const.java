/*
 * Holds app-wide constants plus some mutable static state. The state is the current position, the
 * two video-mode flags, and the tag, name and key lists and maps of extra fullscreen and landscape
 * video lists. Any screen can read or replace these fields, with no synchronization. The rest are
 * fixed ids for view types, screens, sources, sort orders, share targets and intent extras, and
 * user-facing messages.
 */
package com.utils;

import com.model.VideosModel;

import java.util.ArrayList;
import java.util.HashMap;

public class Const {

    /**
     * Plain static and not final, so whatever screen sets it last decides the value the others
     * read.
     */
    public static int CurrantPos; // current video item position
    public static int LANDSCAPE_VIDEOS = 1, IS_FULLSCREEN_VIDEOS = 0;
    // extra LOCAL list categories id tags
    public static ArrayList<String> arrFullScreenTags = new ArrayList<>();
    public static ArrayList<String> arrFullScreenNames = new ArrayList<>();
    public static ArrayList<String> arrFullScreenKeys = new ArrayList<>();
    public static ArrayList<String> arrLandscapeTags = new ArrayList<>();
    public static ArrayList<String> arrLandscapeNames = new ArrayList<>();
    public static ArrayList<String> arrLandscapeKeys = new ArrayList<>();
    /**
     * Keyed by string, each entry holding the video list for one extra fullscreen category; the
     * landscape map below works the same way.
     */
    public static HashMap<String, ArrayList<VideosModel>> arrExtraFullScreenList = new HashMap<>();
    public static HashMap<String, ArrayList<VideosModel>> arrExtraLandscapeList = new HashMap<>();

    /* view item type */
    public static final int ITEM = 0;
    public static final int LOAD_MORE = 5;
    public static final int PROMO_BANER = 3;
    public static final int ADS_INSTALL = 4;
    public static final int BANNER_IMAGES = 2;
    public static final int SMALL_BANNER_AD = 16;
    public static final int BIG_BANNER_AD = 17;
    public static final int LIST_TITLE = 14;
    /**
     * IMG_BANNER_* values reuse numbers from the view types above (IMG_BANNER_VIDEO and
     * BANNER_IMAGES are both 2), so the two groups must not be mixed in one switch.
     */
    public static final int IMG_BANNER_VIDEO = 2;
    public static final int IMG_BANNER_CATEGORY = 3;
    public static final int IMG_BANNER_TAG = 4;
    public static final int IMG_BANNER_LANG = 5;
    public static final int IMG_BANNER_URL = 6;
    public static final int IMG_BANNER_MAIL = 7;
    public static final int IMG_BANNER_APP = 8;
    public static final int FEATURE_VIDEO = 1;
    public static final int NOTIFICATION_LIST_ITEM = 15;
    public static final int FEATURE_VIDEO_TITLE = 6;

    /* Extra Identifier */
    public static final int FROM_CATEGORY_SEARCH = 12;
    public static final int FROM_LANG_SEARCH = 13;
    public static final int FROM_SEARCH_VIDEO_LIST = 10;
    public static final int FROM_FEATURE_VIDEO_LIST = 8;
    public static final int FROM_SINGLE_VIDEO_ID = 11;
    public static final int FROM_SUGG_SEARCH = 17;

    /* Home video type */
    public static final int HOME_POPLULAR_API = 0;
    public static final int HOME_NEW_TO_OLD_API = 1;
    public static final int HOME_RANDOM_API = 2;
    public static final String Popular_OrderdBy = "downloads";

    /* share there type */
    public static final int SHARE_WA = 0;
    public static final int SHARE_INSTA = 1;
    public static final int SHARE_FB = 2;
    public static final int SHARE_ALL = -1;
    public static final String SHARE_LINK = "http://bit.ly/2RoXvae";
    public static final String SHARE_MESSAGE = "Download -StatusJoy- for latest fullscreen video status.";

    /* API Calling frequency */
    public static final int CALL_DOWNLOAD_API = 0;
    public static final int CALL_VIEW_API = 0;
    public static final int CALL_LINE_API = 0;

    public static final String TAG = "InstaDp";  /* log tag */

    public static final int FRAGMENT_HOME_ID = 6;
    public static final int FRAGMENT_POPULAR_ID = 7;
    public static final int FRAGMENT_SAVED_ID = 9;

    /* extra keys and messages */
    public static final String EXTRA_SEARCHED_IMAGE_TITLE = "extra_searched_image_title";
    public static final String EXTRA_SEARCH_VALUE = "extra_search_value";
    public static final String EXTRA_VIDEO_ARRAY = "extra_vide_array";
    public static final String EXTRA_VIDEO_ID = "extra_video_id";
    public static final String EXTRA_VIDEO_MODEL = "extra_video_model";
    public static final String EXTRA_VIDEO_INDENTIFYER = "extra_video_indentifyer";
    public static final String EXTRA_IS_FROM_POPULAR = "extra_is_from_popular";
    public static final String EXTRA_IDENTIFYER = "extra_identifyer";
    public static final String EXTRA_POS = "extra_pos";
    public static final String EXTRA_PAGE = "EXTRA_PAGE";
    public static final String EXTRA_THRESHOL = "EXTRA_THRESHOL";
    public static final String NO_DATA_FOUND = "No data found";
    public static final String PLZ_TRY_AGAIN = "Something want wrong please try again later";
    public static final String INTERNET_CONNECTION_ISSUE = "No internet";
    /**
     * These ids are strings, so compare them with equals, not ==.
     */
    public static final String ALL_LANG_ID = "-10";
    public static final String OTHER_LAND_ID = "-11";

    /**
     * -11 matches none of the view type constants above, all of which are 0 or greater.
     */
    public static final int DEFAULT_ITEM_TYPE = -11;
    public final static int MOBILE_LIST_DATA_LIMIT = 24;

    public static final String BRODCAST_REFRASH_SAVED_LIST = "brodcast_refrash_saved_list";

}
