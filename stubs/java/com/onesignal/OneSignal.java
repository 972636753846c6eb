// Stand-in for the push service's entry point (not served by any registry).
// No push service here: the builder only keeps the values. Short names as the app calls them.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public enum OSInFocusDisplayOption { Notification }

    public static Builder o(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        public Context context;
        public OSInFocusDisplayOption displayOption;
        public boolean flag;
        public boolean done;

        Builder(Context context) {
            this.context = context;
        }

        public Builder a(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder a(boolean value) {
            flag = value;
            return this;
        }

        // Ends the setup.
        public void a() {
            done = true;
        }
    }
}
