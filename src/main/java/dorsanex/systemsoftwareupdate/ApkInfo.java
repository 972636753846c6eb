/*
 * Shows the details of one package and lets the user open it or look it up in the Play Store.
 * onCreate binds the views, loads a banner and an interstitial ad, and takes the PackageInfo that
 * AppData holds. It then calls setValues, which fills the fields, wires the open and store buttons
 * and constructs an UpdateChecker, followed by Setview for the title. The UpdateCheckerResult
 * methods rewrite update_tv and enable or disable it. Both buttons show the interstitial first
 * when one is loaded and act only after it is closed.
 */
package dorsanex.systemsoftwareupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ramotion.foldingcell.FoldingCell;
import com.zalritec.updatechecker.UpdateChecker;
import com.zalritec.updatechecker.UpdateCheckerResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApkInfo extends Activity implements UpdateCheckerResult {
    public ImageView icon_iv, open_tv;
    public String packname;
    public TextView version_tv, path1, path_tv, ver, tar,
            permition_tv, appname_tv, uninstall_tv, targetsdk_tv, launch, update_tv, title;
    public PackageInfo packageInfo;
    public AdView mAdView;
    public InterstitialAd mInterstitialAd;


    /**
     * HomePage.page selects the heading text: 1, 2 and 3 each have their own title, and any other
     * value leaves the layout's own text.
     */
    private void Setview() {

        if (HomePage.page == 1)
            title.setText("Installed Apps");
        if (HomePage.page == 2)
            title.setText("System Apps");
        if (HomePage.page == 3)
            title.setText("App List");
    }


    /**
     * Each permission is followed by a comma and a newline, the last one too: {"A", "B"} yields
     * "A,\nB,\n", and an empty array yields an empty string.
     */
    private String getPermissions(String[] permissions) {
        String permi = "";
        for (String item : permissions) {
            permi += item + ",\n";
        }
        return permi;
    }

    /**
     * Called in onCreate and again after an ad from the open button closes, so a later click can
     * find a fresh ad loaded.
     */
    private void loadInterstitialAd() {
        // Request a new interstitial ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private String setDateFormat(long value) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(new Date(value));
    }

    /**
     * Needs packageInfo set and every view field bound by onCreate first; a null packageInfo fails
     * on the first line.
     */
    private void setValues() {
        Drawable drawable = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        appname_tv.setText(getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
        packname = packageInfo.packageName;

        TextView require = findViewById(R.id.require);
        require.setText(Html.fromHtml("<p><u>Required Permission" + "</u></p>"));
        Typeface typeface = Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");
        require.setTypeface(typeface);

        icon_iv.setImageDrawable(drawable);
        version_tv.setText(packageInfo.versionName);
        targetsdk_tv.setText(Integer.toString(packageInfo.applicationInfo.targetSdkVersion));
        path_tv.setText(packageInfo.applicationInfo.sourceDir);
        open_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null for a package without a launcher activity, which then has nothing to start.
                final Intent launch = getPackageManager().getLaunchIntentForPackage(packname);
                if (launch == null)
                    return;
                // A loaded ad is shown first and the app starts only when the ad is dismissed; the
                // listener is set anew on each click, replacing any previous one.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            loadInterstitialAd();
                            startActivity(launch);
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    startActivity(launch);
                }
            }
        });

        update_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // The market scheme opens the Play Store app; when no activity handles
                            // it, ActivityNotFoundException sends the same package id to the web
                            // page instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageInfo.packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageInfo.packageName)));
                            }
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageInfo.packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageInfo.packageName)));
                    }
                }
            }
        });
        // requestedPermissions is null when the package declares none, and a dash is shown
        // instead.
        String[] permission = packageInfo.requestedPermissions;
        if (permission != null) {
            permition_tv.setText(getPermissions(permission));
        } else {
            permition_tv.setText("-");
        }


        // This activity is passed as both the Context and the UpdateCheckerResult.
        new UpdateChecker(ApkInfo.this, this);
        UpdateChecker.a(2);
        UpdateChecker.b(packageInfo.versionName, packageInfo.packageName);

    }

    /**
     * For version 2.1 the underlined link reads UPDATE AVAILABLE:2.1, with no space after the
     * colon.
     */
    @Override
    public void foundUpdateAndDontShowIt(String version, String url) {
        update_tv.setText(Html.fromHtml("<p><u>UPDATE AVAILABLE:" + version + "</u></p>"));
        update_tv.setTextColor(getResources().getColor(R.color.fontcolor));
        update_tv.setEnabled(true);
    }

    /**
     * Shown the same way as foundUpdateAndDontShowIt.
     */
    @Override
    public void foundUpdateAndShowIt(String version, String url) {
        update_tv.setText(Html.fromHtml("<p><u>UPDATE AVAILABLE:" + version + "</u></p>"));
        update_tv.setTextColor(getResources().getColor(R.color.fontcolor));
        update_tv.setEnabled(true);
    }

    /**
     * Empty, so update_tv keeps the Go to Play Store text and stays clickable.
     */
    @Override
    public void returnUpToDate(String version, String url) {

    }

    /**
     * The error states turn update_tv white and disable it, so its click listener no longer fires.
     */
    @Override
    public void returnAppUnpublished() {
        update_tv.setTextColor(getResources().getColor(R.color.white));
        update_tv.setText("APP UNPUBLISHED");
        update_tv.setEnabled(false);
    }

    @Override
    public void returnMultipleApksPublished() {
        update_tv.setText("ERROR");
        update_tv.setTextColor(getResources().getColor(R.color.white));
        update_tv.setEnabled(false);
    }

    @Override
    public void returnNetworkError() {
        update_tv.setTextColor(getResources().getColor(R.color.white));
        update_tv.setText("NETWORK ERROR");
        update_tv.setEnabled(false);
    }

    @Override
    public void returnStoreError() {
        update_tv.setTextColor(getResources().getColor(R.color.white));
        update_tv.setText("STORE ERROR");
        update_tv.setEnabled(false);
    }


    /**
     * Only request code 1 is handled. On RESULT_OK, the activity held in InstallApp.install is
     * finished along with this one and HomePage starts again, while cancel and failure are only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Log.e("TAG", "onActivityResult: user accepted the (un)install");
                InstallApp.install.finish();
                startActivity(new Intent(ApkInfo.this, HomePage.class));
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("TAG", "onActivityResult: user canceled the (un)install");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.e("TAG", "onActivityResult: failed to (un)install");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The slide transition is set before super finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.apps_info);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is created and its first load requested here, before setValues wires
        // the buttons that check isLoaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_full));
        loadInterstitialAd();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-MEDIUM-58E8BC57BEDE8_0.TTF");

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title = findViewById(R.id.text);
        title.setTypeface(typeface1);
        icon_iv = findViewById(R.id.app_icon);
        appname_tv = findViewById(R.id.app_name);
        version_tv = findViewById(R.id.version);

        ver = findViewById(R.id.ver);
        ver.setTypeface(typeface);
        tar = findViewById(R.id.tar);
        tar.setTypeface(typeface);
        path1 = findViewById(R.id.path1);
        path1.setTypeface(typeface);
        permition_tv = findViewById(R.id.permi);
        appname_tv.setTypeface(typeface);
        version_tv.setTypeface(typeface);
        permition_tv.setTypeface(typeface);
        targetsdk_tv = findViewById(R.id.target);
        path_tv = findViewById(R.id.path);
        path_tv.setTypeface(typeface);
        launch = findViewById(R.id.goapp);
        open_tv = findViewById(R.id.lauch);
        launch.setTypeface(typeface);
        update_tv = findViewById(R.id.play);
        // A failure here is only printed and packageInfo stays null, which setValues does not
        // allow.
        try {
            packageInfo = ((AppData) getApplicationContext()).getPackageInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the default text, which the update callbacks later replace.
        update_tv.setTypeface(typeface);
        update_tv.setText(Html.fromHtml("<p><u>Go to Play Store" + "</u></p>"));
        update_tv.setTextColor(getResources().getColor(R.color.fontcolor));

        uninstall_tv = findViewById(R.id.uninstall_tv);
        // toggle(false) flips the cell between folded and unfolded; anything it throws is printed
        // and ignored.
        FoldingCell foldingCell = findViewById(R.id.folding_cell);
        foldingCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    foldingCell.toggle(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs last, once every view has been found and packageInfo has been read.
        setValues();
        Setview();
    }

    /**
     * The banner follows the activity's pause, resume and destroy.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAdView != null)
            mAdView.resume();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
