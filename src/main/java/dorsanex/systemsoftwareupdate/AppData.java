/*
 * Application object that holds one PackageInfo shared by the app's screens; ApkInfo reads it with
 * getPackageInfo in onCreate, so setPackageInfo must be called before that activity starts. It
 * also installs MultiDex on attach and sets up OneSignal at startup.
 */
package dorsanex.systemsoftwareupdate;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.multidex.MultiDex;

import com.onesignal.OneSignal;

public class AppData extends Application {

    public PackageInfo packageInfo;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before classes from secondary dex files are loaded.
        MultiDex.install(this);


    }

    @Override
    public void onCreate() {
        super.onCreate();


        // OneSignal Initialization
        OneSignal.o(this)
                .a(OneSignal.OSInFocusDisplayOption.Notification)

                .a(false)
                .a();


    }
}
