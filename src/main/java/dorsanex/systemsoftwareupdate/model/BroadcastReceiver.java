/*
 * Android broadcast receiver that loads the default shared preferences and reads the intent's
 * action on each broadcast.
 */
package dorsanex.systemsoftwareupdate.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BroadcastReceiver extends android.content.BroadcastReceiver {
    /**
     * Android creates manifest-declared receivers through a public no-argument constructor.
     */
    public BroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Retrieve shared preferences.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);

        // This is null if the sender set no action.
        String action = intent.getAction();
    }
}
