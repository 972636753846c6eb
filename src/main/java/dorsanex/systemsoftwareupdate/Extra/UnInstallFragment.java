/*
 * Shows the device's installed packages in a list and acts on a tap. onCreateView starts a banner
 * ad, looks up the views and loads every installed package with its requested permissions. It then
 * calls Setview, which filters the packages by HomePage.page into packageList2 and binds them to
 * the ListView. On page 3 a tap opens the system uninstall dialog, and onActivityResult reacts to
 * its outcome; on other pages the tapped package is stored in the AppData application object and
 * ApkInfo is opened. The banner's pause, resume and destroy follow the fragment's own lifecycle
 * calls.
 */
package dorsanex.systemsoftwareupdate.Extra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dorsanex.systemsoftwareupdate.ApkAdapter;
import dorsanex.systemsoftwareupdate.ApkInfo;
import dorsanex.systemsoftwareupdate.AppData;
import dorsanex.systemsoftwareupdate.HomePage;
import dorsanex.systemsoftwareupdate.InstallApp;
import dorsanex.systemsoftwareupdate.R;

import java.util.ArrayList;
import java.util.List;

public class UnInstallFragment extends Fragment {
    public ListView apkList;
    public List<PackageInfo> packageList;
    public PackageManager packageManager;
    public ApkAdapter adaptar;
    public PackageInfo packageInfo;
    public PercentRelativeLayout titleBar;
    public AdView mAdView;

    /**
     * Static, so it holds the activity of whichever instance last ran onCreateView;
     * onActivityResult finishes it after a successful uninstall.
     */
    public static Activity install;
    /**
     * Set by onBackPressed so Go_To_Main finishes the activity instead of opening ApkInfo; it is
     * cleared first, so a later Go_To_Main call opens ApkInfo again.
     */
    public boolean back = false;
    /**
     * Never cleared in this class: every Setview call appends to whatever the list already holds.
     */
    public List<PackageInfo> packageList2 = new ArrayList<>();
    public TextView title;
    /**
     * onActivityResult matches the literal 1, not this field, so the two must change together.
     */
    public int UNINSTALL_REQUEST_CODE = 1;

    /**
     * Fills packageList2 from packageList by HomePage.page: 1 keeps non-system packages, 2 keeps
     * system ones, and 3 keeps all and hides titleBar. Any other value adds nothing and leaves the
     * title unset.
     */
    private void Setview() {

        if (HomePage.page == 1) {
            title.setText("Installed Apps");
            for (PackageInfo pki : packageList) {
                if (!isSystemPackage(pki))
                    packageList2.add(pki);
            }
        }
        if (HomePage.page == 2) {
            title.setText("System Apps");
            for (PackageInfo pki : packageList) {
                if (isSystemPackage(pki))
                    packageList2.add(pki);
            }
        }
        if (HomePage.page == 3) {
            title.setText("App List");
            titleBar.setVisibility(View.GONE);
            for (PackageInfo pki : packageList) {
                packageList2.add(pki);
            }
        }
        // The adapter wraps packageList2 itself, so a list position is also an index into
        // packageList2.
        adaptar = new ApkAdapter(getActivity(), packageList2, packageManager);
        apkList.setAdapter(adaptar);
        apkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (HomePage.page == 3) {
                String packageNmme = packageList2.get(position).applicationInfo.packageName;
                // ACTION_UNINSTALL_PACKAGE with a package: URI asks the system installer to remove
                // that one package.
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + packageNmme));
                // Makes the installer send back a result code, which arrives in onActivityResult
                // under UNINSTALL_REQUEST_CODE.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, UNINSTALL_REQUEST_CODE);

            } else {
                ((AppData) getContext().getApplicationContext()).setPackageInfo((PackageInfo) parent.getItemAtPosition(position));
                startActivity(new Intent(getContext(), ApkInfo.class));
            }
            }

        });

    }

    private boolean isSystemPackage(PackageInfo packageInfo) {
        // Tests the FLAG_SYSTEM bit of the application flags; a nonzero AND result marks the
        // package as a system one, whatever other bits are set.
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public UnInstallFragment() {

    }

    public static Fragment newInstance() {
        return new UnInstallFragment();
    }

    /**
     * Finishes the host when reached from onBackPressed; any other call opens ApkInfo.
     */
    public void Go_To_Main() {
        if (back) {
            back = false;
            getActivity().finish();
        } else {
            startActivity(new Intent(getContext(), ApkInfo.class));
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; results for other codes are ignored after the superclass
        // call.
        switch (requestCode) {
            case 1:
                // On RESULT_OK it finishes the stored activity and the current host and starts
                // InstallApp anew, because packageList is read only in onCreateView and would
                // still list the removed package.
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("TAG", "onActivityResult: user accepted the (un)install");
                    install.finish();
                    startActivity(new Intent(getContext(), InstallApp.class));
                    getActivity().finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.e("TAG", "onActivityResult: user canceled the (un)install");
                } else if (resultCode == Activity.RESULT_FIRST_USER) {
                    Log.e("TAG", "onActivityResult: failed to (un)install");
                }
                break;
        }
    }

    /**
     * Fragment has no back-press callback, so this runs only when the host activity calls it.
     */
    public void onBackPressed() {
        back = true;
        Go_To_Main();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.install_app, container, false);

        mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Starts the banner request as soon as the view exists; onPause, onResume and onDestroy
        // then forward to this AdView.
        mAdView.loadAd(adRequest);

        apkList = (ListView) v.findViewById(R.id.list);
        titleBar = (PercentRelativeLayout) v.findViewById(R.id.aa);
        // Overwritten each time any instance creates its view, replacing the earlier value.
        install = getActivity();
        title = (TextView) v.findViewById(R.id.text);
        // createFromAsset throws a RuntimeException if this font file is not among the app's
        // assets.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "GOTHAM-ROUNDED-MEDIUM-58E8BC57BEDE8_0.TTF");
        title.setTypeface(tf);


        packageManager = getContext().getPackageManager();
        // GET_PERMISSIONS fills each PackageInfo's requestedPermissions; the list is read once per
        // view creation.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        // Any failure, such as the application object not being an AppData, is only printed and
        // leaves packageInfo as it was.
        try {
            packageInfo = ((AppData) getContext()
                    .getApplicationContext()).getPackageInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after title, titleBar, apkList and packageManager are assigned, because Setview
        // uses all of them.
        Setview();
        return v;
    }

    @Override
    public void onDestroy() {
        // mAdView is null if onCreateView never ran, for example when the fragment is destroyed
        // before its view is made.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // The ad is paused before the superclass call and resumed after it in onResume, so it runs
        // only while the fragment is fully resumed.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }


}
