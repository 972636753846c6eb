package dorsanex.systemsoftwareupdate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Shared set-up for the app's tests. Network tests need the stand-in server of stubs/ (see README).
 */
public class TestSupport {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void online() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void offline() {
        network(null);
    }

    private static void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** AsyncTasks then run on the calling thread; idle() delivers their results. */
    public static void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a package whose APK is a small temp file holding its name. */
    public static PackageInfo install(String name, String label, String version, int flags, String... permissions)
            throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.firstInstallTime = 1500000000000L;
        info.lastUpdateTime = 1600000000000L;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = name;
        ai.nonLocalizedLabel = label;
        ai.flags = flags;
        ai.targetSdkVersion = 22;
        File apk = File.createTempFile(name, ".apk");
        Files.write(apk.toPath(), name.getBytes());
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        info.applicationInfo = ai;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    /** The i-th view of the screen's layout root, e.g. a button wired through android:onClick. */
    public static View layoutChild(android.app.Activity activity, int i) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(i);
    }
}
