// Stand-in for the unserved Fetch download library: what to download (url) and where to (file).
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

import java.util.Collections;

public class Request {
    final String url;
    final String file;
    int groupId;
    Extras extras = new Extras(Collections.<String, String>emptyMap());

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    /** The same url and file always give the same download id. */
    int id() {
        return 31 * url.hashCode() + file.hashCode();
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }
}
