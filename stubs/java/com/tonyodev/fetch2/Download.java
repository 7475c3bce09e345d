// Stand-in for the unserved Fetch download library: a snapshot of one download's state.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

public interface Download {
    int getId();

    String getFile();

    Status getStatus();

    /** Percent done, 0..100, or -1 while the size is unknown. */
    int getProgress();

    Extras getExtras();
}
