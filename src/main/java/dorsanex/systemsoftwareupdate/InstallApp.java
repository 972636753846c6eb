package dorsanex.systemsoftwareupdate;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import dorsanex.systemsoftwareupdate.Extra.UnInstallFragment;

/**
 * Shows UnInstallFragment on its own, for the page that HomePage.page names.
 */
public class InstallApp extends AppCompatActivity {

    /**
     * The running screen, so that ApkInfo can finish it.
     */
    public static Activity install;
    public UnInstallFragment fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        install = this;
        fragment = (UnInstallFragment) UnInstallFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        fragment.onBackPressed();
    }
}
