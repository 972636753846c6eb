package com.zalritec.updatechecker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zalritec.updatechecker.utils.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares an installed version with the one on the package's store page and reports the outcome
 * to an UpdateCheckerResult. The constructor sets the activity and result that a() and b() use.
 */
public class UpdateChecker {
    public static final String STORE_URL = "http://play.google.com/store/apps/details?id=";
    public static final String VARIES = "Varies with device";
    public static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<]*?)\\s*<");

    public static Activity activity;
    public static UpdateCheckerResult result;
    /**
     * How many checks must have found the same new version before it is reported as one to show.
     */
    public static int times = 1;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        UpdateChecker.activity = activity;
        UpdateChecker.result = result;
    }

    public static void a(int times) {
        UpdateChecker.times = times;
    }

    public static void b(String version, String packageName) {
        if (!Network.a(activity)) {
            Network.a();
            result.returnNetworkError();
            return;
        }
        new StoreTask(activity, result, version, packageName).execute();
    }

    static class StoreTask extends AsyncTask<Void, Void, String> {
        public static final String UNPUBLISHED = "";
        public Activity activity;
        public UpdateCheckerResult result;
        public String version, packageName, url;

        StoreTask(Activity activity, UpdateCheckerResult result, String version, String packageName) {
            this.activity = activity;
            this.result = result;
            this.version = version;
            this.packageName = packageName;
            url = STORE_URL + packageName;
        }

        /**
         * The store's version, UNPUBLISHED for a page that is not found, or null for no answer,
         * another failure or a page without a version.
         */
        @Override
        public String doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    return UNPUBLISHED;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    page.write(buffer, 0, n);
                }
                in.close();
                Matcher matcher = VERSION.matcher(page.toString("UTF-8"));
                return matcher.find() && !matcher.group(1).isEmpty() ? matcher.group(1) : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String storeVersion) {
            if (storeVersion == null) {
                result.returnStoreError();
            } else if (storeVersion.equals(UNPUBLISHED)) {
                result.returnAppUnpublished();
            } else if (storeVersion.equals(VARIES)) {
                result.returnMultipleApksPublished();
            } else if (storeVersion.equals(version)) {
                result.returnUpToDate(storeVersion, url);
            } else {
                // Counted per package and store version, so a newer release starts from one again.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                String key = "updatechecker_" + packageName + "_" + storeVersion;
                int found = prefs.getInt(key, 0) + 1;
                prefs.edit().putInt(key, found).apply();
                if (found >= times) {
                    result.foundUpdateAndShowIt(storeVersion, url);
                } else {
                    result.foundUpdateAndDontShowIt(storeVersion, url);
                }
            }
        }
    }
}
