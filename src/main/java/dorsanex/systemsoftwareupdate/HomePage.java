package dorsanex.systemsoftwareupdate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dorsanex.systemsoftwareupdate.appbackuprestore.model.BackupApp;
import dorsanex.systemsoftwareupdate.appbackuprestore.model.BackupList;

/**
 * Main menu. Each button is wired in the layout through android:onClick. page tells the list
 * screens which packages to show: 1 installed apps, 2 system apps, 3 the app list.
 */
public class HomePage extends AppCompatActivity {

    public static int page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
    }

    public void installedApps(View v) {
        page = 1;
        startActivity(new Intent(HomePage.this, InstallApp.class));
    }

    public void systemApps(View v) {
        page = 2;
        startActivity(new Intent(HomePage.this, InstallApp.class));
    }

    public void appList(View v) {
        page = 3;
        startActivity(new Intent(HomePage.this, ApkManager.class));
    }

    public void backup(View v) {
        startActivity(new Intent(HomePage.this, BackupApp.class));
    }

    public void restore(View v) {
        startActivity(new Intent(HomePage.this, BackupList.class));
    }
}
