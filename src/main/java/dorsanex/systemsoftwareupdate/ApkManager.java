/*
 * Hosts a ViewPager whose pages come from FakeAdapter, with a BubbleTab that shows the pages and
 * switches between them. onCreate creates the interstitial and requests an ad before it wires the
 * back arrow. The arrow shows the ad when one is loaded and finishes the activity once the ad
 * closes, or finishes at once otherwise.
 */
package dorsanex.systemsoftwareupdate;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.bubbletab.BubbleTab;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dorsanex.systemsoftwareupdate.Extra.FakeAdapter;

public class ApkManager extends AppCompatActivity {

    public BubbleTab bubbleTab;
    public ViewPager viewPager;
    public InterstitialAd mInterstitialAd;

    /**
     * Requested once in onCreate; nothing here loads another ad after one is shown.
     */
    private void loadInterstitialAd() {
        // Request a new interstitial ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_page);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_full));
        loadInterstitialAd();

        bubbleTab = (BubbleTab) findViewById(R.id.bubbleTab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TextView tv = findViewById(R.id.text);
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-MEDIUM-58E8BC57BEDE8_0.TTF");
        tv.setTypeface(typeface1);
        ImageView iv = findViewById(R.id.back);
        // The ad listener is set on each tap, so finish runs only after the ad is dismissed.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    finish();
                }
            }
        });
        // FakeAdapter builds the pages through the support FragmentManager.
        viewPager.setAdapter(new FakeAdapter(getSupportFragmentManager()));
        bubbleTab.setupWithViewPager(viewPager);
    }

    /**
     * These overrides only forward to super.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
