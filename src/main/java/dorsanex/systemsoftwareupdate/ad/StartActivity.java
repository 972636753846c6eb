/*
 * Runs the start screen. onCreate restores and wires the privacy-policy checkbox, computes a
 * signing-certificate hash and, when a network is connected, starts DownloadFileFromURL. That task
 * posts the app's package name to an ad server on a worker thread and parses the returned app_list
 * JSON into adServiceIcon. Back on the main thread it binds that list to a grid whose taps open
 * the chosen app's store page. goNext moves on to HomePage, and the remaining methods check
 * connectivity and request storage permission.
 */
package dorsanex.systemsoftwareupdate.ad;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;

import dorsanex.systemsoftwareupdate.HomePage;
import dorsanex.systemsoftwareupdate.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    /**
     * onRequestPermissionsResult reacts only to this code.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;
    public static final String TAG = StartActivity.class.getSimpleName();
    public boolean isOnActivityResult = false;

    public ImageView banner;
    public Context con;
    /**
     * Filled on the worker thread by getAdData and read on the main thread in onPostExecute;
     * AsyncTask runs onPostExecute only after doInBackground returns, so the two never overlap.
     */
    public ArrayList<AdData_Icon> adServiceIcon = new ArrayList<AdData_Icon>();

    /**
     * Stays empty if getHashkey fails.
     */
    public String hashkey = "";
    public CheckBox policyCheckBox;
    public GridView grid;
    public Handler mHandler;


    public InterstitialAd interstitialAd;
    public LinearLayout nativeAdView2;
    public LinearLayout exitAdContainar;
    public NativeAd nativeAd5;
    public boolean backPressed = false;
    public boolean doubleBackToExitPressedOnce = false;

    // Base64-encoded MD5 digest of the app's signing certificate
    private String getHashkey() {

        // Each signature overwrites key, so with several signatures only the last one's digest is
        // returned; with none, the result is empty.
        String key = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    this.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                // Base64.DEFAULT appends a line break; trim() below removes it. A 16-byte MD5
                // digest encodes to 24 characters.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }

        } catch (Exception e) {
            // Any failure, such as a missing package or MD5 provider, yields an empty key.
            e.printStackTrace();
            return "";
        }
        return key.trim();
    }

    public LayoutInflater inflater;
    public DisplayMetrics displaymetrics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        final String PREFS_NAME = "private preference";
        final String PREF_KEYNAME = "CheckboxData";
        policyCheckBox = (CheckBox) findViewById(R.id.chp);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Once the policy has been opened, the checkbox is shown checked and disabled, so its
        // click listener no longer runs.
        boolean policyOpened = settings.getBoolean(PREF_KEYNAME, false);
        if (policyOpened) {
            policyCheckBox.setChecked(true);
            policyCheckBox.setEnabled(false);
        }
        policyCheckBox.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        policyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy in a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy.html"));
                startActivity(browserIntent);
                // The box is forced to checked even if the click had just toggled it off. The flag
                // is stored with commit, which writes synchronously, so the next onCreate sees it.
                policyCheckBox.setChecked(true);
                policyCheckBox.setClickable(false);
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_KEYNAME,true).commit();

            }
        });
        banner = (ImageView) findViewById(R.id.banner);
        con = this;
        hashkey = getHashkey();

        loadInterstitialAd();

        displaymetrics = new DisplayMetrics();
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fills displaymetrics with the default display's size and density.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        // Without a connection the download task never starts, and the no-internet view is shown
        // instead.
        if (isOnline()) {
            // The argument is ignored; doInBackground only uses isOnline and getAdData.
            new DownloadFileFromURL().execute("");
        } else {
            findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
        }

    }

    public void getAdData() {
        // Performs blocking network I/O, so it must run off the main thread; here it runs from
        // doInBackground. Any exception ends it with adServiceIcon holding only the entries added
        // so far.
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost;
        try {

            httppost = new HttpPost("http://adserver.example/list/main.php");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

            // The only form field sent is pid, carrying this app's package name.
            nameValuePairs.add(new BasicNameValuePair("pid", getPackageName()));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Execute HTTP Post Request

            String json = null;
            HttpResponse response = null;
            try {
                // On an IOException, response stays null, so response.getEntity() below throws a
                // NullPointerException; the outer catch handles it and the list is left unchanged.
                response = httpclient.execute(httppost);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {

                HttpEntity entity = response.getEntity();
                json = EntityUtils.toString(entity);
                Log.w("msg", json);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                JSONObject jObj = null;
                try {
                    // If the body is not a JSON object, jObj stays null and the next line throws a
                    // NullPointerException, which the outer catch also handles.
                    jObj = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Expects an object whose app_list array holds items with app_name, package_name
                // and infinity_icon. A missing key throws JSONException and stops the loop: with
                // three items whose second lacks package_name, only the first is kept.
                JSONArray jArr = jObj.getJSONArray("app_list");

                for (int i = 0; i < jArr.length(); i++) {

                    JSONObject jb = jArr.getJSONObject(i);

                    String name = jb.getString("app_name");
                    String packagename = jb.getString("package_name");
                    String infinity_icon = jb.getString("infinity_icon");

                    AdData_Icon adIcon = new AdData_Icon();
                    adIcon.setApp_name(name);
                    adIcon.setPackage_name(packagename);
                    adIcon.setApp_icon(infinity_icon);

                    // Goes into this activity's own list, not the static AdData_Icon.arrAdData.
                    adServiceIcon.add(adIcon);


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private Uri getImageUri() {


        // Points at pic.jpg in the external storage root; the file need not exist for the Uri to
        // be built.
        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "pic.jpg");
        return Uri.fromFile(root);
    }

    private void loadInterstitialAd() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {

            // Rechecks the permission itself rather than reading grantResults. When it is still
            // missing, it asks again with the same code, so this callback runs again after that
            // answer.
            boolean granted = (ContextCompat.checkSelfPermission(this
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!granted) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }
        }

    }

    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};

        // Reads the DATA column of the first row; getColumnIndexOrThrow throws
        // IllegalArgumentException if the query result lacks that column.
        Cursor cursor = managedQuery(uri, projection, null, null, null);

        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    public boolean checkPermission(int REQ_PER) {
        {
            // Returns true only when the permission is already held. Both other branches make the
            // same request and return false; the answer arrives later in
            // onRequestPermissionsResult under REQ_PER.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.e(TAG, "shouldShowRequestPermissionRationale");
                ActivityCompat.requestPermissions(StartActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_PER);
                return false;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_PER);
                return false;
            }
        }
    }

    /**
     * Its single View parameter is the signature an XML android:onClick handler needs.
     */
    public void goNext(View v) {
        startActivity(new Intent(StartActivity.this, HomePage.class));
        // Finishing removes the start screen, so pressing back in HomePage does not return here.
        this.finish();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public boolean checkDoubleClickWhenExit() {
        return false;
    }

    public final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the double-back flag whenever the runnable is run.
            doubleBackToExitPressedOnce = false;
        }
    };

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread; as an inner
     * class, the task keeps a reference to the activity.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        public DownloadFileFromURL() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... f_url) {
            // Checks connectivity again, since it may have changed since onCreate.
            if (isOnline()) {
                getAdData();
            }
            return null;

        }

        @Override
        public void onPostExecute(String file_url) {
            Log.d("adServiceIcon", "adServiceIcon" + adServiceIcon.size());
            // With no entries the grid gets no adapter, so it shows nothing.
            if (adServiceIcon.size() > 0) {
                Log.d("adServiceIcon", "adServiceIcon" + adServiceIcon.size());

                adAdapter adp = new adAdapter(StartActivity.this, adServiceIcon);
                grid = (GridView) findViewById(R.id.adGrid);

                grid.setAdapter(adp);
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (adServiceIcon.size() > 0) {

                            // Open the Play Store app, falling back to the web store
                            try {
                                // The store Uri is the fixed details prefix plus the tapped
                                // entry's package name, looked up by the same position in
                                // adServiceIcon.
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + adServiceIcon.get(position).getPackage_name())));

                            } catch (ActivityNotFoundException anfe) {

                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + adServiceIcon.get(position).getPackage_name())));
                            }

                        }

                    }
                });

            }

        }

    }

}
