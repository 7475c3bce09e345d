// Stand-in for the unserved Fetch download library: shows download state outside the app.
package com.tonyodev.fetch2;

public interface FetchNotificationManager {
    /** Called on the main thread after each event with the download's new state. */
    void postDownloadUpdate(Download download);
}
