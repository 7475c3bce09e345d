// Stand-in for the OneSignal push SDK: keeps the settings it is started with and registers with no push service.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    private static Builder settings;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            settings = this;
            Log.i("OneSignal", "stand-in: no push service here");
        }
    }
}
